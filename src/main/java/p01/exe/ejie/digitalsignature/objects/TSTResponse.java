package p01.exe.ejie.digitalsignature.objects;

import java.io.File;

import p01.exe.ejie.mapping.xo.XOMarshaller;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

/**
 * Respuesta del TST del firmante
 */
public class TSTResponse
{
  /** Hash de los datos del firmante */
  public String dataHash;
  /** Algoritmo de hash usado  */
  public String hashAlgorithm;
  /** Fecha de la firma  */
  public String stampingDate;
  /** Número de serie del TSP */
  public String snTSP;
  /* ¿TST OK? */
  public boolean tstGood;

  public String toXML() throws XOMarshallerException {
      XOMarshaller marshaller;
      String xml;
      marshaller = new XOMarshaller(new File(
          "/aplic/p01/html/datos/SignatureClassMap.xml"));
      xml =  marshaller.marshall (this);
      return xml;
 }

}
