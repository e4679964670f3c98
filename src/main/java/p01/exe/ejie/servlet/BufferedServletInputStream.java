/*
 * Wraps another ServletInputStream with a 64 KiB buffer that is refilled from its start once every
 * buffered byte is consumed; readLine and both read methods draw from it through fill(), and
 * count-pos is the unread byte count they share.
 */
package p01.exe.ejie.servlet;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * A buffered version of ServletInputStream.
 * This class buffers its input, and also adds a readLine() method for convenience.
 *
 */
public class BufferedServletInputStream extends ServletInputStream {
	private ServletInputStream in;
	private byte buf[] = new byte[65536];
	private int count;
	private int pos;

	public BufferedServletInputStream (ServletInputStream in) {
		this.in = in;
	}

	/**
	 * Copies bytes up to and including the first '\n', stopping early when len bytes are copied or
	 * the input ends; returns -1 only if nothing can be read at entry.
	 */
	public int readLine (byte b[], int off, int len) throws IOException {
		int total = 0;
		if (len == 0) {
			return 0;
		}

		int avail = count-pos;
		if (avail <= 0) {
			fill();
			avail = count-pos;
			if (avail <= 0) {
				return -1;
			}
		}
		int copylen=Math.min(len, avail);
		int eol=findeol(buf, pos, copylen);
		if (eol != -1) {
			// findeol counts the newline itself, so with "ab\ncd" at pos and copylen 5, eol is 3
			// and "ab\n" is copied.
			copylen=eol;
		}
		System.arraycopy (buf, pos, b, off, copylen);
		pos+=copylen;
		total+=copylen;

		// A line longer than what is buffered continues after a refill.
		while ((total < len) && (eol == -1)) {
			fill();
			avail = count-pos;
			if (avail <= 0) {
				return total;
			}
			copylen=Math.min(len-total, avail);
			eol=findeol(buf, pos, copylen);
			if (eol != -1) {
				copylen=eol;
			}
			System.arraycopy (buf, pos, b, off+total, copylen);
			pos += copylen;
			total += copylen;
		}

		return total;
	}
	
	public int read() throws IOException {
		if (count <= pos) {
			fill();
			if (count <= pos) {
				return -1;
			}
		}
		return(buf[pos++]&0xff);
	}

	public int read (byte b[], int off, int len) throws IOException {
		int total = 0;
		while (total < len) {
			int avail = count-pos;
			if (avail <= 0) {
				fill();
				avail = count-pos;
				if (avail <= 0) {
					if (total > 0) {
						return total;
					}
					else {
						return -1;
					}
				}
			}

			int copylen=Math.min(len-total, avail);
			System.arraycopy (buf, pos, b, off+total, copylen);
			pos += copylen;
			total += copylen;
		}
		return total;
	}

	private void fill() throws IOException {
		// When the wrapped stream gives 0 or -1, pos and count stay equal, which callers take as
		// end of input.
		int numread=in.read(buf, 0, buf.length);
		if (numread > 0) {
			pos=0;
			count=numread;
		}
	}

	// Devuelve la longitud hasta el fin de linea incluido, o -1 si no lo hay
	private static int findeol (byte[] buf, int start, int len){
		int end=start+len;
		for (int i=start; i<end; i++){
			if (buf[i] == '\n') {
				return i-start+1;
			}
		}
		return -1;
	}
}
