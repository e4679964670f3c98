package p01.exe.ejie.xmlproperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.SysLog;

/**
 * Gestor de ficheros de propiedades XML. Carga y guarda en cache el documento de cada entidad y
 * resuelve sobre él expresiones XPath relativas a la etiqueta raiz de propiedades.
 */
public class XMLPropertiesManager {

  /** Nombre de la etiqueta raiz de las propiedades ("properties", "localeText"...). */
  private String _propertiesTagName;

  /** Patron de la ruta de los ficheros; [entityCode] se sustituye por el código de entidad. */
  private String _pathPattern;

  /** Documentos cargados por código de entidad. */
  private final Map _documents = new HashMap();

  public XMLPropertiesManager() {}

  public void setPropertiesTagName(String propertiesTagName) {
    _propertiesTagName = propertiesTagName;
  }

  public void setPropertiesFilesPathPattern(String pathPattern) {
    _pathPattern = pathPattern;
  }

  /**
   * Obtiene el texto del primer nodo que cumple la ruta, o null si no existe o no hay fichero.
   */
  public synchronized String getProperty(String entityCode, String xPath) {
    NodeList nodes = _select(entityCode, xPath);
    if (nodes == null || nodes.getLength() == 0) return null;
    return nodes.item(0).getTextContent();
  }

  /**
   * Obtiene el texto de todos los nodos que cumplen la ruta, en orden del documento.
   */
  public synchronized List getPropertyList(String entityCode, String xPath) {
    List list = new ArrayList();
    NodeList nodes = _select(entityCode, xPath);
    if (nodes != null)
      for (int i = 0; i < nodes.getLength(); i++)
        list.add(nodes.item(i).getTextContent());
    return list;
  }

  /**
   * Obtiene los atributos y el texto de los elementos hijo del primer elemento que cumple la
   * ruta, o null si no se encuentra.
   */
  public synchronized Properties getProperties(String entityCode, String xPath) {
    NodeList nodes = _select(entityCode, xPath);
    if (nodes == null || nodes.getLength() == 0) return null;
    Node node = nodes.item(0);
    Properties props = new Properties();
    NamedNodeMap attrs = node.getAttributes();
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
      props.setProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeType() == Node.ELEMENT_NODE)
        props.setProperty(child.getNodeName(), child.getTextContent());
    return props;
  }

  /**
   * Descarta los documentos cargados; se volverán a leer en la siguiente consulta.
   */
  public synchronized void reload() {
    _documents.clear();
  }

  public synchronized String getDebugInfo() {
    return "XMLPropertiesManager: tag='" + _propertiesTagName + "', patron='" + _pathPattern
        + "', documentos cargados=" + _documents.keySet();
  }

  /** Evalua la ruta relativa a la etiqueta raiz del documento de la entidad. */
  private NodeList _select(String entityCode, String xPath) {
    Element root = _getRoot(entityCode);
    if (root == null || xPath == null) return null;
    try {
      return (NodeList) XPathFactory.newInstance().newXPath()
          .evaluate(xPath, root, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      SysLog.logLine(SysLog.EXCEPTION, "p01", "XMLProperties", EjieException.composeText(
          "Ruta XPath '" + xPath + "' incorrecta para la entidad '" + entityCode + "': " + e));
      return null;
    }
  }

  /** Carga (una sola vez) el documento de la entidad y devuelve su etiqueta de propiedades. */
  private Element _getRoot(String entityCode) {
    if (entityCode == null) return null;
    Document doc = (Document) _documents.get(entityCode);
    if (doc == null) {
      File file = new File(_pathPattern.replace("[entityCode]", entityCode));
      if (!file.isFile()) return null;
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = factory.newDocumentBuilder().parse(file);
      } catch (Exception e) {
        SysLog.logLine(SysLog.EXCEPTION, "p01", "XMLProperties", EjieException.composeText(
            "Error al cargar el fichero '" + file + "': " + e));
        return null;
      }
      _documents.put(entityCode, doc);
    }
    Element root = doc.getDocumentElement();
    if (root.getNodeName().equals(_propertiesTagName)) return root;
    NodeList tags = doc.getElementsByTagName(_propertiesTagName);
    return tags.getLength() > 0 ? (Element) tags.item(0) : null;
  }
}
