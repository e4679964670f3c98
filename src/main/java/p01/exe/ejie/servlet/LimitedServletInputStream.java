/*
 * Caps reads from a wrapped ServletInputStream at totalExpected bytes, counted in totalRead across
 * all three read methods; once the cap is reached each read returns -1 without touching the
 * wrapped stream.
 */
package p01.exe.ejie.servlet;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * A specialized stream that limits reading to an initial set of bytes from
 * a stream.
 */
public class LimitedServletInputStream extends ServletInputStream {
    private ServletInputStream in;
    private int totalExpected;
    private int totalRead = 0;

    public LimitedServletInputStream(ServletInputStream in, int totalExpected) {
        this.in = in;
        this.totalExpected = totalExpected;
    }
    
    public int readLine(byte b[], int off, int len) throws IOException {
      int left = totalExpected - totalRead;
      if (left <= 0) {
        return -1;
      }
      
      // The request is clamped to the bytes left, so with totalExpected 100, totalRead 90 and len
      // 50 only 10 are asked for.
      int result = in.readLine(b, off, Math.min(left, len));
      
        if (result > 0) {
          totalRead += result;
        }
        return result;
    }
    
    public int read() throws IOException {
        if (totalRead >= totalExpected) {
            return -1;
        }
      
        int result = in.read();
      
        // Only bytes actually read are counted, so end of input does not use up the cap.
        if (result != -1) {
            totalRead++;
        }
        return result;
    }

  public int read(byte[] b, int off, int len) throws IOException {
    int left = totalExpected - totalRead;
    if (left <= 0) {
      return -1;  
    }

    int result = in.read(b, off, Math.min(left, len));
      
      if (result > 0) {
        totalRead += result;
      }
      return result;
  }
}
