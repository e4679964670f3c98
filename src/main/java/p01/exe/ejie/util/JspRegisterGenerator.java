package p01.exe.ejie.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Esta clase genera en base al contenido de un directorio (y
 * de sus subdirectorios recursivos) todas las etiquetas que componen el contenido de los
 * □servlet-mapping□ y □servlet□ de la aplicacion.<P><P> Parametrizacion: <ul> <li>Ruta raiz de
 * donde cuelgan los ficheros JSP (Por ejemplo c:\ejie\aplic\p85\html).</li> <li>Ruta raiz del
 * □WEBAPP□ (Por ejemplo c:\ejie\aplic\p85\).</li> <li>Ruta relativa al □WEBAPP□ de los
 * ficheros JSP. Siguiendo el ejemplo las rutas relativas podrian ser:<ul><li>
 * \webapp\p85\jsp</li><li>\webapp\p85\html</li><li> \webapp\p85\WEB-INF\jsp</li><li>
 * Cualquier otra estructura.</li></ul> </li> </ul>
 */

public class JspRegisterGenerator {

    /** Separador de fichero * */
    private static String _fileSeparator;

    static {
        // All path tokenizing and prefix matching below splits on this platform separator.
        _fileSeparator = System.getProperty ("file.separator");
    }

    /**
     * Generar las etiquetas del fichero WEB.XML propias de los ficheros JSP en formato de String.
     * 
     * @param jspRoot
     *            La ruta raiz que cuelga los ficheros JSP.
     * @param webappRoot
     *            La ruta raiz del CONTEXT del WEBAPP (Context Path)
     * @param relativeJspRoot
     *            La parte de la ruta de jspRoot relativa a webappRoot. *
     * @return String con el contenido de todas las etiquetas □servlet-mapping□ y □servlet□ de la
     *         aplicacion.
     */
    public String generateJspRegisterTagsAsString (String jspRoot,
            String webappRoot, String relativeJspRoot) {

        // A null map means the walk threw an IOException. It is turned into an empty string below.
        Map jspRegisterTags = _generateJspRegisterTags (jspRoot, webappRoot,
                relativeJspRoot);

        // All servlet elements are written before any servlet-mapping element, the order web.xml
        // expects.
        StringBuffer result = new StringBuffer ("");

        if (jspRegisterTags != null) {

            if (jspRegisterTags.get ("servletDefs") != null) {

                // HashMap values come out in unspecified order, so the order of tags can differ
                // between runs.
                Iterator iter = ((Map) jspRegisterTags.get ("servletDefs"))
                        .values ().iterator ();

                while (iter.hasNext ()) {
                    result.append ((String) iter.next ());
                }
            }

            if (jspRegisterTags.get ("servletMappings") != null) {

                Iterator iter = ((Map) jspRegisterTags.get ("servletMappings"))
                        .values ().iterator ();

                while (iter.hasNext ()) {
                    result.append ((String) iter.next ());
                }
            }

            return result.toString ();
        } else {
            return "";
        }
    }

    /**
     * Generar las etiquetas del fichero WEB.XML propias de los ficheros JSP.
     * 
     * @param jspRoot
     *            La ruta raiz que cuelga los ficheros JSP.
     * @param webappRoot
     *            La ruta raiz del CONTEXT del WEBAPP (Context Path)
     * @param relativeJspRoot
     *            La parte de la ruta de jspRoot relativa a webappRoot. *
     * @return Map con el contenido de todas las etiquetas □servlet-mapping□ y □servlet□ de la
     *         aplicacion, organizados bajo las keys "servletDefs" y "servletMappings".
     */
    public Map generateJspRegisterTags (String jspRoot, String webappRoot,
            String relativeJspRoot) {

        return _generateJspRegisterTags (jspRoot, webappRoot,
                relativeJspRoot);
    }

    /**
     * Generar las etiquetas del fichero WEB.XML propias de los ficheros JSP.
     * 
     * @param jspRoot
     *            La ruta raiz que cuelga los ficheros JSP.
     * @param webappRoot
     *            La ruta raiz del CONTEXT del WEBAPP (Context Path)
     * @param relativeJspRoot
     *            La parte de la ruta de jspRoot relativa a webappRoot. *
     * @return Map con el contenido de todas las etiquetas □servlet-mapping□ y □servlet□ de la
     *         aplicacion, organizados bajo las keys "servletDefs" y "servletMappings".
     */
    private Map _generateJspRegisterTags (String jspRoot, String webappRoot,
            String relativeJspRoot) {

        // The keys "servletDefs" and "servletMappings" are part of the map returned by
        // generateJspRegisterTags.
        Map jspRegisterTags = new HashMap ();
        Map servletDefs = new HashMap ();
        Map servletMappings = new HashMap ();

        jspRegisterTags.put ("servletDefs", servletDefs);
        jspRegisterTags.put ("servletMappings", servletMappings);

        // The roots lose only a trailing separator, while relativeJspRoot loses both ends, because
        // it is later placed between two separators. For example, "d:\ejie\aplic\p85\" and
        // "\html\" combine to the prefix "d:\ejie\aplic\p85\html\".
        jspRoot = _rTrimFinalFileSeparator (jspRoot);
        webappRoot = _rTrimFinalFileSeparator (webappRoot);
        relativeJspRoot = _trimFinalFileSeparator (relativeJspRoot);

        SysLog.logLine (SysLog.DEBUG, "p01", "util", "Raiz de los documentos JSP: "
                + jspRoot);
        SysLog.logLine (SysLog.DEBUG, "p01", "util", "Raiz del WEBAPP: " + webappRoot);
        SysLog.logLine (SysLog.DEBUG, "p01", "util",
                "Raiz relativa al WEBAPP de los JSP: " + relativeJspRoot);

        // Filtro para obtener los ficheros JSP.
        final FileFilter fileFilter = new FileFilter () {

            public boolean accept (File file) {
                // The match is case-sensitive, so "INDEX.JSP" is not selected.
                if (file.getName ().endsWith (".jsp"))
                    return true;
                else
                    return false;
            }
        };

        try {

            // An IllegalArgumentException for an invalid jspRoot is not caught and reaches the
            // caller.
            DirectoryWalker directoryWalker = new DirectoryWalker (jspRoot);

            Collection listedFiles = directoryWalker
                    .getFilesAndDirectories (fileFilter);

            if (listedFiles != null && !listedFiles.isEmpty ()) {

                Iterator iter = listedFiles.iterator ();

                // Variables para la iteracion de la lista de ficheros
                File file = null;
                String fileName = null;
                String servletName = null;
                String jspFileTag = null;
                String servletURLPattern = null;
                StringBuffer servletTag = null;
                StringBuffer servletMappingTag = null;

                while (iter.hasNext ()) {

                    file = (File) iter.next ();

                    // Nombre del fichero (con la extension .JSP)
                    fileName = file.getName ().trim ();

                    // Nombre del servlet asociado al mapping
                    servletName =_getServletName (file, webappRoot,
                            relativeJspRoot);

                    // JSP file (El path relativo del fichero JSP)
                    jspFileTag = new StringBuffer (_fileSeparator).append (
                            _getRelativeJspPath (file, webappRoot,
                                    relativeJspRoot, true)).toString ();

                    // Servlet URL Pattern
                    servletURLPattern = _getRelativeJspPath (file, webappRoot,
                            relativeJspRoot, false);

                    // Generar las entrada de cada fichero JSP para el tag
                    // □servlet□ (dado un fichero el servlet
                    // que se asocia a ese JSP es el mismo del
                    // servlet-mapping)
                    servletTag = new StringBuffer ("");

                    servletTag.append ("<servlet>\r\n");
                    servletTag.append ("\t<servlet-name>").append (servletName)
                            .append ("</servlet-name>\r\n");
                    // web.xml separa las rutas con '/', sea cual sea el sistema
                    servletTag.append ("\t<jsp-file>").append (StringUtils.replaceString (jspFileTag, _fileSeparator, "/"))
                            .append ("</jsp-file>\r\n");
                    servletTag.append ("</servlet>\r\n");

                    // Guardar la entrada de servletTag en el Map de los servlet
                    // definitions
                    servletDefs.put (servletURLPattern, servletTag.toString ());

                    // Generar la entrada de cada fichero JSP para el tag
                    // □servlet-mapping□
                    servletMappingTag = new StringBuffer ("");

                    servletMappingTag.append ("<servlet-mapping>\r\n");
                    servletMappingTag.append ("\t<servlet-name>").append (
                            servletName).append ("</servlet-name>\r\n");
                    servletMappingTag.append ("\t<url-pattern>/").append (
                            StringUtils.replaceString (servletURLPattern, _fileSeparator, "/")).append ("</url-pattern>\r\n");
                    servletMappingTag.append ("</servlet-mapping>\r\n");

                    // Guardar la entrada de servletMappingTag en el Map de los mapping
                    // definitions
                    servletMappings.put (servletURLPattern, servletMappingTag
                            .toString ());
                }
            } else {
                // No JSP found: the map still holds both inner maps, empty.
                return jspRegisterTags;
            }

        } catch (IOException ioe) {
            return null;
        }

        return jspRegisterTags;
    }

    /**
     * Construir la ruta relativa del fichero JSP.
     * 
     * @param jspFile
     *            El objeto java.io.File asociado al fichero JSP.
     * @param webappRoot
     *            La ruta raiz del WEBAPP.
     * @param relativeJspRoot
     *            La ruta de los JSP relativa al WEBAPP.
     * @param prefix
     *            Si se antepone relativeJspRoot a la ruta devuelta.
     */
    private String _getRelativeJspPath (File jspFile, String webappRoot,
            String relativeJspRoot, boolean prefix) {

        // For d:\ejie\aplic\p85\html\admin\list.jsp with relative root html, the result is
        // "admin\list.jsp", or "html\admin\list.jsp" with prefix. Only the .jsp token gets no
        // trailing separator.
        String relativePath = "";

        if (prefix)
            relativePath = new StringBuffer (relativeJspRoot).append (_fileSeparator)
                    .toString ();

        // getAbsolutePath is split on the separator, and tokens are rejoined with a trailing
        // separator each so they can be compared with the combined prefix.
        StringTokenizer st = new StringTokenizer (jspFile.getAbsolutePath (),
                _fileSeparator);

        // Acumulador de paths para saber cuando estamos en la parte relativa (con la raiz
        // del sistema de ficheros si la ruta empieza por el separador)
        String pathAccum = jspFile.getAbsolutePath ().startsWith (_fileSeparator) ? _fileSeparator : "";

        // Consumes tokens up to and including the relative JSP root. If the prefix never matches,
        // every token is consumed and the result is only the optional prefix.
        while (st.hasMoreTokens ()) {

            pathAccum = new StringBuffer (pathAccum).append(st.nextToken ()).append (_fileSeparator)
                    .toString ();

            if (pathAccum.equals (new StringBuffer (webappRoot).append(_fileSeparator)
                    .append (relativeJspRoot).append (_fileSeparator).toString ()))
                break;
        }

        while (st.hasMoreTokens ()) {

            String token = st.nextToken ();

            if (token.endsWith (".jsp"))
				relativePath = new StringBuffer (relativePath).append (token)
						.toString ();
			else
				relativePath = new StringBuffer (relativePath).append (token)
						.append (_fileSeparator).toString ();
		}

        return relativePath;
    }

    /**
     * Construir el nombre del servlet basado en el fichero JSP.
     * 
     * @param jspFile
     *            El objeto java.io.File asociado al fichero JSP.
     * @param webappRoot
     *            La ruta raiz del WEBAPP.
     * @param relativeJspRoot
     *            La ruta de los JSP relativa al WEBAPP.
     */
    private String _getServletName (File jspFile, String webappRoot,
            String relativeJspRoot) {

        // Segments below the relative root are joined with no separator and ".jsp" is dropped. For
        // example, admin\list.jsp becomes "adminlist".
        String servletName = "";

        StringTokenizer st = new StringTokenizer (jspFile.getAbsolutePath (),
                _fileSeparator);

        String pathAccum = jspFile.getAbsolutePath ().startsWith (_fileSeparator) ? _fileSeparator : "";

        while (st.hasMoreTokens ()) {

            pathAccum = new StringBuffer (pathAccum).append (st.nextToken ()).append (
                    _fileSeparator).toString ();

            if (pathAccum.equals (new StringBuffer (webappRoot).append (_fileSeparator)
                    .append (relativeJspRoot).append (_fileSeparator)
                    .toString ()))
                break;
        }

        while (st.hasMoreTokens ()) {

            String token = st.nextToken ();

            if (token.endsWith (".jsp")) {
                // The 4 removed characters are ".jsp".
                servletName = new StringBuffer (servletName).append (
                        token.substring (0, token.length () - 4)).toString ();
            } else
                servletName = new StringBuffer (servletName).append (token)
                        .toString ();
        }

        return servletName;
    }

    /**
     * Método que elimina el separador de directorio del final y del principio del string.
     * @param fileName
     * @return String, cadena trimeada
     */
    private String _trimFinalFileSeparator (String fileName) {
        String fileNameTmp = _rTrimFinalFileSeparator (fileName);
        fileNameTmp = _lTrimFinalFileSeparator (fileNameTmp);
        return fileNameTmp;
    }
    
    /**
     * Trims whitespace first, then removes a single trailing separator. "a\b\\" becomes "a\b\".
     */
    private String _rTrimFinalFileSeparator (String fileName) {
        String fileNameTmp = fileName.trim ();
        if (!fileNameTmp.endsWith (_fileSeparator))
            return fileNameTmp;

        // Eliminar el ultimo caracter del String
		fileNameTmp = fileNameTmp.substring (0, fileNameTmp
				.lastIndexOf (_fileSeparator));

		return fileNameTmp;
    }

    /**
     * Trims whitespace first, then removes a single leading separator.
     */
    private String _lTrimFinalFileSeparator (String fileName) {
        String fileNameTmp = fileName.trim ();
        
        if (!fileNameTmp.startsWith (_fileSeparator))
            return fileNameTmp;

        // Eliminar el primer caracter del String
		fileNameTmp = fileNameTmp.substring (
				fileNameTmp.indexOf (_fileSeparator) + 1);

		return fileNameTmp;
    }

    public static void main (String[] args) {

        try {

            JspRegisterGenerator tmpTest = new JspRegisterGenerator ();

            System.out.println (tmpTest
                    .generateJspRegisterTagsAsString ("d:\\ejie\\aplic\\p85\\html\\",
                            "d:\\ejie\\aplic\\p85\\",
                            "\\html\\"));

        } catch (Throwable t) {
            System.out.println (t.toString ());
            t.printStackTrace ();
        }

        System.exit (0);
    }
}
