package p01.exe.ejie.digitalsignature.objects;

import java.io.File;
import java.security.cert.X509Certificate;

import p01.exe.ejie.mapping.xo.XOMarshaller;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

/**
 * Datos mínimos certificado firmante
 */

public class SignerCert
{
    private X509Certificate certificate;
    /** Identificador del tipo de certificado */
    public String oid;
    /**Versión del certificado*/
    public String version ;
    /** ID del algoritmo de hash que usa (ejemplo: 2.16.840.... */
    public String hashAlgorithmOID;
    /** Nombre del algoritmo que usa (ejemplo:MD5, SHA)*/
    public String hashAlgorithmName;
    /** Entidad emisora del certificado según se especifica en	el certificado*/
    public String issuerDN;
    /** OID de la entidad emisora del certificado*/
    public String issuerOID;
    /** Número de serie del certificado*/
    public String serialNumber;
     /** atributos sujeto: OCContentInfo.CN=Digital sign,
OU=PKIACCV, O=Organización, C=ES*/
    public String subjectDN;

    /** Respuesta OCSP */
    public OCSPResponse ocspResponse;

    /** Error */
    public CertError error;

    public SignerCert() {
    }

    public void setCertificate(X509Certificate data){
      version= String.valueOf(data.getVersion());
      hashAlgorithmOID=data.getSigAlgOID();
      hashAlgorithmName=data.getSigAlgName();
      issuerDN=data.getIssuerDN().toString();
      subjectDN=data.getSubjectDN().toString();
      serialNumber=data.getSerialNumber().toString();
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
