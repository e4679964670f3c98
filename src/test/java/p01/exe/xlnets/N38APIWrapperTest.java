/*
 * Tests N38APIWrapper against the N38ContextoInterprete context registered in JNDI, using requests
 * built as dynamic proxies that answer only the few methods the wrapper reads. A session comes
 * from the n38UidSesion, n38DominioUid and n38Firma cookies or from a parsed session document;
 * each query returns a Document whose parametro elements, or error root with its codigo, are read
 * back to check what reached the interpreter.
 */
package p01.exe.xlnets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import n38c.exe.N38ConstantesWLToolkit;
import n38c.exe.N38Estructura;
import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38Excepcion;
import n38i.exe.n38APIInterpreteParserEJB.N38ContextoInterprete;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * El envoltorio de la sesión de XLNets con peticiones hechas aquí y el intérprete sustituto en JNDI.
 */
public class N38APIWrapperTest {
	/**
	 * The ten one-String query methods of the wrapper, called by name through consulta so every
	 * check runs over each of them.
	 */
	private static final String[] CONSULTAS = { "n38ItemObtenerAutorizacion", "n38ItemRecursos", "n38ItemSeguridad",
			"n38ItemGrupoPuestos", "n38ItemPuestoGrupos", "n38ItemConfiguracion", "n38ItemDiccionario",
			"n38ItemObtenerPersonas", "n38ItemObtenerPuestos", "n38ItemObtenerEdificios" };

	@BeforeClass
	public static void interprete() {
		// A new InitialContext reads this system property, so JNDI lookups made after it reach
		// N38ContextoInterprete; BeforeClass sets it before any wrapper is built.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, N38ContextoInterprete.class.getName());
	}

	/** Una petición con las cookies dadas (nombre, valor, ...) y la ip del proxy. */
	private static HttpServletRequest peticion(String... cookies) {
		// Arguments come in name, value pairs; integer division drops an unpaired last argument.
		final Cookie[] galletas = new Cookie[cookies.length / 2];
		for (int i = 0; i < galletas.length; i++) galletas[i] = new Cookie(cookies[2 * i], cookies[2 * i + 1]);
		return (HttpServletRequest) Proxy.newProxyInstance(N38APIWrapperTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, metodo, args) -> {
					switch (metodo.getName()) {
					// No cookies gives null, not an empty array, as HttpServletRequest allows.
					case "getCookies": return galletas.length == 0 ? null : galletas;
					// Only Proxy-Client-IP has a value, and it is the address the tests expect
					// back as ipHostNumber and as the second query parameter.
					case "getHeader": return "Proxy-Client-IP".equals(args[0]) ? "10.1.2.3" : null;
					case "getScheme": return "http";
					case "getServerName": return "localhost";
					case "getServerPort": return 7001;
					case "getRequestURI": return "/p01/privado.jsp";
					default: return null;
					}
				});
	}

	private static N38APIWrapper sesion() {
		return new N38APIWrapper(peticion("n38UidSesion", "s1", "n38DominioUid", "d1", "n38Firma", "f1"));
	}

	/**
	 * Returns the texts of the valor children of the first parametro whose nombre matches, or null
	 * when none does.
	 */
	private static String[] valores(Document doc, String parametro) {
		NodeList parametros = doc.getElementsByTagName("parametro");
		for (int i = 0; i < parametros.getLength(); i++) {
			org.w3c.dom.Element p = (org.w3c.dom.Element) parametros.item(i);
			if (p.getAttribute("nombre").equals(parametro)) {
				NodeList v = p.getElementsByTagName("valor");
				String[] s = new String[v.getLength()];
				for (int j = 0; j < s.length; j++) s[j] = v.item(j).getTextContent();
				return s;
			}
		}
		return null;
	}

	private static String codigoError(Document doc) {
		// An error document has root error with its code in the codigo attribute; any other root
		// gives null.
		return doc.getDocumentElement().getNodeName().equals("error") ? doc.getDocumentElement().getAttribute("codigo") : null;
	}

	private static Document consulta(N38APIWrapper api, String consulta, String argumento) throws Exception {
		// Errors are read from the returned Document; an exception thrown inside the method would
		// surface wrapped in InvocationTargetException.
		return (Document) N38APIWrapper.class.getMethod(consulta, String.class).invoke(api, argumento);
	}

	@Test
	public void sesionValidaDeLaPeticion() throws Exception {
		N38APIWrapper api = sesion();
		Document doc = api.n38ItemSesion();
		assertEquals("elementos", doc.getDocumentElement().getNodeName());
		assertArrayEquals(new String[] { "s1" }, valores(doc, "n38uidsesion"));
		// Values come from the session cookies: uid s1 gives Usuario s1 and dni-s1, and the domain
		// d1 appears as the second profile.
		assertArrayEquals(new String[] { "Usuario s1" }, api.n38ItemSesion("cn"));
		assertArrayEquals(new String[] { "dni-s1" }, api.n38ItemSesion("dni"));
		assertArrayEquals(new String[] { "usuario", "d1" }, api.n38ItemSesion("n38Perfiles"));
		assertArrayEquals(new String[] { "3600" }, api.n38ItemSesion("n38upExpiracion"));
		assertArrayEquals(new String[] { "10.1.2.3" }, api.n38ItemSesion("ipHostNumber"));
		// la firma de la cookie llega al intérprete y vuelve como valor de la sesión
		assertArrayEquals(new String[] { "f1" }, api.n38ItemSesion("n38valorHash"));
		try {
			api.n38ItemSesion("desconocido");
			fail();
		} catch (N38Excepcion e) {
			// An attribute the session does not hold throws rather than returning an error
			// document.
			assertEquals("E003", e.getCodigo());
		}
	}

	@Test
	public void sinCookiesElErrorW009EnCadaLlamada() throws Exception {
		// Only the uid cookie: without domain and signature every call yields W009, as a document
		// from queries and as an exception from the one-attribute n38ItemSesion.
		N38APIWrapper api = new N38APIWrapper(peticion("n38UidSesion", "s1"));
		assertEquals("W009", codigoError(api.n38ItemSesion()));
		for (String c : CONSULTAS) assertEquals(c, "W009", codigoError(consulta(api, c, "x")));
		assertEquals("W009", codigoError(api.n38ItemOrganizacion(new N38Estructura("t", "u"))));
		try {
			api.n38ItemSesion("cn");
			fail();
		} catch (N38Excepcion e) {
			assertEquals("W009", e.getCodigo());
		}
	}

	@Test
	public void documentoDeSesionConEspacios() throws Exception {
		// la sesión del intérprete, con espacios y saltos de línea entre sus elementos
		String xml = N38DocumentPrinter.print(sesion().n38ItemSesion()).replace("><", ">\n  <").replace("Usuario s1", "Ane");
		N38APIWrapper api = new N38APIWrapper(parse(xml));
		assertEquals("elementos", api.n38ItemSesion().getDocumentElement().getNodeName());
		assertArrayEquals(new String[] { "Ane" }, api.n38ItemSesion("cn"));
		assertArrayEquals(new String[] { "f1" }, api.n38ItemSesion("n38Firma"));
		// un atributo vacío o que falta invalida la sesión
		assertEquals("E002", codigoError(new N38APIWrapper(parse(xml.replace("<valor>Ane</valor>", "<valor/>"))).n38ItemSesion()));
		assertEquals("E002", codigoError(new N38APIWrapper(parse(xml.replace("nombre=\"dni\"", "nombre=\"otro\""))).n38ItemSesion()));
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void consultasConSusParametros() throws Exception {
		N38APIWrapper api = sesion();
		String tipo = N38ConstantesWLToolkit.n38TipoSesion, key = N38ConstantesWLToolkit.n38TipoServicio + "d1";
		for (String c : CONSULTAS) {
			Document doc = consulta(api, c, "a1");
			assertArrayEquals(c, new String[] { c }, valores(doc, "operacion"));
			// Expected order: uid, proxy ip, signature, session type, the argument, domain, and
			// service type joined with the domain.
			assertArrayEquals(c, new String[] { "s1", "10.1.2.3", "f1", tipo, "a1", "d1", key }, valores(doc, "parametros"));
			// un argumento vacío o "*" da el error de parámetro
			String esperado = c.equals("n38ItemObtenerAutorizacion") ? "E115" : "E003";
			assertEquals(c, esperado, codigoError(consulta(api, c, "")));
			assertEquals(c, esperado, codigoError(consulta(api, c, "*")));
		}
		Document org = api.n38ItemOrganizacion(new N38Estructura("puesto", "p1"));
		// The two N38Estructura values take the single argument's place in the parameter list.
		assertArrayEquals(new String[] { "s1", "10.1.2.3", "f1", tipo, "puesto", "p1", "d1", key }, valores(org, "parametros"));
		assertEquals("E003", codigoError(api.n38ItemOrganizacion(new N38Estructura("puesto", "*"))));
		// A null structure or * as its value yields E003.
		assertEquals("E003", codigoError(api.n38ItemOrganizacion(null)));
	}

	@Test
	public void logonAnonimoRedirigeSinCookies() throws Exception {
		final List<String> redirecciones = new ArrayList<>();
		HttpServletResponse respuesta = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (proxy, metodo, args) -> {
					if (metodo.getName().equals("sendRedirect")) redirecciones.add((String) args[0]);
					return null;
				});
		assertNull(N38APIWrapper.n38LogonAnonimo(peticion(), respuesta));
		// Without cookies the login redirect carries the full request URL rebuilt from scheme,
		// server name, port and URI, and the method returns null.
		assertEquals(List.of(N38ConstantesWLToolkit.n38PathLogin + "?Anonimo=http://localhost:7001/p01/privado.jsp"), redirecciones);
		assertNotNull(N38APIWrapper.n38LogonAnonimo(peticion("n38UidSesion", "s1", "n38DominioUid", "d1"), respuesta));
		// With uid and domain cookies it returns a value and adds no redirect.
		assertEquals(1, redirecciones.size());
	}
}
