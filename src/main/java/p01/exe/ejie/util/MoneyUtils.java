package p01.exe.ejie.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Clase para trabajar con un objeto monetario del sistema como
 * un long de "centeuros" (centimos de euro).
 * 
 * El valor "0,01 euros" es un centeuro.
 */

public class MoneyUtils {

	/**
	 * Devuelve el precio pasado como parametro en unidades muy pequeñas (centeuros).
	 * 
	 * @param price El precio (double) con el que se quiere trabajar.
	 * 
	 * @return El precio convertido a tipo long.
	 */
	public static long getCenteuros (double price) {
		
		long centeuros = -1;
		
		String strPrice = null;
		
		// format always yields exactly two decimals after a single comma, so removing the
		// separator multiplies by 100. 12.9234 becomes "12,92" and then 1292. Rounding is
		// DecimalFormat's default half-even.
		strPrice = format (price);
		
		
		/**
		 * Convertir en centeuros eliminando el separador decimal.
		 */
 
		//obtiene el indice del separador decimal
		int separatorCharIndex = strPrice.indexOf (',');
		
		// Kept as a fallback; format itself always emits a comma.
		if (separatorCharIndex == -1)
			//si no lo encuentra prueba puntuacion inglesa
			separatorCharIndex = strPrice.indexOf ('.');   
   
		if (separatorCharIndex != -1) {
			
			strPrice = new StringBuffer (strPrice.substring (0, separatorCharIndex))
				.append (strPrice.substring (separatorCharIndex + 1))
				.toString ();
		}
		
		// Negative amounts keep their sign: "-0,50" becomes "-050", which parses to -50.
		centeuros = Long.parseLong (strPrice);
				
		return centeuros;
	}    
    
	/**
	* Devuelve el precio pasado como parametro en unidades muy 
	* pequeñas (centeuros).
	* 
	* @param price El precio (String) con el que se quiere trabajar.
	* 
	* @return long El precio convertido a tipo long.
	*/
 
   public static long getCenteuros (String price) {
   	
   		// Turns a decimal comma into a dot so Double.parseDouble accepts it. Input with thousands
   		// separators such as "1.234,56" ends up with two dots and throws NumberFormatException.
   		if (price.indexOf (',') >= 0)
   			price = price.replace (',', '.');
   		
		return getCenteuros  (Double.parseDouble (price));
   }
   
   /**
	* Formatea el precio pasado como parametro a espaniol en formato String con el formato correcto de separacion por comas
	*/
   public static String format (double d) {
   	
   	// The casts below rely on the default-locale instance being a DecimalFormat.
   	NumberFormat nf = NumberFormat.getInstance ();
   		
   	// No grouping, so 1234.5 becomes "1234,50" and stays readable by Long.parseLong once the comma
   	// is removed.
   	nf.setGroupingUsed (false);

   	nf.setMaximumFractionDigits (2);
	nf.setMinimumFractionDigits (2);
	
	((DecimalFormat) nf).setDecimalSeparatorAlwaysShown (true);
	// Spanish symbols with a forced comma make the output independent of the default locale's
	// separators.
	DecimalFormatSymbols dfs = new DecimalFormatSymbols (new Locale("es", "ES"));
	dfs.setDecimalSeparator (',');
	((DecimalFormat) nf).setDecimalFormatSymbols (dfs);
	
	return nf.format (d);
   }
   
   /**
    * Formatea el precio pasado como parametro a espaniol en formato String con el formato correcto de separacion por comas
    */
   public static String format (long l) {
	   	
	   	return format (getDoubleFromCenteuros (l));
   }
   
   /**
	* Devuelve en su formato normal el precio pasado como parametro
	* en centeuros.
	* 
	* @param price El precio (long) con el que se quiere trabajar.
	* 
	* @return double El precio convertido a tipo double.
	*/
 
   public static double getDoubleFromCenteuros (long price) {
   	
   		// 1292 gives 12.92, 5 gives 0.05 and -50 gives -0.5.
   		return price / 100.0;
   }
 
   /**
	* Devuelve en su formato normal el precio pasado como parametro
	* en centeuros.
	* 
	* @param price El precio (String) con el que se quiere trabajar.
	* 
	* @return double El precio convertido a tipo double.
	*/
 
   public static double getDoubleFromCenteuros (String price) {
   	
   	return getDoubleFromCenteuros (Long.parseLong (price));
   }
   
   public static void main (String[] args) {
	   
	   	double dec = 12.92340D;
		String decStr =  "12,92340";
		long lo = 0L;
		
	   	//(de double a centeuros)
	   	lo = MoneyUtils.getCenteuros (dec);
	   	
	   	//(resultado: lo = 1292)
	   	System.out.println ("Centeuros: "+lo);
	   	
	   	//(de centeuros a double
	   	dec = MoneyUtils.getDoubleFromCenteuros (lo);
	   	
	   	//resultado: dec = 12.92
	   	System.out.println ("Double from Centeuros: "+dec);
	   	
	   	//(comprobacion del proceso mediante un segundo recorrido)
	   	lo = MoneyUtils.getCenteuros (Double.toString(dec));
	   	
	   	//resultado: lo = 1292 = 12.92
	   	System.out.println ("Centeuros from double: "+lo);
	   	
	   	System.out.println ("---------------------------");
	   	
	   	//(de string a centeuros)
	   	lo = getCenteuros (decStr);
	   	
		//resultado: 1292 
		System.out.println ("Centeuros from String: "+lo);
		
		//resultado: 12,92
		System.out.println ("Centeuros formated: "+format (lo));
   }
}
