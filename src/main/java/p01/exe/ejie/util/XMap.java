package p01.exe.ejie.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Map de cadenas que se transporta como XML:
 * <code>&lt;xmap&gt;&lt;entry key='nombre'&gt;valor&lt;/entry&gt;...&lt;/xmap&gt;</code>.
 * Es el formato de los datos de protocolo de una llamada RPC (parametro <code>xmlRPCProtocolData</code>).
 */
public class XMap extends HashMap
{
  private static final char[] XML_CHARS = {'&', '<', '>', '\''};
  private static final String[] XML_ENTITIES = {"&amp;", "&lt;", "&gt;", "&apos;"};

  public XMap()
  {
    super();
  }

  /**
   * Crea el map a partir del XML que genera <code>toXML()</code> (con o sin declaraci&oacute;n XML).
   *
   * @param xml el documento XML.
   * @throws IllegalArgumentException si el XML no es correcto.
   */
  public XMap(String xml)
  {
    super();
    try
    {
      // Se lee como caracteres: la declaracion de encoding, si la hay, no se aplica
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      NodeList entries = root.getElementsByTagName("entry");
      for (int i = 0; i < entries.getLength(); i++)
      {
        Element entry = (Element)entries.item(i);
        put(entry.getAttribute("key"), entry.getTextContent());
      }
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(EjieException.composeText("XML de XMap incorrecto: " + e.toString()), e);
    }
  }

  /**
   * Devuelve el contenido del map como XML, sin declaraci&oacute;n.
   *
   * @return el texto XML.
   */
  public String toXML()
  {
    StringBuffer sb = new StringBuffer("<xmap>");
    for (Iterator it = entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      sb.append("<entry key='").append(StringUtils.filterChars((String)entry.getKey(), XML_CHARS, XML_ENTITIES)).append("'>");
      sb.append(StringUtils.filterChars(String.valueOf(entry.getValue()), XML_CHARS, XML_ENTITIES)).append("</entry>");
    }
    return sb.append("</xmap>").toString();
  }
}
