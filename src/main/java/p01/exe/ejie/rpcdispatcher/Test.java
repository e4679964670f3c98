/*
 * Test RPC executor that answers the search hooks of SearchRPCExec with fixed values and adds
 * sample remote calls. The search hooks return a Search with page size 5 over SearchPersistTest,
 * three fixed parameters, and fixed JSP and session names, so the base class's search and paging
 * calls run end to end. generateJSPRegisterTags checks an application code against a root folder
 * chosen at class load, then passes the generated register text to a JSP through request
 * attributes. main is a standalone client that posts one call and logs the reply.
 */
package p01.exe.ejie.rpcdispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;


import p01.exe.ejie.search.Search;
import p01.exe.ejie.search.SearchException;
import p01.exe.ejie.search.SearchParameter;
import p01.exe.ejie.search.SearchParameterValue;
import p01.exe.ejie.search.SearchParameters;
import p01.exe.ejie.search.SearchPersistTest;
import p01.exe.ejie.search.SearchRPCExec;
import p01.exe.ejie.util.JspRegisterGenerator;
import p01.exe.ejie.util.SysLog;

/**
 * Clase de pruebas de las llamadas rpc y del buscador.
 *
 */
public class Test extends SearchRPCExec {
	// Generacion JSPs
	private static String _appFilesRoot = null;
	/**
	 * Set once in the static block, and used both to trim the application code and to build every
	 * folder path below.
	 */
	private static String _fileSeparator;
	
	static {
		_fileSeparator = System.getProperty("file.separator"); 
		System.getProperty("file.separator");
		 
		// The root is picked from the OS name at class load: a name starting with "Windows" gets
		// the drive path, and every other system gets the Unix-style one.
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows"))
			_appFilesRoot = "d:\\ejie\\aplic";
		else
			_appFilesRoot = "/aplic";
	}
	
public void initialize(RPCContext rc) throws RPCException {
		
	}
	
	public String service() throws RPCException {
		return null;
	}

	public String getSearchJSP(String name){
		return "p01Test.jsp";
	}
	
	public String getSearchSessionVariableName(String name){
		return "p01.buscador";
	}
	
	/**
	 * Every call builds a new Search over fresh SearchPersistTest data, whatever the name. A
	 * SearchException thrown during construction is rethrown as an RPCException carrying its text.
	 */
	public Search getSearchObject(String name) throws RPCException {
		try {
			SearchPersistTest persist = new SearchPersistTest();
			Search search = new Search(5, persist);
			return search;
		} catch(SearchException busqEx){
			throw new RPCException(rpcContext, busqEx.toString());
		}
	}
	
	/**
	 * The incoming text is only printed. The returned set is always the same three parameters, one
	 * for each addParameter form: a plain value, a code with a description, and a two-item list.
	 */
	public SearchParameters getSearchParameters(String name, String strParameters) {
		
		System.out.println(strParameters);
		
		SearchParameters parameters = new SearchParameters();
		
		// FALTA PROCESAR strParameters
		
		// Parameters 1
		parameters.addParameter("parametroText", "Parametro tipo Texto", SearchParameter.OPERATOR_EQ, "2");
		// Parameters 2 
		parameters.addParameter("parametroCombo", "Parametro tipo combo, valor y descripción", SearchParameter.OPERATOR_EQ, "23", "Valor 23");
		// Parameters 3
		List<SearchParameterValue> lista = new ArrayList<SearchParameterValue>();
		lista.add(new SearchParameterValue("25", "Valor 25"));
		lista.add(new SearchParameterValue("35", "Valor 35"));
		parameters.addParameter("parametroLista", "Parametro tipo lista", SearchParameter.OPERATOR_EQ, lista);
		
		return parameters;
	}
	/**
	 * With a null method the text is printed locally. With "http" or "https" (in any case) it is
	 * sent instead as a remote speakLorito call on the Test module to a local servlet. Any other
	 * method only prints the trailing blank lines, and any exception is printed rather than
	 * thrown.
	 */
	public void speakLorito(String texto, String method) {
		try {
			if (method == null) {
				System.out.println("********************************");
				System.out.println("* LORITOOOOOORRR");
				System.out.println("* " + texto);
				System.out.println("********************************");
			}
			else if (method.equalsIgnoreCase("http")) {
				// Por parte del cliente
				System.out.println(">>>>>>Llamada http");
				RPCCall rpc = new RPCCall("Test");
				RPCFunction rpcFunction = new RPCFunction("speakLorito");
				RPCParameter param1 = new RPCParameter("texto", "String", texto);
				RPCParameter param2 = new RPCParameter("method", "String", "null");
				rpcFunction.putParameter(param1);
				rpcFunction.putParameter(param2);
				rpc.addFunction(rpcFunction);
	
				RPCClient client = new RPCClient("http://localhost:7001/p01/p01rpcTestServlet");
				client.sendPostRPCCall(rpc);
			}
			else if (method.equalsIgnoreCase("https")) {
				// Por parte del cliente
				System.out.println(">>>>>>Llamada https");
				RPCCall rpc = new RPCCall("Test");
				RPCFunction rpcFunction = new RPCFunction("speakLorito");
				RPCParameter param1 = new RPCParameter("texto", "String", texto);
				RPCParameter param2 = new RPCParameter("method", "String", "null");
				rpcFunction.putParameter(param1);
				rpcFunction.putParameter(param2);
				rpc.addFunction(rpcFunction);
	
				RPCClient client = new RPCClient("https://localhost:7002/p01/p01rpcTestServlet");
				client.sendPostRPCCall(rpc);
				
			}
		} catch (Exception ex) {
			System.out.println("Error:" + ex.toString());
		}
		System.out.println("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
	}
	
	/**
	 * Always throws an RPCException with error code 1234 and a fixed message.
	 */
	public void throwException() throws RPCException {
		throw new RPCException(rpcContext, 1234, "Mi excepción!!!!!!");
	}
	
	// PARA GENERAR EL FICHERO DE SALTOS DE PÁGINA
	public void generateJSPRegisterTags(String codigoAplicacion) throws RPCException{
		// A null or empty code is refused before any path work starts.
		if (codigoAplicacion == null || codigoAplicacion.length()==0)
	    	throw new RPCException(this.rpcContext, "El codigo de aplicacion es nulo");
		
// ELIMINAMOS EL SEPARADOR SI PROCEDE		
		if (codigoAplicacion.startsWith(_fileSeparator))
		    codigoAplicacion = codigoAplicacion.substring(1);
		// Only one leading and one trailing separator are removed, so a code such as "/app/"
		// becomes "app", while "//app" keeps one separator.
		if (codigoAplicacion.endsWith(_fileSeparator))
		    codigoAplicacion = codigoAplicacion.substring(0, codigoAplicacion.length()-1);
		
		boolean dentroDeRaiz;
		try {
			// An I/O failure while resolving the paths counts as being outside the root, so the
			// call is refused rather than run on an unchecked path.
			dentroDeRaiz = isInsideAppFilesRoot(codigoAplicacion);
		} catch (IOException ioEx) {
			dentroDeRaiz = false;
		}
		if (!dentroDeRaiz)
	    	throw new RPCException(this.rpcContext, "El codigo de aplicacion no es valido");
		
		// Worked example on a Unix-style system with code "app": the three arguments become
		// /aplic/app/html/, /aplic/app/ and /html/.
		String contenidoJSPReg = new JspRegisterGenerator().generateJspRegisterTagsAsString(
				_appFilesRoot + _fileSeparator + codigoAplicacion + _fileSeparator + "html" + _fileSeparator, 
				_appFilesRoot + _fileSeparator + codigoAplicacion + _fileSeparator, 
				_fileSeparator + "html" + _fileSeparator);
		// The generated text and the trimmed code reach p01JspRegister.jsp as request attributes.
		this.rpcContext.request.setAttribute("jspRegStr", contenidoJSPReg);
		this.rpcContext.request.setAttribute("codAplic", codigoAplicacion);
		this.rpcContext.targetPage = "p01JspRegister.jsp";
	}
	
	/**
	 * Both paths are canonicalised, so ".." segments and links are resolved before the comparison.
	 * A separator is appended to the base so that a sibling such as /aplic2 fails the prefix test.
	 * For example, code "../etc" resolves to /etc and fails, while code "app" resolves to
	 * /aplic/app and passes.
	 */
	private static boolean isInsideAppFilesRoot(String codigoAplicacion) throws IOException {
		String base = new File(_appFilesRoot).getCanonicalPath();
		String destino = new File(_appFilesRoot, codigoAplicacion).getCanonicalPath();
		String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		return destino.equals(base) || destino.startsWith(prefijo);
	}
	// ********************************************************************
	//
	// Cliente RPC
	//
	// ********************************************************************	
	public static void main(String[] args) 
	{
		try {
			RPCCall  rpcCall  = new RPCCall();
			rpcCall.setModule("ia");

			RPCFunction rpcFunction = new RPCFunction();
			rpcFunction.setName("newPeticionPago");		

			RPCParameter param_peticionPagoXML = new RPCParameter();
			param_peticionPagoXML.setName("peticionPagoXML");
			param_peticionPagoXML.setDataType("String");
			param_peticionPagoXML.setValue("<peticionPago><importe>12</importe></peticionPago>");

			rpcFunction.putParameter(param_peticionPagoXML);
			rpcCall.addFunction(rpcFunction);
			
			// The call's XML form is logged before it is sent.
			SysLog.logLine("p01", rpcCall.toXML());

			RPCClient rpcClient = new RPCClient("http://localhost/p12/rpc");

			InputStream rpcResponseStream = rpcClient.sendPostRPCCall(rpcCall);
			int c;
			
			// The reply is read one byte at a time until read returns -1. Each byte is cast to a
			// char and logged with no line break.
			while ((c=rpcResponseStream.read()) >= 0)
				SysLog.log("p01", String.valueOf((char)c));
				
		} catch (Exception e) {
			// Any failure, including a connection error, is logged as a single line. The process
			// then exits with status 0 in every case.
			SysLog.logLine("p01", "RPCException: " + e.toString());
		}

		System.exit(0);
	}
}
