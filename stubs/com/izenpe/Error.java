/*
 * Replacement for Izenpe's com.izenpe.Error (not served by any registry): the text of a
 * certificate check error code, as SignatureMarshaller asks for it. The texts are this stand-in's.
 */
package com.izenpe;

public class Error {
	private static final String[] TEXTOS = { "Certificado correcto", "Certificado revocado",
			"Estado del certificado desconocido", "Certificado caducado", "Firma del certificado incorrecta" };

	public String getError(int code) {
		return code >= 0 && code < TEXTOS.length ? TEXTOS[code] : "Error " + code;
	}
}
