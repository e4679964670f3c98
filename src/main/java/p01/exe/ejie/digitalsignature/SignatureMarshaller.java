/*
 * Builds the XML result of a signature check. toXML hands the PKCS#7 string, the signed content,
 * an optional time-stamp token and parallel lists of certificates, error codes and OCSP responses
 * to _parseData. _parseData fills a SignatureESC, which toXML then marshals, prints and writes to
 * a file. Binary values pass between the helpers as Strings with one char per byte in ISO-8859-1,
 * and the hashes put into the output are re-encoded with _encodeToBase64. One AccesoOCSP and one
 * TSP instance live with each marshaller, and every OCSP and time-stamp parse it makes reuses
 * them.
 */
package p01.exe.ejie.digitalsignature;

import com.izenpe.AlgoritmosHash;
import com.izenpe.accesoocsp.AccesoOCSP;
import com.izenpe.miscelanea.Miscelanea;
import com.izenpe.tsp.TSP;

import iaik.asn1.OCTET_STRING;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import p01.exe.ejie.digitalsignature.objects.CertError;
import p01.exe.ejie.digitalsignature.objects.OCSPResponse;
import p01.exe.ejie.digitalsignature.objects.SignatureESC;
import p01.exe.ejie.digitalsignature.objects.SignerCert;
import p01.exe.ejie.digitalsignature.objects.TSTResponse;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

/**
 * Clase que contiene las utilidades necesarias
 * para generar la estructura de clases para la
 * representación de una firma digital
 **/

public class SignatureMarshaller
{

    /** Los datos binarios viajan en Strings de un caracter por byte */
    private static final Charset BINARIO = StandardCharsets.ISO_8859_1;

   // Clases de acceso a OCSP y TSP
    AccesoOCSP accesoOCSP =new AccesoOCSP();
    /**
     * Both parsers are created with the marshaller and reused by each _getOCSPResponse and
     * _getTSTResponse call it makes.
     */
    TSP accesoTSP =  new TSP();

    /** Construir el XML de salida añadiendo la firma y otros datos requeridos
     y devolver el XML resultante */
    public String toXML(String pkcs7, String content, List certs,
                        List errorCodes, List ocspData, String tspData)
        throws XOMarshallerException
    {
        SignatureESC data = null;

        // Parsear datos
        data = _parseData(pkcs7, content, certs, errorCodes, ocspData, tspData);

        //Parsear el objeto leido a xml
        String xml = data.toXML();
        // The XML is printed to standard output and then written to a file by report. A failed
        // write is only printed there, so the XML is still returned.
        System.out.println(xml);
        report(xml);
        return xml;
    }

    /** Generar la estructura de clases a partir del XML */
    public SignatureESC parseXML(String xml){
        return null;
    }

    /** Genera la estructura de clases necesaria */
    private SignatureESC _parseData(String pkcs7, String signedContent,
      List certs, List errorCodes, List ocspData, String tspData)
    {
        System.out.println("===================================================================================");
        System.out.println("_parseData \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
        System.out.println("====================================================================================");
        // Inicializar objeto con los datos de la firma
        SignatureESC obj = new SignatureESC();
        // The PKCS#7 string is stored as received and is not parsed here.
        obj.pkcs7 = pkcs7;

        // Asignar SignatureContentESC
        String content = _decodeToBin(signedContent);
        // The hash is taken over the output of _decodeToBin. _getHashedContent turns that String
        // back into bytes with ISO-8859-1, which gives back exactly the bytes _decodeToBin
        // produced.
        String hash = _getHashedContent(content);
        obj.signedContent = content;
        obj.signedContentHash = hash;

        // Parsear datos de TST si los hubiere
        obj.tstResponse = (tspData == null) ? null : _getTSTResponse(tspData);

        // Construir lista de certificados
        ArrayList signerCertList = new ArrayList();

        // Si no hay certificados devolver objeto sin SignerCert
        if (certs == null || errorCodes == null || ocspData == null)
            return obj;

        // This point is reached only when certs, errorCodes and ocspData are all non-null. The
        // loop reads index i of each list, so errorCodes and ocspData need at least certs.size()
        // entries holding Integer and ByteArrayOutputStream values, or a get or a cast throws. An
        // empty certs list yields an empty signerCerts list.
        int i=0;
        // One library Error object turns each numeric code into its text through getError.
        com.izenpe.Error err= new com.izenpe.Error();
        System.out.println("Crear AccesoOCSP");
        for(i=0; i<certs.size(); i++)
        {
            SignerCert signerCert = new SignerCert();
            signerCert.setCertificate((X509Certificate)certs.get(i));
            // Each certificate gets its own OCSP parse, taken from the response at the same index.
            signerCert.ocspResponse=_getOCSPResponse((ByteArrayOutputStream)ocspData.get(i));
            int errorCode =((Integer) errorCodes.get(i)).intValue();
            signerCert.error=new CertError(((Integer) errorCodes.get(i)).intValue(),
            err.getError(errorCode));

            // Añadir datos del certificado a la lista
            signerCertList.add(signerCert);
        }
        // signerCerts is set only here; the early return leaves it null.
        obj.signerCerts = signerCertList;
        return obj;
    }

    /** Calcular hash del contenido */
    private String _getHashedContent(String content)
    {
        Miscelanea miscelanea = new Miscelanea();
        ByteArrayOutputStream bhash= new ByteArrayOutputStream();
        AlgoritmosHash hash =  new AlgoritmosHash() ;
        // The algorithm name is set on AlgoritmosHash and read back through getAlgorithm for
        // newHash, which writes the digest of the ISO-8859-1 bytes into bhash.
        hash.setAlgorithm("SHA");
        miscelanea.newHash(hash.getAlgorithm(),content.getBytes(BINARIO),bhash);
        // The digest bytes are returned decoded with the platform default charset.
        return bhash.toString();
    }

    /** Generar objeto OCSPResponse obteniendo los datos necesarios de la
        estructura OCSP recibida */
    private OCSPResponse _getOCSPResponse(ByteArrayOutputStream ocspData)
    {
        // Construir objeto OCSPResponse a devolver
        OCSPResponse r = new OCSPResponse();
        // Each buffer receives one field from parseResponseOCSP, and retVal receives its status
        // code.
        ByteArrayOutputStream bhashAlgorithm= new ByteArrayOutputStream();
        ByteArrayOutputStream bcertAuthDNHash= new ByteArrayOutputStream();
        ByteArrayOutputStream bcertAuthPublicKey = new ByteArrayOutputStream();
        ByteArrayOutputStream bcertSN = new ByteArrayOutputStream();
        ByteArrayOutputStream brespDate = new ByteArrayOutputStream();
        ByteArrayOutputStream brevTime = new ByteArrayOutputStream();

        byte[] data=ocspData.toByteArray();
        int retVal= accesoOCSP.parseResponseOCSP(data,
            bhashAlgorithm,bcertAuthDNHash,
            bcertAuthPublicKey,bcertSN,brespDate,brevTime);

        r.hashAlgorithm = bhashAlgorithm.toString();
        // The two authority hashes are read as ISO-8859-1 so each byte becomes one char before
        // base64 encoding. The other fields are read as text with the default charset.
        r.certAuthDNHash =_encodeToBase64(bcertAuthDNHash.toString(BINARIO));
        r.certAuthPublicKeyHash =_encodeToBase64(bcertAuthPublicKey.toString(BINARIO));
        r.certSN = bcertSN.toString();
        r.responseDate = brespDate.toString();
        r.revocationTime = brevTime.toString();
        System.out.println("\t>>>>Resultado del parseo de la respuesta OCSP: " + retVal);
        // Any positive status marks the certificate as not good, while zero or a negative value
        // marks it good. For example, retVal 0 gives certGood true and retVal 2 gives false.
        if (retVal > 0)
            r.certGood = false;
        else
            r.certGood = true;
        return r;
    }

    /** Generar objeto TSTResponse obteniendo los datos necesarios
        de la estructura TST recibida */
    private TSTResponse _getTSTResponse(String tspData)
    {
        TSTResponse r = new TSTResponse();
        ByteArrayOutputStream bdataHash= new ByteArrayOutputStream();
        ByteArrayOutputStream bhashAlgorithm= new ByteArrayOutputStream();
        ByteArrayOutputStream bstampingDate= new ByteArrayOutputStream();
        ByteArrayOutputStream bsnTSP= new ByteArrayOutputStream();
        // tspData must hold one char per byte, since ISO-8859-1 maps each char back to a single
        // byte. A char above U+00FF becomes '?'.
        int retVal=accesoTSP.parseTSP(tspData.getBytes(BINARIO),bdataHash,bhashAlgorithm,bstampingDate,bsnTSP);
        // The data hash is re-encoded to base64 the same way as the OCSP authority hashes.
        r.dataHash=_encodeToBase64(bdataHash.toString(BINARIO));
        r.hashAlgorithm=bhashAlgorithm.toString();
        r.stampingDate=bstampingDate.toString();
        r.snTSP=bsnTSP.toString();
        // Printing the XML is only diagnostic. A marshalling failure is printed, and the response
        // is still returned.
        try {
            System.out.println(r.toXML());
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("\t>>>>Resultado del parseo de la respuesta TSP: " + retVal);
        // The same rule applies as for OCSP: a positive status gives false, and zero or less gives
        // true.
        if (retVal > 0)
            r.tstGood = false;
        else
            r.tstGood = true;
        return r;
    }

    /** Decodificar base64 */
    private String _decodeToBin(String data)
    {
        Miscelanea miscelanea = new Miscelanea();
        ByteArrayOutputStream content= new ByteArrayOutputStream();
        miscelanea.base64Bin(data,content);
        // ISO-8859-1 keeps every byte value from 0 to 255 as one char. For example, byte 0xE9
        // becomes U+00E9 and converts back to 0xE9.
        return content.toString(BINARIO);
    }

    /** Codificar en base64 */
    private String _encodeToBase64(String data)
    {
        Miscelanea miscelanea = new Miscelanea();
        ByteArrayOutputStream content= new ByteArrayOutputStream();
        // The String is turned back into its original bytes with ISO-8859-1 before encoding, which
        // reverses the conversion in _decodeToBin.
        miscelanea.binBase64(data.getBytes(BINARIO),content);
        return content.toString();
    }

    /**
     * Writes s to a fixed path, replacing any existing file, with bytes in the platform default
     * charset. Any exception is printed and swallowed, so the caller is not told of a failure.
     */
    public void report(String s){
    try
    {
        ByteArrayInputStream bin = new ByteArrayInputStream(s.getBytes());
        FileOutputStream fout = new FileOutputStream("/datos/p01/SignatureResult.xml");
        int c;
        // Copies one byte at a time until read returns -1 at the end of the input.
        while((c = bin.read()) != -1)
        {
            fout.write(c);
        }
        fout.close();
    }
    catch (Exception ioe)
    {
        System.out.println(ioe);
        ioe.printStackTrace();
    }
}

    public String getOctectStringValue( byte[] octetStringData ) {

        System.out.println("=================================================================");
        System.out.println("\t\tgetOctectStringValue\t\t\t \t\t\t    \t\t")     ;
        System.out.println("=================================================================");

        // Wraps the raw bytes in an IAIK OCTET_STRING and returns the text produced by its
        // toString(true).
        OCTET_STRING octetString =  new OCTET_STRING( octetStringData );

        return  octetString.toString(true);
    }

}
