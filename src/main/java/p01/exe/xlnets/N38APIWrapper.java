package p01.exe.xlnets;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBObject;
import javax.naming.InitialContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import n38c.exe.N38API;
import n38c.exe.N38ConstantesWLToolkit;
import n38c.exe.N38EncryptedDocument;
import n38c.exe.N38Estructura;
import n38c.exe.N38NullSesionException;

import n38i.exe.Log;
import n38i.exe.N38Constantes;
import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38Excepcion;
import n38i.exe.N38GeneradorXMLError;
import n38i.exe.N38ParameterException;
import n38i.exe.N38ParametroXML;
import n38i.exe.N38ParametrosInterprete;
import n38i.exe.n38APIInterpreteParserEJB.N38APIInterpreteParser;
import n38i.exe.n38APIInterpreteParserEJB.N38APIInterpreteParserHome;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class N38APIWrapper {

	/**
	* El interprete que se utilizará para las peticiones.
	*/
	private N38APIInterpreteParser interpreteParser; 

	private Document estado=null;
	private Document documento=null;
	private Document docSesion=null;
	
	private String n38UidSesion;
	private String cn;
	private String n38Organizacion;
	private String ipHostNumber;
	private String ipRequestHostNumber;
	private String n38fhum;
	private String n38sexpiracion;
	private String n38PuestoUid;
	private String n38PersonasUid;
	private String n38valorHash;
	private String n38fechaInicio;
	private String n38reintentosSesion;
	private String []n38Contexto;
	private String n38fechaCreacion;
	private String n38upExpiracion;
	private String n38fechaLogOff;
	private String n38TipoSesion;
	private String []n38Perfiles;
	private String n38Firma;
    private String n38Idioma;
    private String n38LoginAsociado;
    private String []n38RangoIP;
    private String n38Exclusivo;
    private String n38ComportamientoIP;
    private String []n38UrlsRedireccion;
    private String []n38ListaGS;
    private String []n38ListaCEDE;
    private String n38ComportamientoFirma;
    private String n38DominioUid;
    
    // Atributos de sesión.
    private String n38login;
    private String dni;
    private String []n38listamsservidores;
    private String n38servidoraudit;
    private String n38certificadopoliticas;
    private String n38oleserver;
    private String n38cadescripciondominio;
    private String n38eudescripciondominio;
    private String n38crearsesionapp;
    private String n38grupoorganicouid;
    private String n38orgunituid;
    private String n38urlfinal;
    private String key;
	/**
	* Las cookies que se utilizarán para las peticiones.
	*/
	private String n38UidSesionCookie;
	private String n38DominioUidCookie;
	private String n38FirmaCookie;	
	private static N38ConstantesWLToolkit constantes;
	// Log de la clase
	private Log miLog;
	
	/**
	* Constructor.
	*@param documento Documento XML que contiene los datos de sesion.
	*/
	public N38APIWrapper(Document documento){

		try{

			//Cargo las constantes si el tipo de servicio no está definido.
			if((constantes.n38TipoServicio==null)||(constantes.n38TipoServicio.equals("GS"))||(constantes.n38TipoServicio.equals(" "))){
				constantes=new N38ConstantesWLToolkit(constantes.n38PathN38c);
			}

			//En el caso de que haya que generar el log.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				this.miLog=new Log(this.getClass().getName(),N38Constantes.n38FicheroLog);
			}

			//Imprimo en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(0,"Constructor de N38API");
    		}

			//Se obtiene la key para la tabla Hash
			this.key = N38ConstantesWLToolkit.n38TipoServicio;
			
			this.documento=documento;
			if(this.sesionValida(this.documento)){
				//Se imprime en el log si procede.
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				    this.miLog.getCat(0,"Sesion Valida");
				}
				
				this.casoSesionValida(this.documento);

				//String para cargar la firma
				this.n38Firma=n38valorHash;
				//String para generar la Key.
				this.n38DominioUidCookie = n38DominioUid;
				
				//String para cargar la cookie por si me redirecciono a otra triada.
				this.n38FirmaCookie=n38valorHash;

				//String para actualizar la cookie de ip.
				this.ipRequestHostNumber=this.ipHostNumber;
				
				// Se obtiene la key para la tabla Hash
				this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie; 

				//Si la tabla no tiene Registro KEY y la lista CEDE es distinta de nulo la crea.
				if(!(N38Constantes.contieneKEY(this.key))&&(this.n38ListaCEDE!=null))N38Constantes.setItemHashServidores(this.key,this.n38ListaCEDE);

			}else{
				//Se imprime en el log si procede.
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				    this.miLog.getCat(0,"Sesion Erronea");
				}
				
				this.casoSesionErronea(this.documento);
			}
		}catch(N38Excepcion e){
			//Imprime en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en el constructor de N38API:"+e);			
			}
			this.estado=new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
		}

	}

	/**
	* Sobrecarga de constructores.
	* @param request Peticion HTTP.
	*/
	public N38APIWrapper(HttpServletRequest request){
		/** Recogemos la ip de la cabecera Proxy-Client-IP*/
		this.ipRequestHostNumber=request.getHeader("Proxy-Client-IP");

		try{

			//Cargo las constantes si el tipo de servicio no está definido.
			if((constantes.n38TipoServicio==null)||(constantes.n38TipoServicio.equals("GS"))||(constantes.n38TipoServicio.equals(" "))){
				constantes=new N38ConstantesWLToolkit(constantes.n38PathN38c);
			}
			//En el caso de que haya que generar el log.
			if(N38Constantes.n38Log.equalsIgnoreCase("true"))
				this.miLog=new Log(this.getClass().getName(),N38Constantes.n38FicheroLog);

			//Imprimo en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(0,"Constructor de N38API");
			}

			//Se obtiene la key para la tabla Hash
			this.key = N38ConstantesWLToolkit.n38TipoServicio;

			Document document=this.validarSesion(request);
			if(this.sesionValida(document)){
				//Se imprime en el log si procede.
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				    this.miLog.getCat(0,"Sesion Valida");
				}

				this.casoSesionValida(document);

				//Se recogen las cookies de la petición http, con ellas se crea la firma.
				Cookie []cookies = request.getCookies();

				for (int i = 0; i < cookies.length; i++) {
					if ( cookies[i].getName().equals("n38Firma") )
						this.n38Firma = cookies[i].getValue();
				}

				// Se obtiene la key para la tabla Hash
				this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie; 

				//Si la tabla no tiene Registro KEY y la lista CEDE es distinta de nulo la crea.
				if(!(N38Constantes.contieneKEY(this.key))&&(this.n38ListaCEDE!=null))N38Constantes.setItemHashServidores(this.key,this.n38ListaCEDE);
			}else{
				//Se imprime en el log si procede.
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				    this.miLog.getCat(0,"Sesion Erronea");
				}

				this.casoSesionErronea(document);
			}

		}catch(N38Excepcion e){

			//Imprime en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en el constructor de N38API:"+e);
			}

			this.estado=new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo(),new Exception(e.toString()));
		}        
	}

	/**
	* Obtencion de las cookies contenidas en la peticion HTTP.
	* @param request Peticion HTTP.
	*/
	private void cargarCookies(HttpServletRequest request) throws N38Excepcion{

/** "Obtiene las cookies contenidas en la peticion y las guarda en las variables globales".*/
		boolean sw1=false;
		boolean sw2=false;
		boolean sw3=false;


		Cookie []cookies = request.getCookies();
		if(cookies==null) throw new N38Excepcion("W009");
	
		for (int i = 0; i < cookies.length; i++) {
			if ( cookies[i].getName().equals("n38UidSesion") ){
				sw1=true;
				n38UidSesionCookie = cookies[i].getValue();
			}

			if(cookies[i].getName().equals("n38DominioUid")){
				sw2=true;
				n38DominioUidCookie = cookies[i].getValue();
			}

			if(cookies[i].getName().equals("n38Firma")){
				sw3=true;
				n38FirmaCookie = cookies[i].getValue();
			}
		}

		if(!sw1||!sw2) throw new N38Excepcion("W009");
	} // Fin cargarCookies
	
	/**
	* Comprobación de la presencia de las cookies necesarias
	* @param request Peticion HTTP.
	* @return true si posee las cookies necesarias.
	*/
	private static boolean checkCookiesLogonAnonimo(HttpServletRequest request){

/** "Comprueba si estan las cookies necesarias".*/
		boolean sw1=false;
		boolean sw2=false;
		boolean sw3=false;


		Cookie []cookies = request.getCookies();
		if(cookies==null) return false;
		
		for (int i = 0; i < cookies.length; i++) {
			if ( cookies[i].getName().equals("n38UidSesion") )
				sw1=true;

			if(cookies[i].getName().equals("n38DominioUid"))
				sw2=true;

			if(cookies[i].getName().equals("n38Firma"))
				sw3=true;
		}

		if(sw1&&sw2)
			return true;
		else
			return false;
	} 
	
	/**
	* Comprobación de la sesion. Realizo una peticion contra la API de seguridad.
	* @param request Peticion HTTP
	* @return Document documento en el que se encuentra el estado de la sesion.
	*/
	private Document validarSesion(HttpServletRequest request){

/** Realizamos una peticion contra la API de Seguridad".*/
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion Validar Sesion");
		}


		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		N38ParametrosInterprete cabecera=null;

		try{

			//Se cargan las cookies de la peticion.
			this.cargarCookies(request);

			//Se obtiene la key para la tabla Hash; si no existe se usa el tipo de servicio.
			this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;
			if(!(N38Constantes.contieneKEY(this.key)))
				this.key = N38ConstantesWLToolkit.n38TipoServicio;

			// Se obtiene el Contexto inicial de JNDI para acceder al bean
			props=System.getProperties();
			initialContext=new InitialContext(props);

			
			//Se instancia la cabecera de la peticion.
			cabecera=new N38ParametrosInterprete("n38APISesionValida");

			Cookie []cookies = request.getCookies();

			cabecera.addParametro(this.n38UidSesionCookie); 

			cabecera.addParametro(this.ipRequestHostNumber); 

			//Aqui solo entrara si la cookie de firma existe.
			if(this.n38FirmaCookie!=null)
				cabecera.addParametro(this.n38FirmaCookie); 

			cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 
		
			//String para generar la Key.
			cabecera.addParametro(this.n38DominioUidCookie);
			
			//String para generar la Key.
			cabecera.addParametro(this.key);
		
			interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
					
			documento=interpreteParser.n38Peticion(cabecera);

			//Elimina referencias al stub + capa de servicio.
			((EJBObject)interpreteParser).remove();
		}catch(N38Excepcion e){
			this.estado=new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
			System.out.println("e.getCodigo () ---------->>>>>>> " + e.getCodigo ());
			return this.estado;
		}catch(Exception e){
			//Imprime en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en validar Sesion:"+e);
			}

			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115",e);
		}

		return documento;
	} // Fin validarSesion

	/**
	* Obtencion de los nodos presentes en el documento XML.
	* @param documento Documento XML.
	* @param cadena Nodo deseado.
	* @return Lista de nodos de XML.
	*/
	private NodeList obtenerNodos(Document documento,String cadena){
		return documento.getElementsByTagName(cadena);
	} // Fin obtenerNodos

	/**
	* Obtencion de los parametros de un nodo.
	* @param nodo Nodo correspondiente.
	* @return Vector de parametros.
	*/
	private Vector obtenerParametros(Node nodo){

/*"Se recorren los nodos parámetro del elemento, los cuales contienen los parámetros de la sesión".*/
			Vector v=new Vector();
		
			int i=0;

		NodeList nodelist=nodo.getChildNodes();

		for(i=0;(i+1)<=nodelist.getLength();i++){
			N38ParametroXML param=new N38ParametroXML();

			Node node=nodelist.item(i);
			if(node.getNodeType()!=Node.ELEMENT_NODE) continue;
			param.n38setParametro(node.getAttributes().item(0).getNodeValue());

			NodeList nodelist2=node.getChildNodes();

			for(int j=0;(j+1)<=nodelist2.getLength();j++){
				node=nodelist2.item(j);
				if(node.getNodeType()!=Node.ELEMENT_NODE) continue;
				if(node.hasChildNodes()){
					param.n38addValor(node.getChildNodes().item(0).getNodeValue());
				}else{ 
					param.n38addValor("");
				} // Fin if
			} // Fin for

			v.addElement(param);
		} // Fin for
		return v;
	} // Fin obtenerParametros

	/**
	* Comprobacion de la validez de la sesion.
	* @param documento Documento XML en el cual se comprobara.
	* @return true si la sesion es valida
	*/
	private boolean sesionValida(Document documento){
		boolean resultado;

		resultado=true;
		if(obtenerNodos(documento,"elementos").getLength()==0)
				resultado=false;

		return resultado;
	} // Fin sesionValida
	
	/**
	* Caso en el que la sesion es erronea, recoge el documento XML.
	* @param documento Documento XML del error que hay en la sesion.
	*/
	private void casoSesionErronea(Document documento){

/** "Paso el documento de error a estado".*/
			this.estado=documento;
	} // Fin casoSesionErronea

	/**
	* Metodo que devuelve un array con el valor de un parámetro.
	* @param v Vector que contiene todos los parámetros.
	* @param parambuscado Parámetro buscado.
	* @return Array con los valores del parámetro buscado, o null si no existe.
	*/
	private String[] encuentraValorParam(Vector v, String parambuscado){

/** Busca el parámetro correspondiente y lo guarda en el array devuelto".*/
		int i=0;

		String []s=null;

		for(i=0;(i+1)<=v.size();i++){
			N38ParametroXML p=new N38ParametroXML();
			p=(N38ParametroXML)v.elementAt(i);

			if(parambuscado.equalsIgnoreCase(p.n38getName())){
				s=new String[p.n38getValores().size()];

				for(int j=0;j<p.n38getValores().size();j++)
				 	s[j]=(String)p.n38getValores().get(j);
				i=v.size();
			} // Fin if
		} // Fin for
		
		return s;
	} // Fin encuentraValorParam
	
	
	/**
	* Inserta en los atributos de la sesion sus correspondientes parámetros.
	* @param v Vector de parametros.
	*/
	private void insertaATRIBsesion(Vector v) throws N38NullSesionException, Exception {

/** "Introduce en los diferentes atributos */
		/* "cargados en el vector v los correspondientes parámetros" */
		String p="";
		System.out.println("=======================================");
		System.out.println("INSERTA ATRIBUTOS DE SESION");
		System.out.println("=======================================");		
		try {
			p="n38uidsesion";
			this.n38UidSesion=this.encuentraValorParam(v,"n38uidsesion")[0];
			p="n38organizacion";
			this.n38Organizacion=this.encuentraValorParam(v,"n38organizacion")[0];
			p="iphostnumber";
			this.ipHostNumber=this.encuentraValorParam(v,"iphostnumber")[0];
			p="n38fhum";
			this.n38fhum=this.encuentraValorParam(v,"n38fhum")[0];
			p="n38sexpiracion";
			this.n38sexpiracion=this.encuentraValorParam(v,"n38sexpiracion")[0];
			p="n38puestouid";
			this.n38PuestoUid=this.encuentraValorParam(v,"n38puestouid")[0];
			p="n38personauid";
			this.n38PersonasUid=this.encuentraValorParam(v,"n38personauid")[0];
			p="n38valorhash";
			this.n38valorHash=this.encuentraValorParam(v,"n38valorhash")[0];
			p="n38fechainicio";
			this.n38fechaInicio=this.encuentraValorParam(v,"n38fechainicio")[0];
			p="n38tiposesion";
			this.n38TipoSesion=this.encuentraValorParam(v,"n38tiposesion")[0];
			p="n38fechalogoff";
			this.n38fechaLogOff=this.encuentraValorParam(v,"n38fechalogoff")[0];
			p="n38fechacreacion";
			this.n38fechaCreacion=this.encuentraValorParam(v,"n38fechacreacion")[0];
			p="n38upexpiracion";
			this.n38upExpiracion=this.encuentraValorParam(v,"n38upexpiracion")[0];
			p="cn";
			this.cn=this.encuentraValorParam(v,"cn")[0];
			p="n38reintentossesion";
			this.n38reintentosSesion=this.encuentraValorParam(v,"n38reintentossesion")[0];
			p="n38idioma";
			this.n38Idioma=this.encuentraValorParam(v,"n38idioma")[0];
			p="n38idcontexto";
			this.n38Contexto=this.encuentraValorParam(v,"n38idcontexto");
			p="n38perfiles";
			this.n38Perfiles=this.encuentraValorParam(v,"n38perfiles");
			p="n38loginasociado";
			this.n38LoginAsociado=this.encuentraValorParam(v,"n38loginasociado")[0];
			p="n38rangoip";
			this.n38RangoIP=this.encuentraValorParam(v,"n38rangoip");
			p="n38exclusivo";
			this.n38Exclusivo=this.encuentraValorParam(v,"n38exclusivo")[0];
			p="n38comportamientoip";
			this.n38ComportamientoIP=this.encuentraValorParam(v,"n38comportamientoip")[0];
			p="n38urlsredireccion";
			this.n38UrlsRedireccion=this.encuentraValorParam(v,"n38urlsredireccion");
			p="n38listaGS";
			this.n38ListaGS=this.encuentraValorParam(v,"n38listaGS");
			p="n38listacede";
			this.n38ListaCEDE=this.encuentraValorParam(v,"n38listacede");
			p="n38comportamientofirma";
			this.n38ComportamientoFirma=this.encuentraValorParam(v,"n38comportamientofirma")[0];
					
			p="n38dominiouid";
			this.n38DominioUid=this.encuentraValorParam(v,"n38dominiouid")[0];

			p="n38login";
		    this.n38login=this.encuentraValorParam(v,"n38login")[0];
		    p="dni";
			this.dni=this.encuentraValorParam(v,"dni")[0];
		    p="n38listamsservidores";
			this.n38listamsservidores=this.encuentraValorParam(v,"n38listamsservidores");
		    p="n38servidoraudit";
			this.n38servidoraudit=this.encuentraValorParam(v,"n38servidoraudit")[0];
		    p="n38certificadopoliticas";
			this.n38certificadopoliticas=this.encuentraValorParam(v,"n38certificadopoliticas")[0];
		    p="n38oleserver";
			this.n38oleserver=this.encuentraValorParam(v,"n38oleserver")[0];
		    p="n38cadescripciondominio";
			this.n38cadescripciondominio=this.encuentraValorParam(v,"n38cadescripciondominio")[0];
		    p="n38eudescripciondominio";
			this.n38eudescripciondominio=this.encuentraValorParam(v,"n38eudescripciondominio")[0];
		    p="n38crearsesionapp";
			this.n38crearsesionapp=this.encuentraValorParam(v,"n38crearsesionapp")[0];
		    p="n38grupoorganicouid";
			this.n38grupoorganicouid=this.encuentraValorParam(v,"n38grupoorganicouid")[0];
		    p="n38orgunituid";
			this.n38orgunituid=this.encuentraValorParam(v,"n38orgunituid")[0];
		    p="n38urlfinal";
			this.n38urlfinal=this.encuentraValorParam(v,"n38urlfinal")[0];

			if(		this.n38UidSesion == ""      			||
					this.n38Organizacion == "" 				||
					this.ipHostNumber == ""       			||
					this.n38fhum == ""       				||
					this.n38sexpiracion == ""       		||
					this.n38PuestoUid == ""        			||
					this.n38PersonasUid == ""       		||
					this.n38valorHash == ""       			||
					this.n38fechaInicio == ""       		||
					this.cn == ""       					||
					Esvacio(this.n38Contexto)					||
					this.n38fechaCreacion == ""     		||
					this.n38upExpiracion == ""     			||
					this.n38TipoSesion == ""       			||
					Esvacio(this.n38Perfiles)               ||
					this.n38reintentosSesion == ""			||
					this.n38login == ""						||
					this.dni == ""							||
					Esvacio(this.n38listamsservidores)		||
					this.n38servidoraudit == ""		||
					this.n38certificadopoliticas == ""		||
					this.n38oleserver == ""		||
					this.n38cadescripciondominio == ""		||
					this.n38eudescripciondominio == ""		||
					this.n38crearsesionapp == ""		||
					this.n38grupoorganicouid == ""		||
					this.n38urlfinal == "" 	) {
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    	this.miLog.getCat(3,"Se debiera arrojar N38NullSesionException en insertaATRIBsesion. Algún atributo está vacío.");
				}
				throw new N38NullSesionException(" -> Algún atributo de la sesión está vacío");
			} // Fin if
		}
		catch(Exception e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3," Procesando atributo -> " + p + "  Se debiera arrojar Exception en insertaATRIBsesion. Exception -> " + e.getMessage());
			}
			System.out.println("Error procesando parámetro -> " + p + " " + e.getMessage());
			throw e;
		}
	} // Fin insertaATRIBsesion

	/**
	* Devuelve el valor de un parámetro.
	* @param v Lista que contiene todos los parámetros.
	* @param parambuscado Guarda el parámetro cuyo valor se ha de devolver.
	* @return Array de Strings con el valor del parámetro buscado, o null si no existe.
	*/
	private String[] encuentraValorParam(ArrayList v, String parambuscado){
		int i=0;
		
		String []s=null;

		for(i=0;(i+1)<=v.size();i++){
			N38ParametroXML p=new N38ParametroXML();
			p=(N38ParametroXML)v.get(i);

			if(parambuscado.equalsIgnoreCase(p.n38getName())){
				s=new String[p.n38getValores().size()];

				for(int j=0;j<p.n38getValores().size();j++)
				 	s[j]=(String)p.n38getValores().get(j);
				i=v.size();
			} // Fin if
		} // Fin for

		return s;
	} // Fin encuentraValorParam
	
	/**
	* Introduce en los atributos de la sesión sus correspondientes parámetros.
	* @param v Lista de parámetros
	*/
	private void insertaATRIBsesion(ArrayList v) throws N38NullSesionException,Exception {
				
/** "Introduce en los diferentes atributos los correspondientes parámetros cargados en v"*/
		String p="";
		System.out.println("=======================================");
		System.out.println("INSERTA ATRIBUTOS DE SESION\t\t\t");
		System.out.println("=======================================");		
		try {
			p="n38uidsesion";
			this.n38UidSesion=this.encuentraValorParam(v,"n38uidsesion")[0];
			p="n38organizacion";
			this.n38Organizacion=this.encuentraValorParam(v,"n38organizacion")[0];
			p="iphostnumber";
			this.ipHostNumber=this.encuentraValorParam(v,"iphostnumber")[0];
			p="n38fhum";
			this.n38fhum=this.encuentraValorParam(v,"n38fhum")[0];
			p="n38sexpiracion";
			this.n38sexpiracion=this.encuentraValorParam(v,"n38sexpiracion")[0];
			p="n38puestouid";
			this.n38PuestoUid=this.encuentraValorParam(v,"n38puestouid")[0];
			p="n38personauid";
			this.n38PersonasUid=this.encuentraValorParam(v,"n38personauid")[0];
			p="n38valorhash";
			this.n38valorHash=this.encuentraValorParam(v,"n38valorhash")[0];
			p="n38fechainicio";
			this.n38fechaInicio=this.encuentraValorParam(v,"n38fechainicio")[0];
			p="n38tiposesion";
			this.n38TipoSesion=this.encuentraValorParam(v,"n38tiposesion")[0];
			p="n38fechalogoff";
			this.n38fechaLogOff=this.encuentraValorParam(v,"n38fechalogoff")[0];
			p="n38fechacreacion";
			this.n38fechaCreacion=this.encuentraValorParam(v,"n38fechacreacion")[0];
			p="cn";
			this.cn=this.encuentraValorParam(v,"cn")[0];
			p="n38reintentossesion";
			this.n38reintentosSesion=this.encuentraValorParam(v,"n38reintentossesion")[0];
			p="n38idioma";
			this.n38Idioma=this.encuentraValorParam(v,"n38idioma")[0];
			p="n38idcontexto";
			this.n38Contexto=this.encuentraValorParam(v,"n38idcontexto");
			p="n38perfiles";
			this.n38Perfiles=this.encuentraValorParam(v,"n38perfiles");
			p="n38loginasociado";
			this.n38LoginAsociado=this.encuentraValorParam(v,"n38loginasociado")[0];
			p="n38rangoip";
			this.n38RangoIP=this.encuentraValorParam(v,"n38rangoip");
			p="n38exclusivo";
			this.n38Exclusivo=this.encuentraValorParam(v,"n38exclusivo")[0];
			p="n38comportamientoip";
			this.n38ComportamientoIP=this.encuentraValorParam(v,"n38comportamientoip")[0];
			p="n38urlsredireccion";
			this.n38UrlsRedireccion=this.encuentraValorParam(v,"n38urlsredireccion");
			p="n38listaGS";
			this.n38ListaGS=this.encuentraValorParam(v,"n38listaGS");
			p="n38listacede";
			this.n38ListaCEDE=this.encuentraValorParam(v,"n38listacede");
			p="n38comportamientofirma";
			this.n38ComportamientoFirma=this.encuentraValorParam(v,"n38comportamientofirma")[0];
			p="n38dominiouid";
			this.n38DominioUid=this.encuentraValorParam(v,"n38dominiouid")[0];

			p="n38login";
		    this.n38login=this.encuentraValorParam(v,"n38login")[0];
		    p="dni";
			this.dni=this.encuentraValorParam(v,"dni")[0];
		    p="n38listamsservidores";
			this.n38listamsservidores=this.encuentraValorParam(v,"n38listamsservidores");
		    p="n38servidoraudit";
			this.n38servidoraudit=this.encuentraValorParam(v,"n38servidoraudit")[0];
		    p="n38certificadopoliticas";
			this.n38certificadopoliticas=this.encuentraValorParam(v,"n38certificadopoliticas")[0];
		    p="n38oleserver";
			this.n38oleserver=this.encuentraValorParam(v,"n38oleserver")[0];
		    p="n38cadescripciondominio";
			this.n38cadescripciondominio=this.encuentraValorParam(v,"n38cadescripciondominio")[0];
		    p="n38eudescripciondominio";
			this.n38eudescripciondominio=this.encuentraValorParam(v,"n38eudescripciondominio")[0];
		    p="n38crearsesionapp";
			this.n38crearsesionapp=this.encuentraValorParam(v,"n38crearsesionapp")[0];
		    p="n38grupoorganicouid";
			this.n38grupoorganicouid=this.encuentraValorParam(v,"n38grupoorganicouid")[0];
		    p="n38orgunituid";
			this.n38orgunituid=this.encuentraValorParam(v,"n38orgunituid")[0];
		    p="n38urlfinal";
			this.n38urlfinal=this.encuentraValorParam(v,"n38urlfinal")[0];
			
			if(		this.n38UidSesion == ""      			||
					this.n38Organizacion == "" 				||
					this.ipHostNumber == ""       			||
					this.n38fhum == ""       				||
					this.n38sexpiracion == ""       		||
					this.n38PuestoUid == ""        			||
					this.n38PersonasUid == ""       		||
					this.n38valorHash == ""       			||
					this.n38fechaInicio == ""       		||
					this.cn == ""       					||
					Esvacio(this.n38Contexto)					||
					this.n38fechaCreacion == ""     		||
					this.n38upExpiracion == ""     			||
					this.n38TipoSesion == ""       			||
					Esvacio(this.n38Perfiles)               ||
					this.n38reintentosSesion == ""			||
					this.n38login == ""						||
					this.dni == ""							||
					Esvacio(this.n38listamsservidores)		||
					this.n38servidoraudit == ""		||
					this.n38certificadopoliticas == ""		||
					this.n38oleserver == ""		||
					this.n38cadescripciondominio == ""		||
					this.n38eudescripciondominio == ""		||
					this.n38crearsesionapp == ""		||
					this.n38grupoorganicouid == ""		||
					this.n38urlfinal == ""							||
					this.n38DominioUid == "" 	) {
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    	this.miLog.getCat(3,"Se debiera arrojar N38NullSesionException en insertaATRIBsesion. Algún atributo está vacío.");
				}
				throw new N38NullSesionException(" -> Algún atributo de la sesión está vacío");
			} // Fin if
		}catch (N38NullSesionException e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3," Procesando atributo -> " + p + "  Se debiera arrojar Exception en insertaATRIBsesion. Exception -> " + e.getMessage());
			}
			System.out.println("Ultimo parámetro procesado -> " + p + " " + e.getMessage());
			throw e;
		}
		catch(Exception e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3," Excepción genérica. Ultimo parámetro procesado -> " + p + "  Se debiera arrojar Exception en insertaATRIBsesion. Exception -> " + e.getMessage());
			}
			System.out.println("Excepción genérica. Ultimo parámetro procesado -> " + p + " " + e.getMessage());
			throw e;
		}
	} // Fin insertaATRIBsesion

	/**
	* Informa a la clase padre de que la sesion es valida
	* @param documento Documento XML
	*/
	private void casoSesionValida(Document documento) throws N38Excepcion{

/** "Si todo ha ido bien, vacía estado y saca por docSesion el documento de los datos".*/
		Vector v=obtenerParametros(obtenerNodos(documento,"elemento").item(0));

		try{
			this.insertaATRIBsesion(v);
		this.docSesion=documento;

		//Ponemos estado a null porque es un caso de acceso valido.
			this.estado=null;
		}catch(N38NullSesionException  e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"N38NullSesionException en casoSesionValida -> " + e.getMessage());
			}
			N38Excepcion n38e=new N38Excepcion("E002");
			n38e.setInfo(" " + e.getMessage());
			throw(n38e);
		}catch(Exception e){
			e.printStackTrace();
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Exception en casoSesionValida -> " + e.getMessage());
			}
			N38Excepcion n38e=new N38Excepcion("E002");
			n38e.setInfo(" " + e.getMessage());
			throw(n38e);
		} // Fin try - catch
	} // Fin casoSesionValida

	/**
	* Devuelve el documento XML referente a una autorización de t_items del bean.
	* @param t_item el nombre del item a buscar.
	* @return Document Documento XML que indica si tiene o no acceso al item solicitado.
	*/
	public Document n38ItemObtenerAutorizacion(String t_item){

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemObtenerAutorizacion ");
		}

	if(this.estado!=null){
		    return this.estado;
		}

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;

		try{
			//Control de errores.
			if((t_item==null)||(t_item.equals(""))||(t_item.equals("*")))throw new N38ParameterException("E115");

			props=System.getProperties();
			// Se obtiene el Contexto inicial de JNDI para acceder al bean
			initialContext=new InitialContext(props);

			//Se instancia la cabecera de la peticion.
			N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemObtenerAutorizacion");

			cabecera.addParametro(this.n38UidSesion); 
			cabecera.addParametro(this.ipRequestHostNumber); 

			//Aqui solo entrara si la cookie de firma existe.
			if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

			cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 
			cabecera.addParametro(t_item);
			//Obtencion del dominioUid de la cookie.
			cabecera.addParametro(this.n38DominioUidCookie);

			//String para generar la Key.
			cabecera.addParametro(this.key);

			interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
		
			this.documento=interpreteParser.n38Peticion(cabecera);

			//Elimina referencias al stub + capa de servicio.
			((EJBObject)interpreteParser).remove();
		}catch(N38Excepcion e){
			//Imprime en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en n38ItemObtenerAutorizacion"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
		}catch(Exception e){
			//Imprime en el log si procede.
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en n38ItemObtenerAutorizacion"+e);
			}
		 	return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
		}

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemObtenerAutorizacion -> "+N38DocumentPrinter.print(documento));
		}

		//Devuelve el documento.
		return this.documento;
	} // Fin n38ItemObtenerAutorizacion

	/**
	* Devuelve en la variable docSesion el documento XML de los datos.
	* @return Document Documento XML de los datos
	*/
	public Document n38ItemSesion(){

		if(this.estado!=null)return this.estado;

		try{
			if(this.docSesion!=null){
				if(N38Constantes.n38Log.equalsIgnoreCase("true")){
				    this.miLog.getCat(0," Documento en n38ItemSesion -> "+N38DocumentPrinter.print(docSesion));
				}
				return this.docSesion;
			}else{
				System.out.println(" Documento en n38ItemSesion -> NULO");
				return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115", new Exception(" Documento en n38ItemSesion -> NULO"));
			}
		}catch(Exception e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Exception en n38ItemSesion -> "+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115", new Exception("Excepción Genérica en n38ItemSesion"));
		} // Fin try - catch
	} // Fin n38ItemSesion

	/**
	* Devolución del parametro txtItem.
	* @param txtItem Parámetro seleccionado
	* @return Array con el resultado.
	*/
	public String[] n38ItemSesion(String txtItem) throws N38ParameterException,N38Excepcion{

/** "Dependiendo del tipo de item devuelve el atributo de sesión correspondiente". */
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemSesion");
		}

		if(this.estado!=null){
			System.out.println("En n38ItemSesion estado != null");
			String cd=this.estado.getElementsByTagName("error").item(0).getAttributes().item(0).getNodeValue();
			throw new N38Excepcion(cd);
		}

		String[] flg=null;

		String[] txt={""};
		if((txtItem!=null)&&(!txtItem.equals(""))){

			if(txtItem.equalsIgnoreCase("n38UidSesion")) txt[0]=this.n38UidSesion;
			if(txtItem.equalsIgnoreCase("n38PuestoUid")) txt[0]=this.n38PuestoUid;
			if(txtItem.equalsIgnoreCase("n38uidOrg")) txt[0]=this.n38Organizacion;
			if(txtItem.equalsIgnoreCase("ipHostNumber")) txt[0]=this.ipHostNumber;
			if(txtItem.equalsIgnoreCase("n38Firma")) txt[0]=this.n38Firma;
			if(txtItem.equalsIgnoreCase("n38reintentosSesion")) txt[0]=this.n38reintentosSesion;
			if(txtItem.equalsIgnoreCase("n38fhum")) txt[0]=this.n38fhum;
			if(txtItem.equalsIgnoreCase("n38sexpiracion")) txt[0]=this.n38sexpiracion;
			if(txtItem.equalsIgnoreCase("n38PersonasUid")) txt[0]=this.n38PersonasUid;
			if(txtItem.equalsIgnoreCase("n38valorHash")) txt[0]=this.n38valorHash;
			if(txtItem.equalsIgnoreCase("n38fechaInicio")) txt[0]=this.n38fechaInicio;
			if(txtItem.equalsIgnoreCase("cn")) txt[0]=this.cn;
			if(txtItem.equalsIgnoreCase("n38fechaCreacion")) txt[0]=this.n38fechaCreacion;
			if(txtItem.equalsIgnoreCase("n38upExpiracion")) txt[0]=this.n38upExpiracion;
			if(txtItem.equalsIgnoreCase("n38fechaLogOff")) txt[0]=this.n38fechaLogOff;
			if(txtItem.equalsIgnoreCase("n38TipoSesion")) txt[0]=this.n38TipoSesion;
			if(txtItem.equalsIgnoreCase("n38Idioma")) txt[0]=this.n38Idioma;
			if(txtItem.equalsIgnoreCase("n38Perfiles")) flg=this.n38Perfiles;
			if(txtItem.equalsIgnoreCase("n38idContexto")) flg=this.n38Contexto;
			if(txtItem.equalsIgnoreCase("n38login")) txt[0]=this.n38login;
			if(txtItem.equalsIgnoreCase("dni")) txt[0]=this.dni;
			if(txtItem.equalsIgnoreCase("n38listamsservidores")) flg=this.n38listamsservidores;
			if(txtItem.equalsIgnoreCase("n38servidoraudit")) txt[0]=this.n38servidoraudit;
			if(txtItem.equalsIgnoreCase("n38certificadopoliticas")) txt[0]=this.n38certificadopoliticas;
			if(txtItem.equalsIgnoreCase("n38oleserver")) txt[0]=this.n38oleserver;
			if(txtItem.equalsIgnoreCase("n38cadescripciondominio")) txt[0]=this.n38cadescripciondominio;
			if(txtItem.equalsIgnoreCase("n38eudescripciondominio")) txt[0]=this.n38eudescripciondominio;
			if(txtItem.equalsIgnoreCase("n38crearsesionapp")) txt[0]=this.n38crearsesionapp;
			if(txtItem.equalsIgnoreCase("n38grupoorganicouid")) txt[0]=this.n38grupoorganicouid;
			if(txtItem.equalsIgnoreCase("n38orgunituid")) txt[0]=this.n38orgunituid;
			if(txtItem.equalsIgnoreCase("n38urlfinal")) txt[0]=this.n38urlfinal;
		
			System.out.println( "En n38ItemSesion ha obtenido el valor del parametro" ); 
			if((flg==null)&&((txt==null)||(txt[0]==null)||(txt[0].equals(""))))throw new N38ParameterException("E003");
			if(txt[0]!=null && !txt[0].equals("")) flg=txt;
		}else{
			throw new N38ParameterException("E003");
		}
		return flg;
	} // Fin n38ItemSesion

	/**
	* Devuelve los recursos solicitados.
	* @param idRecurso Recurso del cual buscaremos sus datos
	* @return Documento XML con los recursos
	*/
	public Document n38ItemRecursos(String idRecurso){

	//Imprime en el log si procede.
	if(N38Constantes.n38Log.equalsIgnoreCase("true")){
	    this.miLog.getCat(0,"Funcion n38ItemRecursos");
	}

	//Si el estado no es nulo devuelve dicho estado.
	if(this.estado!=null){
		return this.estado;		
	}	
	// Objeto con las propiedades de acceso al Entorno del contenedor 
	Properties props=null;
	// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
	InitialContext initialContext=null;
	
	try{
		//Se obtiene la key para la tabla Hash
		this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;
		
		//Control de error.
		if((idRecurso==null)||(idRecurso.equals(""))||(idRecurso.equals("*")))throw new N38ParameterException("E003");

			props=System.getProperties();
		
		// Se obtiene el Contexto inicial de JNDI para acceder al bean
		initialContext=new InitialContext(props);
			
			
		//Se instancia la cabecera de la peticion.
		N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemRecursos");
		cabecera.addParametro(this.n38UidSesion); 
		cabecera.addParametro(this.ipRequestHostNumber); 
		//Aqui solo entrara si la cookie de firma existe.
		if(this.n38Firma!=null) 
			cabecera.addParametro(this.n38Firma); 
		cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		cabecera.addParametro(idRecurso);
		//Obtencion del dominioUid de la cookie.
		cabecera.addParametro(this.n38DominioUidCookie);

		//String para generar la Key.
		cabecera.addParametro(this.key);
		
		interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
	
		//Ejecuta la peticion y se la asigna al documento.
		this.documento=this.interpreteParser.n38Peticion(cabecera);

		//Elimina referencias al stub + capa de servicio.
		((EJBObject)this.interpreteParser).remove();
	}catch(N38Excepcion e){
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(3,"Excepcion en la funcion n38ItemRecursos:"+e);
		}
		return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	}catch(Exception e){
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(3,"Excepcion en la funcion n38ItemRecursos:"+e);
		}
		return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
		
	}

	//Imprime en el log si procede.
	if(N38Constantes.n38Log.equalsIgnoreCase("true")){
	    this.miLog.getCat(0," Documento devuelto en n38ItemRecursos -> "+N38DocumentPrinter.print(this.documento));
	}

	//Devuelve el documento.
	return this.documento;
	} // Fin n38ItemRecursos


	/**
	* Este metodo obtiene los datos de seguridad del item indicado.
	* 
	* @param txt Item de seguridad solicitado.
	* 
	* @return Documento desencriptado correspondiente al xml recibido
	*/
	public Document n38ItemSeguridad(String txt){
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemSeguridad");
		}
		//*** Si el estado no es nulo devuelve dicho estado ***
		if(this.estado!=null){ 
			return this.estado;
		}
		try{
			//*** Obtención de la KEY para la tabla Hash ***
			this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;
	
			//*** Control de errores. ***
			if((txt == null) || (txt.equals(""))|| (txt.equals("*")))
				throw new N38ParameterException("E003");
			
			//*** Obtención del Contexto inicial de JNDI para acceder al bean ***
			System.getProperties();
			initialContext=new InitialContext();
			interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
			
			//*** Se instancia la cabecera de la peticion especificando el item. ***
			N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemSeguridad");
			//Se recogen los parametros de la peticion.
			cabecera.addParametro(this.n38UidSesion); 
			cabecera.addParametro(this.ipRequestHostNumber); 
			//Aqui solo entrara si la cookie de firma existe.
			if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 
			cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 
			cabecera.addParametro(txt);
			//Obtencion del dominioUid de la cookie.
			cabecera.addParametro(this.n38DominioUidCookie);

			//String para generar la Key.
			cabecera.addParametro(this.key);
	
			//Ejecuta la peticion y se la asigna documento XML recibido.
			this.documento=interpreteParser.n38Peticion(cabecera);
			//Elimina referencias al stub + capa de servicio.
			((EJBObject)interpreteParser).remove();		
			
			
		}catch(N38Excepcion e){ 
			//*** Imprime en el log si procede. ***
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemSeguridad:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
		}catch(Exception e){
			//*** Imprime en el log si procede. ***
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemSeguridad:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
		}
 

		//*** Se desencripta el documento ***
		Document doc=new N38EncryptedDocument().n38ParsearEncriptado(this.documento);

		//*** Imprime en el log si procede. ***
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemSeguridad -> "+N38DocumentPrinter.print(doc));
		}

		//*** Devuelve el documento. ***
		return doc;
	} // Fin n38ItemSeguridad

	/**
	* Solicitud de datos de una entrada de la organizacion.
	* @param est nombre de la entrada y tipo de la entrada (usuario, puesto u organizacion)
	* @return Documento XML que contiene dicho dato.
	*/
	public Document n38ItemOrganizacion(N38Estructura est){

/** "Envía peticion para obtener datos de la organización".*/
	//Imprime en el log si procede.
	if(N38Constantes.n38Log.equalsIgnoreCase("true")){
	    this.miLog.getCat(0,"Funcion n38ItemOrganizacion");
	}

	//Si el estado no es nulo devuelve dicho estado.
	if(this.estado!=null){
	    return this.estado;		
	}
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		
	try{
		//Se obtiene la key para la tabla Hash
		this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		//Control de errores.
		if((est==null)||("*".equals(est.getUidEntrada())))throw new N38ParameterException("E003");
		// Se obtiene el Contexto inicial de JNDI para acceder al bean
		System.getProperties();
		initialContext=new InitialContext();
		interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
			
		//Se instancia la cabecera de la peticion.
		N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemOrganizacion");

		cabecera.addParametro(this.n38UidSesion); 
		cabecera.addParametro(this.ipRequestHostNumber); 

		//Aqui solo entrara si la cookie de firma esta activada y existe.
		if((N38Constantes.n38CookieFirma).equalsIgnoreCase("true"))
		if(this.n38Firma!=null)
			cabecera.addParametro(this.n38Firma); 

		cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 
		cabecera.addParametro(est.getTipoEntrada());
		cabecera.addParametro(est.getUidEntrada());

		//Obtencion del dominioUid de la cookie.
		cabecera.addParametro(this.n38DominioUidCookie);

		//String para generar la Key.
		cabecera.addParametro(this.key);
		
		//Ejecuta la peticion y se la asigna documento XML recibido.
		this.documento=interpreteParser.n38Peticion(cabecera);

		//Elimina referencias al stub + capa de servicio.
		((EJBObject)interpreteParser).remove();
	
	}catch(N38Excepcion e){
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(3,"Excepcion en la funcion n38ItemOrganizacion:"+e);
		}
		return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	}catch(Exception e){
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(3,"Excepcion en la funcion n38ItemOrganizacion:"+e);
		}
		return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	}

	//Imprime en el log si procede.
	if(N38Constantes.n38Log.equalsIgnoreCase("true")){
	    this.miLog.getCat(0," Documento devuelto en n38ItemOrganizacion -> "+N38DocumentPrinter.print(this.documento));
	}

	//Devuelve el documento.
	return this.documento;
	} // Fin n38ItemOrganizacion


	/**
	* Devuelve la lista de puestos de un grupo 
	* 
	* @param idGrupo uid del grupo
	* 
	* @return Documento XML con los puestos del grupo
	*/
	public Document n38ItemGrupoPuestos(String idGrupo) {

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemGrupoPuestos");
		}

		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;
	 
		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		
	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   if((idGrupo==null)||(idGrupo.equals(""))||(idGrupo.equals("*")))throw new N38ParameterException("E003");

			props=System.getProperties();

		   // Se obtiene el Contexto inicial de JNDI para acceder al bean
		   initialContext=new InitialContext(props);
			
		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemGrupoPuestos");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber); 

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(idGrupo);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
	
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemGrupoPuestos:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemGrupoPuestos:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemGrupoPuestos -> "+N38DocumentPrinter.print(this.documento));
		}

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemGrupoPuestos


	/**
	* Devuelve la lista de grupos a los que pertenece un puesto
	* 
	* @param idPuesto uid del puesto
	* @return Documento XML con los grupos a los que pertenece el puesto
	*/
	public Document n38ItemPuestoGrupos(String idPuesto){
	 
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemPuestoGrupos");
		}

		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;
	 
		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		
	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   if((idPuesto==null)||(idPuesto.equals(""))||(idPuesto.equals("*")))throw new N38ParameterException("E003");

			props=System.getProperties();

			// Se obtiene el Contexto inicial de JNDI para acceder al bean
			initialContext=new InitialContext(props);
			
			//Se instancia la cabecera de la peticion
			N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemPuestoGrupos");

			cabecera.addParametro(this.n38UidSesion); 
			cabecera.addParametro(this.ipRequestHostNumber); 

			//Aqui solo entrara si la cookie de firma existe.
			if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

			cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

			cabecera.addParametro(idPuesto);

			//Obtencion del dominioUid de la cookie.
			cabecera.addParametro(this.n38DominioUidCookie);
			
			//String para generar la Key.
			cabecera.addParametro(this.key);
			
			//Se hace la peticion y se recoge el resultado
			interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
			 
			this.documento=interpreteParser.n38Peticion(cabecera);
		 
	      //Elimina referencias al stub + capa de servicio.
			((EJBObject)interpreteParser).remove();
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemPuestoGrupos:"+e);
			}
		   return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemPuestoGrupos:"+e);
			}
		   return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemPuestoGrupos -> "+N38DocumentPrinter.print(this.documento));
		}

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemPuestoGrupos


	 
	/**
	* Solicita la configuracion de una aplicacion.
	* @param idAplicacion identificador de la aplicacion
	* @return documento xml con la configuracion
	*/
	public Document n38ItemConfiguracion(String idAplicacion){
		
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemConfiguracion");
		}

		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;

	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   //Control de errores.
		   if((idAplicacion==null)||(idAplicacion.equals(""))||(idAplicacion.equals("*")))
			   throw new N38ParameterException("E003");

			props=System.getProperties();

		   // Se obtiene el Contexto inicial de JNDI para acceder al bean
		   initialContext=new InitialContext(props);
			
		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemConfiguracion");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber); 

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(idAplicacion);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
		 
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemConfiguracion:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   } catch (Exception e) {
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemConfiguracion:"+e);
			}
		   return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		   this.miLog.getCat(0," Documento devuelto en n38ItemConfiguracion -> "+N38DocumentPrinter.print(this.documento));
	   }

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemConfiguracion
	
	/**
	* Principal para la obtencion del diccionario
	* @param txt item del diccionario solicitado
	* @return documento xml con el diccionario de datos leido
	*/
	public Document n38ItemDiccionario(String txt){

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemDiccionario");
		}
		
		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		
	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   //Control de errores.
		   if((txt==null)||(txt.equals(""))||(txt.equals("*")))
			   throw new N38ParameterException("E003");

			props=System.getProperties();
			// Se obtiene el Contexto inicial de JNDI para acceder al bean
		   initialContext=new InitialContext(props);

		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemDiccionario");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber); 

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(txt);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
		 
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
		   
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemDiccionario:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemDiccionario:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemDiccionario -> "+N38DocumentPrinter.print(this.documento));
		}	

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemDiccionario


	/**
	* Obtiene los datos de personas.
	* @param p_uid uid de la persona
	* @return documento con los datos
	*/
	public Document n38ItemObtenerPersonas(String p_uid){

		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemObtenerPersonas");
		}
		
		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;
		
	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   //Control de errores.
		   if((p_uid==null)||(p_uid.equals(""))||(p_uid.equals("*")))throw new N38ParameterException("E003");

			// Se obtiene el Contexto inicial de JNDI para acceder al bean
			props=System.getProperties();
		   initialContext=new InitialContext(props);

		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemObtenerPersonas");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber); 

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(p_uid);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
		 
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
		   
	   }catch(N38Excepcion e){
			if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerPersonas:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerPersonas:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0," Documento devuelto en n38ItemObtenerPersonas -> "+N38DocumentPrinter.print(this.documento));
		}
	
	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemObtenerPersonas

	private boolean Esvacio(String []v){

/** "Indica si el array es nulo o tiene algún elemento vacío".*/

		if(v==null)return true;
		boolean ok=false;

		for(int i=0;i<v.length;i++)
		if(v[i].equals("")){
			ok=true;
			i=v.length;
		} // Fin if - for

		return ok;
	} // Fin Esvacio


	/**
	* Obtiene los puestos del item indicado.
	* 
	* @param t_item indica la unidad organizativa de tipo grupo.
	* 
	* @return Documento con los puestos.
	*/
	public Document n38ItemObtenerPuestos(String t_item) {
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemObtenerPuestos:");
		}

		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;

	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   //Control de errores.
		   if((t_item==null)||(t_item.equals(""))||(t_item.equals("*")))
			   throw new N38ParameterException("E003");

			props=System.getProperties();

		   // Se obtiene el Contexto inicial de JNDI para acceder al bean
		   initialContext=new InitialContext(props);
			
		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemObtenerPuestos");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber); 

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(t_item);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
		 
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
		   
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			   this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerPuestos:"+e);
		   }
		   return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			   this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerPuestos:"+e);
		   }
		   return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
           this.miLog.getCat(0," Documento devuelto en n38ItemObtenerPuestos -> "+N38DocumentPrinter.print(this.documento));
		}

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemObtenerPuestos

	
	/**
	* Obtiene los edificios del item indicado.
	* 
	* @param t_item indica la unidad organizativa de tipo localizacion.
	* 
	* @return Documento con los edificios.
	*/
	public Document n38ItemObtenerEdificios(String t_item) {
		
		//Imprime en el log si procede.
		if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		    this.miLog.getCat(0,"Funcion n38ItemObtenerEdificios");
		}

		//Si el estado no es nulo devuelve dicho estado.
		if(this.estado!=null) 
			return this.estado;

		// Objeto con las propiedades de acceso al Entorno del contenedor 
		Properties props=null;
		
		// Objeto de acceso al Contexto inicial de JNDI para acceder al bean
		InitialContext initialContext=null;

	   try{
		   //Se obtiene la key para la tabla Hash
		   this.key = N38ConstantesWLToolkit.n38TipoServicio + n38DominioUidCookie;

		   //Control de errores.
		   if((t_item==null)||(t_item.equals(""))||(t_item.equals("*")))
			   throw new N38ParameterException("E003");

			props=System.getProperties();

		   // Se obtiene el Contexto inicial de JNDI para acceder al bean
		   initialContext=new InitialContext(props);
			
		   //Se instancia la cabecera de la peticion
		   N38ParametrosInterprete cabecera=new N38ParametrosInterprete("n38ItemObtenerEdificios");

		   cabecera.addParametro(this.n38UidSesion); 
		   cabecera.addParametro(this.ipRequestHostNumber);

		   //Aqui solo entrara si la cookie de firma existe.
		   if(this.n38Firma!=null) 
				cabecera.addParametro(this.n38Firma); 

		   cabecera.addParametro(N38ConstantesWLToolkit.n38TipoSesion); 

		   cabecera.addParametro(t_item);

		   //Obtencion del dominioUid de la cookie.
		   cabecera.addParametro(this.n38DominioUidCookie);
			
		   //String para generar la Key.
		   cabecera.addParametro(this.key);
			
		   //Se hace la peticion y se recoge el resultado
		   interpreteParser=((N38APIInterpreteParserHome)initialContext.lookup("N38APIInterpreteParserHome")).create();
				
		   this.documento=interpreteParser.n38Peticion(cabecera);
		 
		   //Elimina referencias al stub + capa de servicio.
		   ((EJBObject)interpreteParser).remove();
		   
	   }catch(N38Excepcion e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerEdificios:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError(e.getCodigo());
	   }catch(Exception e){
		   //Imprime en el log si procede.
		   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
			    this.miLog.getCat(3,"Excepcion en la funcion n38ItemObtenerEdificios:"+e);
			}
			return new N38GeneradorXMLError("n38c.exe.N38ConstantesWLToolkit",N38Constantes.n38NombreFicheroPropiedades,0).n38getXMLError("E115");
	   }

	   //Imprime en el log si procede.
	   if(N38Constantes.n38Log.equalsIgnoreCase("true")){
		   this.miLog.getCat(0," Documento devuelto en n38ItemObtenerEdificios -> "+N38DocumentPrinter.print(this.documento));
		}

	   //Devuelve el documento.
	   return this.documento;
	} // Fin n38ItemObtenerEdificios

	/* Obtiene una instancia de N38API para una sesion "Anonima".
	* @param request Peticion HTTP
	* @param response Respuesta HTTP
	* @return N38API Instancia de N38API, o null si se redirige al login.
	*/
	public static N38API n38LogonAnonimo(HttpServletRequest request, HttpServletResponse response) throws N38Excepcion{

		//Cargo las constantes si el tipo de servicio no está definido.
		if((constantes.n38TipoServicio==null)||(constantes.n38TipoServicio.equals("GS"))||(constantes.n38TipoServicio.equals(" "))){
			constantes=new N38ConstantesWLToolkit(constantes.n38PathN38c);
		}

		N38API api=null;

		if(!(N38APIWrapper.checkCookiesLogonAnonimo(request))){
			try{
				System.out.println(" ANONIMO - Se hace un sendRedirect a -> " + constantes.n38PathLogin + "?Anonimo=" + new HttpUtils().getRequestURL(request).toString());
				response.sendRedirect(constantes.n38PathLogin + "?Anonimo=" + new HttpUtils().getRequestURL(request).toString());
			}catch(Exception e){
				N38Excepcion n38e=new N38Excepcion("E115");
				n38e.setInfo("Excepcion en Logon Anonimo");
				throw n38e;
			} // Fin try - catch
		}else{
			api=new N38API(request);
		} // Fin if - else

	return api;
	} // Fin n38LogonAnonimo
	
} // Fin definicion de clase N38APIWrapper
