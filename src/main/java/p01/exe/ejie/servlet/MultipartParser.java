package p01.exe.ejie.servlet;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Lee una petición multipart/form-data parte a parte, sin guardarla entera: cada readNextPart
 * devuelve un ParamPart o un FilePart cuyo contenido se lee del stream de la petición.
 */
public class MultipartParser {
  /**
   * Codificación de los textos cuando la petición no indica otra.
   */
  public static final String DEFAULT_ENCODING = "ISO-8859-1";

  private ServletInputStream in;
  private String boundary;
  private String encoding;
  private FilePart lastFilePart;
  private byte[] lineBuffer = new byte[8 * 1024];

  /**
   * @param request petición multipart/form-data
   * @param maxSize tamaño máximo del cuerpo en bytes
   * @throws IOException si la petición no es multipart, supera maxSize o no trae el delimitador
   */
  public MultipartParser(HttpServletRequest request, int maxSize) throws IOException {
    String type = request.getContentType();
    if (type == null || !type.toLowerCase(Locale.ENGLISH).startsWith("multipart/form-data")) {
      throw new IOException("La peticion no es multipart/form-data: " + type);
    }
    int length = request.getContentLength();
    if (length > maxSize) {
      throw new IOException("El tamaño de la peticion (" + length + ") supera el limite de " + maxSize + " bytes");
    }
    boundary = extractBoundary(type);
    if (boundary == null) {
      throw new IOException("La peticion no indica la cadena delimitadora (boundary)");
    }
    encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : DEFAULT_ENCODING;
    in = new LimitedServletInputStream(new BufferedServletInputStream(request.getInputStream()), length);

    // Lo anterior al primer delimitador se descarta
    String line;
    do {
      line = readLine();
      if (line == null) {
        throw new IOException("No se ha encontrado la cadena delimitadora (boundary) de la peticion");
      }
    } while (!line.equals(boundary));
  }

  /**
   * Devuelve la siguiente parte, o null si no quedan. Lo que no se haya leído del FilePart
   * anterior se descarta.
   */
  public Part readNextPart() throws IOException {
    if (lastFilePart != null) {
      lastFilePart.getInputStream().close();
      lastFilePart = null;
    }
    String name = null, fileName = null, filePath = null, contentType = "text/plain";
    String line = readLine();
    if (line == null || line.length() == 0) {
      return null;
    }
    for (; line != null && line.length() > 0; line = readLine()) {
      String lower = line.toLowerCase(Locale.ENGLISH);
      if (lower.startsWith("content-disposition:")) {
        name = dispositionValue(line, "name");
        filePath = dispositionValue(line, "filename");
      } else if (lower.startsWith("content-type:")) {
        contentType = line.substring(13).trim();
      }
    }
    if (line == null || name == null) {
      throw new IOException("Cabecera de parte incorrecta en la peticion multipart");
    }
    if (filePath == null) {
      return new ParamPart(name, in, boundary, encoding);
    }
    // Algunos navegadores envían la ruta completa: solo se guarda el nombre
    fileName = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1);
    lastFilePart = new FilePart(name, in, boundary, contentType,
        fileName.length() == 0 ? null : fileName, filePath.length() == 0 ? null : filePath);
    return lastFilePart;
  }

  private static String extractBoundary(String contentType) {
    int i = contentType.toLowerCase(Locale.ENGLISH).indexOf("boundary=");
    if (i == -1) return null;
    String value = contentType.substring(i + 9);
    int end = value.indexOf(';');
    if (end != -1) value = value.substring(0, end);
    value = value.trim();
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    return "--" + value;
  }

  /** Valor del atributo (name o filename) de una cabecera Content-Disposition, o null. */
  private static String dispositionValue(String line, String attribute) {
    String lower = line.toLowerCase(Locale.ENGLISH);
    int i = -1;
    do {
      i = lower.indexOf(attribute + "=", i + 1);
    } while (i > 0 && Character.isLetter(lower.charAt(i - 1)));
    if (i == -1) return null;
    String value = line.substring(i + attribute.length() + 1);
    if (value.startsWith("\"")) {
      return value.substring(1, Math.max(1, value.indexOf('"', 1)));
    }
    int end = value.indexOf(';');
    return (end == -1 ? value : value.substring(0, end)).trim();
  }

  /** Lee una línea sin su fin de línea, o null al final del cuerpo. */
  private String readLine() throws IOException {
    StringBuffer sb = new StringBuffer();
    int read;
    do {
      read = in.readLine(lineBuffer, 0, lineBuffer.length);
      if (read != -1) sb.append(new String(lineBuffer, 0, read, encoding));
    } while (read == lineBuffer.length);
    if (sb.length() == 0 && read == -1) return null;
    int len = sb.length();
    if (len > 0 && sb.charAt(len - 1) == '\n') len--;
    if (len > 0 && sb.charAt(len - 1) == '\r') len--;
    sb.setLength(len);
    return sb.toString();
  }
}
