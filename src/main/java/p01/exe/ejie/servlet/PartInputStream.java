package p01.exe.ejie.servlet;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Servlet filter that transforms a servlet input stream holding
 * multiple uploaded parts into a servlet input stream holding
 * a single uploaded part.
 */

public class PartInputStream extends FilterInputStream {

  private String boundary;
  private byte[] buf = new byte[65536]; // 64K
  private int count;
  private int pos;
  private boolean eof;

  PartInputStream(ServletInputStream in, String boundary) throws IOException {
    super(in);
    this.boundary = boundary;
  }

  /**
   * Lee un byte.
   * @return dato o -1
   * @exception IOException IOException
   */
  public int read() throws IOException {
    // assert count - pos (number of unconsumed bytes in the buffer) >= 0

    // is there enough left in the buffer to locate a possible boundary
    // and still have bytes that can be returned?
    if (count - pos <= 2) {
      fill();
      if (count - pos <= 2)
        return -1;
    }

    return buf[pos++] & 0xff;
  }

  /**
   * Lee a un array de bytes.
   * @param b array
   * @param off inicio
   * @param len longitud
   * @return datos o -1
   * @exception IOException IOException
   */
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {  // must return 0 for zero-length reads
      return 0;
    }

    int unconsumed = count - pos - 2; // how many bytes in the buffer... -2
    // for boundary
    if (unconsumed <= 0) {
      fill();
      unconsumed = count - pos - 2;
      if (unconsumed <= 0)
        return -1;
    }

    // the number of bytes in a row that actually can be returned
    int everythingRead = Math.min (len, unconsumed);
    System.arraycopy(buf, pos, b, off, everythingRead);
    pos += everythingRead;

    // as long as the buffer is stil bigger... -2 for boundary

    int totalRead = everythingRead;
    while (totalRead < len) {
      fill();
      unconsumed = count - pos - 2;

      // check if no more bytes
      if (unconsumed <= 0) {
        return totalRead;
      }

      // how many bytes we can read by array copy of next bytes
      everythingRead = Math.min(len - totalRead, unconsumed);
      System.arraycopy(buf, pos, b, off + totalRead, everythingRead);
      pos += everythingRead;
      totalRead += everythingRead;
    }

    return totalRead;
  }

  /**
   * Lee a un array de bytes.
   * @param b array donde poner los datos
   * @return cantidad de datos
   * @exception IOException excepcion al leer
   */
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Bytes pendientes de lectura.
   * @return cantidad de bytes
   * @exception IOException IOException
   */
  public int available() throws IOException {
    int avail = count - pos - 2 + in.available();
    return (avail < 0) ? 0 : avail;
  }

  /**
   * Cierra el flujo.
   * @exception IOException IOException
   */
  public void close() throws IOException {
    if (eof) {
      return;
    }
    // read until hit the end of file or part delimiter
    while (read(buf, 0, buf.length) != -1) ;
  }

  private void fill() throws IOException {
    // assert eof == false;
    // assert count - pos <= 2 (the number of bytes that are unprocessed)
    if (eof)
      return;

    // if there is still something unprocessed: arraycopy the unprocessed bytes
    // to the beggining of buffer to not overwrite them!
    if (count > 0) {
      if (count - pos != 2) // 2 for the CRLF stripped off last time
      {
        throw new IllegalStateException(this.getClass().getName()
            + ".fill(): Estado ilegal de buffer");
      }
      System.arraycopy(buf, pos, buf, 0, count - pos);
      count -= pos;
      pos = 0;
    }

    // reads and store data in buffer
    int next = 0;

	int lengthBoundary=boundary.length();
	int limit=buf.length-lengthBoundary-2;// 2 length of newLine \r\n
    while (count < limit) {  
      next = ((ServletInputStream) in).readLine(buf, count, buf.length - count);

      // no line to read?
      if (next == -1) { 
        throw new IOException(this.getClass().getName()
            + ".fill(): Fin no esperado de Part (multi-part). "
            + "No se ha encontrado la cadena delimitadora (boundary)");
      }

      // check for boundary
      if (next >= lengthBoundary) {
        this.eof = true;
        for (int i=0; i < lengthBoundary; i++) {
          if (boundary.charAt(i) != buf[count+i]) {
            eof = false;
            break;
          }
        }
        if (eof) {
          return;
        }
      }
      count += next;
    }
  }
}
