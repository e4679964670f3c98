package p01.exe.ejie.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletInputStream;

/**
 * Un paramPart implementa una parte que es un parametro normal de la request.
 */
public class ParamPart extends Part {
  private byte[] value;
  private String encoding;

  /**
   * Constructor de ParamPart a partir de un valor en texto.
   * @param name nombre
   * @param value valor
   */
  ParamPart(String name, String value) {
    super(name);
    this.encoding = "UTF-8";
    this.value = value.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Constructor de ParamPart.
   * @param name nombre
   * @param in flujo
   * @param boundary limite entre parts
   * @param enc codificacion
   * @exception IOException IOException
   */
  ParamPart(String name, ServletInputStream in, String boundary, 
       String enc) throws IOException {
    super(name);
    this.encoding = enc;

    PartInputStream partIn = new PartInputStream(in, boundary); // will read just one part
    ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
    
    byte[] buf = new byte[128];
    int i;
    while ((i = partIn.read(buf)) != -1) {
      baos.write(buf, 0, i);
    }
    
    partIn.close();
    baos.close();
    
    this.value = baos.toByteArray(); // memory ouch!
  }

  /**
   * devuelve el valor en bytes.
   * @return valor
   */
  public byte[] getValue() {
    return this.value;
  }
  
  /**
   * Devuelve el valor en String, la codificacion se provee internamente.
   * @return Valor en String
   * @exception java.io.UnsupportedEncodingException excepcion al decodificar
   */
  public String getStringValue() throws java.io.UnsupportedEncodingException {
    if (this.encoding == null) {
      return getStringValue(MultipartParser.DEFAULT_ENCODING);
    } else {
      return getStringValue(this.encoding);
    }
  }
  
  /**
   * Devuelve el valor en String, se ha de proveer la codificacion.
   *
   * @param enc Codificacion
   * @return Valor en String
   * @exception java.io.UnsupportedEncodingException excepcion al decodificar
   */
  public String getStringValue(String enc) throws java.io.UnsupportedEncodingException {
    return new String(this.value, enc);
  }

  /**
   * Es esta parte un parametro simple.
   * @return true
   */
  public boolean isParam() {
    return true;
  }

}
