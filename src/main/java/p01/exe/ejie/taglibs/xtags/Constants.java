package p01.exe.ejie.taglibs.xtags;

public class Constants
{
	/**
	 * PACKAGE prefixes the page keys below, so XTAG_RPCCALL is
	 * p01.exe.ejie.taglibs.xtags.html.RPCCALL. The two escape arrays pair by index ('>' becomes
	 * &gt;) and must keep the same length and order.
	 */
	public static final String PACKAGE = "p01.exe.ejie.taglibs.xtags.html";

      // Caracteres HTML a escapar
	public static final char[] htmlToEscapeChars = new char[]
		{'>', '<', '"', '&'};
		// Los carácteres que se generarán/sustituirán para dichos carácteres
	public static final  String[] htmlEscapedChars = new String[]
		{"&gt;", "&lt;", "&quot;", "&amp;"};
	
	// Constantes ---------------------------------
	public static final String XTAG_CURROBJECT = PACKAGE + ".XTAG_CURROBJECT";
	public static final String XTAG_NAME_PATH_SEPARATOR = "_";
	public static final String XTAG_TABS_COLLECTION=PACKAGE + ".XTAG_TABS_COLLECTION";
	public static final String XTAG_RPCCALL = PACKAGE + ".RPCCALL";
	public static final String XTAG_PROTOCOLDATA = PACKAGE + ".RPCCALL_PROTOCOLDATA";

	// Tipos de tags
	public static final int TAG_VIRTUAL =   0;
   /**
    * Type codes go up in tens by kind: objects in the 10s, text-like inputs in the 20s, select 30,
    * RPC form 40 and check lists in the 50s. TAG_VIRTUAL (0) is used for the children that
    * CheckList adds.
    */
   public static final int TAG_OBJECT  =  10;
   public static final int TAG_OBJECTLIST= 11;
   public static final int TAG_POLIMORPHICOBJECTLIST = 12;
   public static final int TAG_TEXT    =  20;
   public static final int TAG_TEXTAREA=  21;
   public static final int TAG_HIDDEN  =  22;
   public static final int TAG_PASSWORD=  23;
   public static final int TAG_EDITOR  =  24;
   public static final int TAG_DATE    =  25;
	public static final int TAG_SELECT  =  30;
	public static final int TAG_RPCFORM =  40;
	public static final int TAG_CHECKLIST= 50;
	public static final int TAG_CHECKOPTION= 51;
}
