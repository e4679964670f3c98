package p01.exe.ejie.digitalsignature.objects;

import java.io.File;

import p01.exe.ejie.mapping.xo.XOMarshaller;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

/**
 * Respuesta de verificación de certificado en OCSP
 */

public class OCSPResponse
{
    /** Algoritmo usado en el resumen */
    public String hashAlgorithm;
    /** Hash de DN Autor único */
    public String certAuthDNHash;
    /** Hash clave pública autor */
    public String certAuthPublicKeyHash;
    /** Numero de serie del certificado */
    public String certSN;
    /** Fecha de respuesta */
    public String responseDate;
    public String revocationTime;
    /** ¿Certificado OK? */
    public boolean certGood;


    public OCSPResponse()
     {}

    public String toXML() throws XOMarshallerException
    {
        XOMarshaller marshaller;
        String xml;
        marshaller = new XOMarshaller(
            new File("/aplic/p01/html/datos/SignatureClassMap.xml"));
        xml =  marshaller.marshall (this);
        return xml;
    }

    public String pkcs7;
}
