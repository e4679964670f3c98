/*
 * Builds a complete signature with BouncyCastle and checks the XML that SignatureMarshaller.toXML
 * writes for it. A fresh CA signs the signer and TSA certificates. The test then makes a CMS
 * signature over fixed random content, a timestamp token over the content's SHA-1, and two OCSP
 * responses: one good and one revoked. The assertions cover the content hash, certificate and OCSP
 * details, and the stamp fields. A second call with a tryLater OCSP response and no stamp checks
 * the negative cases. All dates come from the single AHORA instant, so the certificates, responses
 * and stamp agree with each other.
 */
package p01.exe.ejie.digitalsignature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.Test;

/**
 * XML de una firma hecha para la prueba con BouncyCastle: contenido, cadena de certificados,
 * respuestas OCSP (una buena y otra revocada) y sello de tiempo RFC 3161.
 */
public class SignatureMarshallerTest {
	/**
	 * A fixed instant shared by the certificate validity, the OCSP production time and the stamp
	 * generation time, so the dates asserted in the XML do not depend on the clock.
	 */
	private static final Date AHORA = new Date(1797500000000L);

	/**
	 * Fresh 2048-bit RSA key pair on each call; keys and signatures therefore differ between runs,
	 * while the content and its hash do not.
	 */
	private static KeyPair claves() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * Issues an X.509 v3 certificate for dn with the public key of propio, signed with firma under
	 * the issuer name emisor and the given serial.
	 */
	private static X509Certificate certificado(String dn, KeyPair propio, String emisor, PrivateKey firma, long serie, boolean tsa) throws Exception {
		// Validity runs from one day (86400000 ms) before AHORA to 365 days after it, so every
		// certificate is in force at the instant the responses and stamp use.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(emisor), BigInteger.valueOf(serie),
				new Date(AHORA.getTime() - 86400000L), new Date(AHORA.getTime() + 86400000L * 365), new X500Name(dn), propio.getPublic());
		// The timestamping extended key usage is marked critical, since TimeStampTokenGenerator
		// rejects a signer certificate without it.
		if (tsa) b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(firma)));
	}

	/**
	 * Builds an OCSP response signed by the issuer's keys, reporting the given status for cert.
	 * The response is returned DER-encoded in a byte stream, the form the marshaller receives in
	 * its OCSP list.
	 */
	private static ByteArrayOutputStream ocsp(X509Certificate cert, X509Certificate emisor, KeyPair clavesEmisor, CertificateStatus estado) throws Exception {
		// CertificateID hashes the issuer name and key with SHA-1, so the same calculator serves
		// both the response entry and the later issuer-hash check.
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(clavesEmisor.getPublic(), sha1);
		b.addResponse(new CertificateID(sha1, new JcaX509CertificateHolder(emisor), cert.getSerialNumber()), estado);
		// The response is wrapped as SUCCESSFUL, with no certificates attached and AHORA as its
		// production time.
		OCSPResp resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(clavesEmisor.getPrivate()), new X509CertificateHolder[0], AHORA));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(resp.getEncoded());
		return out;
	}

	@Test
	public void xmlDeUnaFirmaConOcspYSello() throws Exception {
		// Seed 5 gives the same 300 bytes on every run, so the SHA-1 and the content hash asserted
		// later stay stable.
		byte[] contenido = new byte[300];
		new Random(5).nextBytes(contenido);
		KeyPair ca = claves(), firmante = claves(), tsa = claves();
		// The CA certificate is self-signed: the same DN appears as subject and issuer, it is
		// signed with its own private key, and its serial is 1.
		X509Certificate certCa = certificado("CN=CA Prueba, O=Organización, C=ES", ca, "CN=CA Prueba, O=Organización, C=ES", ca.getPrivate(), 1, false);
		X509Certificate certFirmante = certificado("CN=Ane Prueba, C=ES", firmante, "CN=CA Prueba, O=Organización, C=ES", ca.getPrivate(), 77, false);
		X509Certificate certTsa = certificado("CN=TSA Prueba, C=ES", tsa, "CN=CA Prueba, O=Organización, C=ES", ca.getPrivate(), 88, true);

		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		cms.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", firmante.getPrivate(), certFirmante));
		cms.addCertificates(new JcaCertStore(Arrays.asList(certFirmante, certCa)));
		// Passing true encapsulates the content inside the CMS structure; the result is Base64
		// DER.
		String pkcs7 = Base64.getEncoder().encodeToString(cms.generate(new CMSProcessableByteArray(contenido), true).getEncoded());

		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(contenido);
		TimeStampTokenGenerator tsg = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsa.getPrivate(), certTsa),
				new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), new ASN1ObjectIdentifier("1.2.3.4"));
		// The token covers the SHA-1 of the content, with serial 4242 and generation time AHORA,
		// both of which the XML must repeat.
		byte[] sello = tsg.generate(new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA1, sha1), BigInteger.valueOf(4242), AHORA).getEncoded();

		List certs = Arrays.asList(certFirmante, certCa);
		// The first response reports the signer's certificate as good. The second reports the CA
		// certificate, with itself as issuer, as revoked at a time just before AHORA.
		List ocsps = Arrays.asList(ocsp(certFirmante, certCa, ca, CertificateStatus.GOOD),
				ocsp(certCa, certCa, ca, new RevokedStatus(new Date(1797400000000L), 1)));
		// The token bytes go in as an ISO-8859-1 string, which maps each byte to one char and back
		// without loss. The list 0, 1 sits beside the two certificates, and the XML must then show
		// an error entry with code 1.
		String xml = new SignatureMarshaller().toXML(pkcs7, Base64.getEncoder().encodeToString(contenido), certs,
				Arrays.asList(0, 1), ocsps, new String(sello, StandardCharsets.ISO_8859_1));

		StringBuilder hex = new StringBuilder();
		// Lowercase two-digit hex per byte; masking with 0xff keeps negative bytes from widening,
		// so byte -1 becomes ff.
		for (byte b : sha1) hex.append(String.format("%02x", b & 0xff));
		assertTrue(xml, xml.startsWith("<signature contentHash='" + hex + "'>"));
		// The subject DN must appear with its components in the reverse order of the name given to
		// certificado.
		assertTrue(xml.contains("<subjectDN>C=ES, CN=Ane Prueba</subjectDN>") && xml.contains("serialNumber='77'"));
		assertTrue(xml.contains("<error code='1'><text>Certificado revocado</text></error>"));
		assertTrue(xml.contains("<ocspResponse certGood='true'>") && xml.contains("<ocspResponse certGood='false'>"));
		assertTrue(xml.contains("<revocationTime>20261216"));
		assertTrue(xml.contains("<certSN>77</certSN>") && xml.contains("<hashAlgorithm>1.3.14.3.2.26</hashAlgorithm>"));
		DigestCalculator dc = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		// Only the issuer certificate feeds the issuer name hash, so serial ONE here gives the
		// same hash the responses carry.
		CertificateID id = new CertificateID(dc, new JcaX509CertificateHolder(certCa), BigInteger.ONE);
		assertTrue(xml.contains("<certAuthDNHash>" + Base64.getEncoder().encodeToString(id.getIssuerNameHash()) + "</certAuthDNHash>"));
		assertTrue(xml.contains("<tstResponse tstGood='true'>") && xml.contains("<dataHash>" + Base64.getEncoder().encodeToString(sha1) + "</dataHash>"));
		assertTrue(xml.contains("<snTSP>4242</snTSP>") && xml.contains("<stampingDate>20261217"));
		// The returned XML must equal, byte for byte, the current content of SignatureResult.xml
		// in that directory.
		assertEquals(xml, new String(Files.readAllBytes(Paths.get("/datos/p01/SignatureResult.xml"))));

		// Una respuesta OCSP que no es correcta (tryLater) no da el certificado por bueno
		ByteArrayOutputStream tryLater = new ByteArrayOutputStream();
		// A TRY_LATER response has no body, hence null.
		tryLater.write(new OCSPRespBuilder().build(OCSPRespBuilder.TRY_LATER, null).getEncoded());
		// No stamp is passed this time, so the XML must have no tstResponse element. The 0, 0 list
		// must give a code-0 error text.
		String sinSello = new SignatureMarshaller().toXML(pkcs7, Base64.getEncoder().encodeToString(contenido), certs, Arrays.asList(0, 0),
				Arrays.asList(ocsps.get(0), tryLater), null);
		assertFalse(sinSello.contains("tstResponse"));
		assertTrue(sinSello, sinSello.contains("<ocspResponse certGood='false'>"));
		assertTrue(sinSello.contains("<error code='0'><text>Certificado correcto</text></error>"));
	}

	@Test
	public void octetString() {
		// Each byte becomes two uppercase hex digits after a prefix with the byte count: 1, 0xab
		// and 0x7f give 01AB7F.
		assertEquals("OCTET STRING (3 bytes): 01AB7F", new SignatureMarshaller().getOctectStringValue(new byte[] { 1, (byte) 0xab, 0x7f }));
	}
}
