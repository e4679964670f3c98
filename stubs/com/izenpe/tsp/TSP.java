/*
 * Replacement for Izenpe's com.izenpe.tsp.TSP (not served by any registry), with the member
 * SignatureMarshaller calls. BouncyCastle parses the RFC 3161 time-stamp token (DER CMS).
 */
package com.izenpe.tsp;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TSP {
	/**
	 * Writes the token's message imprint digest (binary), its hash algorithm OID, genTime and serial.
	 *
	 * @return 0 when the token was read, 1 otherwise
	 */
	public int parseTSP(byte[] token, ByteArrayOutputStream imprintDigest, ByteArrayOutputStream hashAlgorithm,
			ByteArrayOutputStream genTime, ByteArrayOutputStream serial) {
		try {
			TimeStampTokenInfo info = new TimeStampToken(new CMSSignedData(token)).getTimeStampInfo();
			byte[] digest = info.getMessageImprintDigest();
			imprintDigest.write(digest, 0, digest.length);
			byte[] alg = info.getMessageImprintAlgOID().getId().getBytes();
			hashAlgorithm.write(alg, 0, alg.length);
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
			f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			byte[] time = f.format(info.getGenTime()).getBytes();
			genTime.write(time, 0, time.length);
			byte[] sn = info.getSerialNumber().toString().getBytes();
			serial.write(sn, 0, sn.length);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
}
