/*
 * Writes a fixed header banner as an HTML table, with a left logo inside a link, two centred text
 * lines and a right-hand image. doStartTag lets the body through unchanged, and doEndTag writes
 * the whole banner from the current attribute values. The setters therefore take effect only if
 * they run before the end tag. The default image paths are built from a content folder read from
 * the p01 XML properties.
 */
package p01.exe.ejie.taglibs.xtags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import p01.exe.ejie.taglibs.util.ResponseUtils;
import p01.exe.ejie.taglibs.xtags.objects.XTagConstants;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.xmlproperties.XMLProperties;

public class CabeceraJakinaTag extends TagSupport
{
  /**
   * Static, so it is read once when the class loads and is shared by all instances; the default
   * logo paths below depend on it.
   */
  private static String contenidosEJIE = XMLProperties.getProperty("p01","url/carpetaContenidos");
	
	String idioma = "cast";
	String textoLinea1 = "";
	String textoLinea2 = "";
	/**
	 * The defaults join the shared folder to fixed file names; setLogoDerecha and setLogoIzquierda
	 * replace the whole path, which is put into the single-quoted src exactly as given.
	 */
	String logoDerecha = contenidosEJIE + "/images/p01bannerJakina_c_1.jpg";
	String logoIzquierda = contenidosEJIE + "/images/p01escudoGobierno_b_2.gif";
	
	public CabeceraJakinaTag()
	{
		super();
	}
	public void release()
	{
		super.release();
		String idioma = "cast";
		String textoLinea1 = "";
		String textoLinea2 = "";
		String logoDerecha =  contenidosEJIE + "/images/p01bannerJakina_c_1.jpg";
		String logoIzquierda =  contenidosEJIE + "/images/p01escudoGobierno_b_2.gif";
	}
	
	public int doStartTag() throws JspException
	{
		// EVAL_BODY_INCLUDE sends any body content straight to the page, so it appears before the
		// banner, which is written only in doEndTag.
		return(EVAL_BODY_INCLUDE);
	}
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		// The banner is written to the page here, and EVAL_PAGE lets the rest of the JSP carry on.
		ResponseUtils.write(super.pageContext, _composeHtml());
		return(EVAL_PAGE);
	}
	
	/**
	 * Builds a 2px top spacer row that spans three cells, then one row of 5%, 90% and 5% columns.
	 * The middle cell holds a nested table whose two rows show textoLinea1 at 14pt and textoLinea2
	 * at 12pt. Every output line ends in \r\n.
	 */
	private String _composeHtml()
	{
		StringBuffer sbTmp = new StringBuffer();

		sbTmp.append("<div id='cabeceraJakina'>   <!-- ****** Delimitador de cabecera ***** -->\r\n");
		sbTmp.append("<table bgcolor='#3333CC' border='0' cellpadding='0' cellspacing='0'>\r\n");
		sbTmp.append("<!-- Fila superior azul -->\r\n");
		sbTmp.append("<tr>\r\n");
		sbTmp.append("<td colspan='3'  height='2px'></td>\r\n");
		sbTmp.append("</tr>\r\n");
		sbTmp.append("<!-- Cuerpo de la cabecera -->\r\n");
		sbTmp.append("<tr>\r\n");
		sbTmp.append("<!-- Logo izquierda -->\r\n");
		sbTmp.append("<td bgcolor='#3333CC' width='5%'>\r\n");
		sbTmp.append("<a href='http://www.portal.example'><img border='0' src='" + logoIzquierda + "'></a>\r\n");
		sbTmp.append("</td>\r\n");
		sbTmp.append("<!-- Textos -->\r\n");
		sbTmp.append("<td  bgcolor='#3333CC' align='center' width='90%'>\r\n");
		sbTmp.append("<table border='0' cellpadding='0' cellspacing='0'>\r\n");
		sbTmp.append("<tr>\r\n");
		sbTmp.append(	"<td style='color:FFFFFF;' align='center' " +
                "style='FONT-FAMILY: Verdana;FONT-SIZE: 14pt;FONT-WEIGHT: normal;TEXT-DECORATION: none;'>" +
                _escapeText(textoLinea1) + "</td>\r\n");
		sbTmp.append("</tr>\r\n");
		sbTmp.append("<tr>\r\n");
		sbTmp.append(	"<td style='color:FFFFFF;' align='center' " +
                "style='FONT-FAMILY: Verdana;FONT-SIZE: 12pt;FONT-WEIGHT: normal;TEXT-DECORATION: none;'>" +
                _escapeText(textoLinea2) + "</td>\r\n");
		sbTmp.append("</tr>\r\n");
		sbTmp.append("</table>\r\n");
		sbTmp.append("</td>\r\n");
		sbTmp.append("<!-- Logo derecha -->\r\n");
		sbTmp.append("<td bgcolor='#3333CC' width='5%'>\r\n");
		sbTmp.append("<img border='0' src='" + logoDerecha + "'>\r\n");
		sbTmp.append("</td>\r\n");
		sbTmp.append("</tr>\r\n");
		sbTmp.append("</table>\r\n");
		sbTmp.append("</div>\r\n");

		return(sbTmp.toString());
	}

	/**
	 * A null value becomes an empty string, so a line set to null renders as an empty cell; other
	 * values pass through StringUtils.filterChars with the XTagConstants escape arrays.
	 */
	private static String _escapeText(String value)
	{
		if (value==null)
			return("");
		return(StringUtils.filterChars(value,
			XTagConstants.htmlToEscapeChars, XTagConstants.htmlEscapedChars));
	}

	public String getIdioma()
	{
		return(idioma);
	}
	public void setIdioma(String idioma)
	{
		this.idioma = idioma;
	}
	public String getTextoLinea1()
	{
		return(textoLinea1);
	}
	public void setTextoLinea1(String textoLinea1)
	{
		this.textoLinea1 = textoLinea1;
	}
	public String getTextoLinea2()
	{
		return(textoLinea2);
	}
	public void setTextoLinea2(String textoLinea2)
	{
		this.textoLinea2 = textoLinea2;
	}
	public String getLogoDerecha()
	{
		return(logoDerecha);
	}
	public void setLogoDerecha(String logoDerecha)
	{
		this.logoDerecha = logoDerecha;
	}
	public String getLogoIzquierda()
	{
		return(logoIzquierda);
	}
	public void setLogoIzquierda(String logoIzquierda)
	{
		this.logoIzquierda = logoIzquierda;
	}
}
