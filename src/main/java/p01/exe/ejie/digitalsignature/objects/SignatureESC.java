package p01.exe.ejie.digitalsignature.objects;

import java.io.File;
import java.util.List;

import p01.exe.ejie.mapping.xo.XOMarshaller;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

/**
 * Objeto firma digital ESC
 */

public class SignatureESC
{
    /** Estructura PKCS7 de la firma de contentido */
    public String pkcs7 = null;
    /** Contenido firmado */
    public String signedContent;
    /** Resumen del contenido */
    public String signedContentHash;

    /** Lista de certificados del firmante (o firmantes) */
    public List signerCerts;
    /** Datos de la respuesta TST del firmante */
    public TSTResponse tstResponse;

    public SignatureESC()
    {
    }

    public String toXML() throws XOMarshallerException
    {
        XOMarshaller marshaller;
        String xml;
        marshaller = new XOMarshaller(
            new File("/aplic/p01/html/datos/SignatureClassMap.xml"));
        xml = marshaller.marshall(this);
        return xml;
    }

}
