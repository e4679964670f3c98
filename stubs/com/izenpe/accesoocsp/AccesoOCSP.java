/*
 * Replacement for Izenpe's com.izenpe.accesoocsp.AccesoOCSP (not served by any registry), with the
 * member SignatureMarshaller calls. BouncyCastle parses the DER OCSP response (RFC 6960).
 */
package com.izenpe.accesoocsp;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;

public class AccesoOCSP {
	/**
	 * Writes the first answer's hash algorithm OID, issuer name and key hashes (binary), serial
	 * number, the response's producedAt and, for a revoked certificate, its revocation time.
	 *
	 * @return 0 good, 1 revoked, 2 unknown, 3 not a successful or readable OCSP response
	 */
	public int parseResponseOCSP(byte[] der, ByteArrayOutputStream hashAlgorithm, ByteArrayOutputStream issuerNameHash,
			ByteArrayOutputStream issuerKeyHash, ByteArrayOutputStream serial, ByteArrayOutputStream producedAt,
			ByteArrayOutputStream revocationTime) {
		try {
			OCSPResp resp = new OCSPResp(der);
			if (resp.getStatus() != OCSPResp.SUCCESSFUL) return 3;
			BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
			SingleResp single = basic.getResponses()[0];
			CertificateID id = single.getCertID();
			write(hashAlgorithm, id.getHashAlgOID().getId().getBytes());
			write(issuerNameHash, id.getIssuerNameHash());
			write(issuerKeyHash, id.getIssuerKeyHash());
			write(serial, id.getSerialNumber().toString().getBytes());
			write(producedAt, fecha(basic.getProducedAt()));
			Object status = single.getCertStatus();
			if (status == null) return 0;
			if (status instanceof RevokedStatus) {
				write(revocationTime, fecha(((RevokedStatus) status).getRevocationTime()));
				return 1;
			}
			return 2;
		} catch (Exception e) {
			return 3;
		}
	}

	static byte[] fecha(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.format(date).getBytes();
	}

	static void write(ByteArrayOutputStream out, byte[] data) {
		out.write(data, 0, data.length);
	}
}
