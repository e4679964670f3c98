package p01.exe.ejie.taglibs.xtags.objects;

/**
 * Descripción: Clase que contiene una serie de constantes usadas durante el
 * proceso de generación de XTags.
 * 
 */
public class XTagConstants {
	/** Nombre del paquete */
	public final static String PACKAGE = "p01.exe.ejie.taglibs.xtags.html";

	/** Caracteres a escapar para Html */
	public static final char[] htmlToEscapeChars = { '>', '<', '"', '&' };

	/** Caracteres a escapar para Html (valores codificados) */
	public static final String[] htmlEscapedChars = { "&gt;", "&lt;", "&quot;",
			"&amp;" };

	/** Variable del Request para guardar el Objeto actual */
	public final static String XTAG_CURROBJECT = XTagConstants.PACKAGE
			+ ".XTAG_CURROBJECT";

	/** Serparador para el nombre de un campo (split o unsplit) */
	public final static String XTAG_NAME_PATH_SEPARATOR = "_";

	/** Informacion de las colecciones (para los tabs) */
	public final static String XTAG_TABS_COLLECTION = XTagConstants.PACKAGE
			+ ".XTAG_TABS_COLLECTION";

	/** Informacion para el invoker rpc */
	public final static String XTAG_RPCCALL = XTagConstants.PACKAGE
			+ ".RPCCALL";

	/** Informacion para el protocolData del rpc */
	public final static String XTAG_PROTOCOLDATA = XTagConstants.PACKAGE
			+ ".RPCCALL_PROTOCOLDATA";

	/** Elemento virtual */
	public final static int TAG_VIRTUAL = 0;

	/** Elemento objeto */
	public final static int TAG_OBJECT = 10;

	/** Elemento objetolista */
	public final static int TAG_OBJECTLIST = 11;

	/** Elemento text */
	public final static int TAG_TEXT = 20;

	/** Elemento textarea */
	public final static int TAG_TEXTAREA = 21;

	/** Elemento hidden */
	public final static int TAG_HIDDEN = 22;

	/** Elemento password */
	public final static int TAG_PASSWORD = 23;

	/* Elemento editor */
	public final static int TAG_EDITOR = 24;

	/* Elemento fecha */
	public final static int TAG_DATE = 25;

	/** Elemento select */
	public final static int TAG_SELECT = 30;

	/** Elemento rpcform */
	public final static int TAG_RPCFORM = 40;

	/** Elemento con Validaciones */
	public final static int TAG_CHECKLIST = 50;

	/** Elemento con Validaciones */
	public final static int TAG_CHECKOPTION = 51;

	/** Validacion de no null */
	public final static String CHECK_NOTNULL = "notNull";

	/** Validacion de fecha */
	public final static String CHECK_DATE = "isDate";

	/** Validacion de numero */
	public final static String CHECK_NUMBER = "isNumber";

	/** Validacion de JavaScript */
	public final static String CHECK_JAVASCRIPT = "JavaScript";
}
