/*
 * Replacement for IAIK's iaik.asn1.OCTET_STRING (not served by any registry), with the members
 * SignatureMarshaller calls: an ASN.1 octet string printed as text.
 */
package iaik.asn1;

public class OCTET_STRING {
	private final byte[] value;

	public OCTET_STRING(byte[] value) {
		this.value = value;
	}

	/** "OCTET STRING" and the bytes in hexadecimal, with their count when detailed. */
	public String toString(boolean detailed) {
		StringBuffer sb = new StringBuffer("OCTET STRING");
		if (detailed) sb.append(" (").append(value.length).append(" bytes)");
		sb.append(": ");
		for (byte b : value) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}
}
