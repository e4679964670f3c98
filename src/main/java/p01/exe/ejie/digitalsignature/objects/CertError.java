/*
 * Holds a certificate's numeric error code together with its message text.
 */
package p01.exe.ejie.digitalsignature.objects;

/**
 * Respuesta de error de firmado
 */

public class CertError {
  public int errorCode;
  public String error;

   public CertError() {
   }

   public CertError(int erCode, String ertxt){
     errorCode=erCode;
     error=ertxt;
   }

}
