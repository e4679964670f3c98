/*
 * Plain stand-in for the XLNets interpreter EJB (n38i.exe) and the JNDI of its container, which
 * cannot be had here. Chosen with the system property
 * java.naming.factory.initial=n38i.exe.n38APIInterpreteParserEJB.N38ContextoInterprete, it binds
 * N38APIInterpreteParserHome. Each answer is built from the request it gets: the session of
 * n38APISesionValida from its uid, ip, signature, session type and domain; any other operation
 * gives back its name and its parameters. It is not an XLNets server.
 */
package n38i.exe.n38APIInterpreteParserEJB;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import n38i.exe.N38ParametrosInterprete;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class N38ContextoInterprete implements InitialContextFactory, InvocationHandler {
	private static final String HOME = "N38APIInterpreteParserHome";

	public Context getInitialContext(Hashtable entorno) {
		return (Context) proxy(Context.class);
	}

	private Object proxy(Class tipo) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { tipo }, this);
	}

	public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
		String nombre = metodo.getName();
		if (nombre.equals("lookup")) {
			// Only this one home name resolves, and each lookup builds a fresh proxy; in a
			// container's JNDI a name that was bound resolves too, but here bind and the other
			// Context methods fall to the null return below and store nothing.
			if (!HOME.equals(String.valueOf(args[0]))) throw new NameNotFoundException(String.valueOf(args[0]));
			return proxy(N38APIInterpreteParserHome.class);
		}
		if (nombre.equals("create")) return proxy(N38APIInterpreteParser.class);
		if (nombre.equals("n38Peticion")) return peticion((N38ParametrosInterprete) args[0]);
		if (nombre.equals("equals")) return Boolean.valueOf(proxy == args[0]);
		if (nombre.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
		if (nombre.equals("toString")) return HOME;
		// Every other call, such as EJBObject.remove, getEJBHome, Context.bind or close, does
		// nothing and gives null, unlike an EJB container, where remove ends the bean and
		// getEJBHome returns its home.
		return null; // remove, close...
	}

	/** <elementos><elemento><parametro nombre='...'><valor>...</valor>...</parametro>...</elemento></elementos> */
	private Document peticion(N38ParametrosInterprete peticion) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element elemento = doc.createElement("elemento");
		doc.appendChild(doc.createElement("elementos")).appendChild(elemento);
		List p = peticion.getParametros();
		if (!peticion.getOperacion().equals("n38APISesionValida")) {
			parametro(elemento, "operacion", new String[] { peticion.getOperacion() });
			parametro(elemento, "parametros", (String[]) p.toArray(new String[0]));
			return doc;
		}
		// uid, ip, [firma], tipo de sesión, dominio, key
		String uid = (String) p.get(0), ip = (String) p.get(1);
		String firma = p.size() > 5 ? (String) p.get(2) : Integer.toHexString((uid + ip).hashCode());
		String tipo = (String) p.get(p.size() - 3), dominio = (String) p.get(p.size() - 2);
		String ahora = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String[][] atributos = {
				{ "n38uidsesion", uid }, { "n38organizacion", dominio }, { "iphostnumber", ip },
				{ "n38fhum", ahora }, { "n38sexpiracion", "3600" }, { "n38upexpiracion", "3600" },
				{ "n38puestouid", "puesto-" + uid }, { "n38personauid", "persona-" + uid },
				{ "n38valorhash", firma }, { "n38fechainicio", ahora }, { "n38tiposesion", tipo },
				{ "n38fechalogoff", ahora }, { "n38fechacreacion", ahora }, { "cn", "Usuario " + uid },
				{ "n38reintentossesion", "0" }, { "n38idioma", "3" }, { "n38idcontexto", dominio },
				{ "n38perfiles", "usuario", dominio }, { "n38loginasociado", uid }, { "n38rangoip", ip },
				{ "n38exclusivo", "0" }, { "n38comportamientoip", "0" }, { "n38urlsredireccion", "" },
				{ "n38listaGS", "localhost" }, { "n38listacede", "localhost" },
				{ "n38comportamientofirma", "0" }, { "n38dominiouid", dominio }, { "n38login", uid },
				{ "dni", "dni-" + uid }, { "n38listamsservidores", "localhost" },
				{ "n38servidoraudit", "localhost" }, { "n38certificadopoliticas", "0" },
				{ "n38oleserver", "localhost" }, { "n38cadescripciondominio", dominio },
				{ "n38eudescripciondominio", dominio }, { "n38crearsesionapp", "0" },
				{ "n38grupoorganicouid", dominio }, { "n38orgunituid", dominio }, { "n38urlfinal", "/" } };
		for (int i = 0; i < atributos.length; i++) {
			String[] valores = new String[atributos[i].length - 1];
			System.arraycopy(atributos[i], 1, valores, 0, valores.length);
			parametro(elemento, atributos[i][0], valores);
		}
		return doc;
	}

	private static void parametro(Element elemento, String nombre, String[] valores) {
		Document doc = elemento.getOwnerDocument();
		Element parametro = doc.createElement("parametro");
		parametro.setAttribute("nombre", nombre);
		for (int i = 0; i < valores.length; i++)
			parametro.appendChild(doc.createElement("valor")).appendChild(doc.createTextNode(String.valueOf(valores[i])));
		elemento.appendChild(parametro);
	}
}
