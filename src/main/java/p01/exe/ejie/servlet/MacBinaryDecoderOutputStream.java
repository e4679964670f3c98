package p01.exe.ejie.servlet;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream filter that drops the 128-byte MacBinary header
 * and writes only the data fork of the file.
 */
public class MacBinaryDecoderOutputStream extends FilterOutputStream {
  
  private int bytesFiltered = 0;
  private int dataForkLength = 0;
  
  public MacBinaryDecoderOutputStream(OutputStream out) {
    super(out);
  }
  
  public void write(int b) throws IOException {
    
    // Read four bytes of data fork length, skip rest of first 128 bytes
    if (bytesFiltered <= 86 && bytesFiltered >= 83) {
      // Take the data fork length byte by byte
      int bitsToShift = (86 - bytesFiltered) * 8;
      dataForkLength |= (b & 0xff) << bitsToShift;
    }
    // Write only the data fork (skips the header and whatever follows the data fork)
    // to the output stream
    else if (bytesFiltered < 128 + dataForkLength && bytesFiltered >= 128){
      out.write(b);
    }
    bytesFiltered++;
  }
  
  public void write(byte b[]) throws IOException {
    this.write(b, 0, b.length);
  }
  
  public void write(byte b[], int off, int len) throws IOException {
    // if we've past the end of the data fork
    if (bytesFiltered >= 128 + dataForkLength) {
      bytesFiltered += len;
      return;
    }
    // if the whole chunk lies inside the data fork, write it at once
    else if (bytesFiltered >= 128
        && bytesFiltered + len <= 128 + dataForkLength) {
      out.write(b, off, len);
      bytesFiltered += len;
    }
    // else filter the chunk byte by byte
    else {
      for (int i = 0; i < len; i++) {
        this.write(b[off+i]);
      }
    }
  }
}
