/*
 * Replacement for Izenpe's com.izenpe.miscelanea.Miscelanea (not served by any registry), with the
 * members SignatureMarshaller calls: a hash (written as hexadecimal text) and Base64 both ways.
 * The JDK does the work.
 */
package com.izenpe.miscelanea;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Miscelanea {
	/** Writes the hexadecimal digest of data with the algorithm ("SHA" is SHA-1); 0 if it went well. */
	public int newHash(String algorithm, byte[] data, ByteArrayOutputStream out) {
		try {
			for (byte b : MessageDigest.getInstance(algorithm).digest(data))
				out.write(String.format("%02x", b & 0xff).getBytes(), 0, 2);
			return 0;
		} catch (NoSuchAlgorithmException e) {
			return 1;
		}
	}

	/** Decodes Base64 text into out. */
	public int base64Bin(String base64, ByteArrayOutputStream out) {
		byte[] bin = Base64.getMimeDecoder().decode(base64);
		out.write(bin, 0, bin.length);
		return 0;
	}

	/** Encodes data as Base64 text into out. */
	public int binBase64(byte[] data, ByteArrayOutputStream out) {
		byte[] text = Base64.getEncoder().encode(data);
		out.write(text, 0, text.length);
		return 0;
	}
}
