package p01.exe.ejie.servlet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;

/**
 * Parte de tipo fichero de una petición multipart/form-data. Su contenido se lee una sola vez, del
 * propio stream de la petición: con getInputStream o con writeTo.
 */
public class FilePart extends Part {
  private String fileName;
  private String filePath;
  private String contentType;
  private PartInputStream partInput;
  private FileRenamePolicy policy;

  FilePart(String name, ServletInputStream in, String boundary, String contentType,
           String fileName, String filePath) throws IOException {
    super(name);
    this.fileName = fileName;
    this.filePath = filePath;
    this.contentType = contentType;
    partInput = new PartInputStream(in, boundary);
  }

  /**
   * Nombre del fichero sin ruta, o null si el campo se envió vacío.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Nombre del fichero tal como lo envió el navegador (algunos incluyen la ruta).
   */
  public String getFilePath() {
    return filePath;
  }

  public String getContentType() {
    return contentType;
  }

  public InputStream getInputStream() {
    return partInput;
  }

  /**
   * Política para no sobrescribir un fichero que ya existe al guardar con writeTo(File).
   */
  public void setRenamePolicy(FileRenamePolicy policy) {
    this.policy = policy;
  }

  /**
   * Guarda el fichero en el directorio (con su nombre) o en el fichero indicado.
   *
   * @return los bytes escritos (0 si el campo venía vacío)
   */
  public long writeTo(File fileOrDirectory) throws IOException {
    if (fileName == null) return 0;
    File file = fileOrDirectory.isDirectory() ? new File(fileOrDirectory, fileName) : fileOrDirectory;
    if (policy != null) file = policy.rename(file);
    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
    try {
      return write(out);
    } finally {
      out.close();
    }
  }

  /**
   * Escribe el contenido del fichero en el stream (0 bytes si el campo venía vacío).
   */
  public long writeTo(OutputStream out) throws IOException {
    return fileName == null ? 0 : write(out);
  }

  private long write(OutputStream out) throws IOException {
    // Los ficheros MacBinary se guardan sin la cabecera ni el resource fork
    if ("application/x-macbinary".equals(contentType)) {
      out = new MacBinaryDecoderOutputStream(out);
    }
    long size = 0;
    byte[] buf = new byte[8192];
    int read;
    while ((read = partInput.read(buf)) != -1) {
      out.write(buf, 0, read);
      size += read;
    }
    out.flush();
    return size;
  }

  public boolean isFile() {
    return true;
  }
}
