package p01.exe.ejie.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase de utilidades sobre Strings.
 */
public class StringUtils
{
  /**
	 * Devuelve el String especificado, reemplazando una cadena de texto por otra.
	 * Reemplaza todas las apariciones del string 'aIDS' por el string 'aReplacementIDS'.
	 *
	 * @param source la cadena original, que se quiere reemplazar.
	 * @param aIDS la cadena de texto a reemplazar.
	 * @param aReplacementIDS la nueva cadena de texto a poner.
	 * 
	 * @return la cadena con los reemplazos efectuados.
	 */
  public static String replaceString(String source, String aIDS, String aReplacementIDS)
  {
    // Example: replaceString("a.b.c", ".", "-") gives "a-b-c", and a source with no match comes
    // back unchanged.
    StringBuffer result = new StringBuffer("");
    int startOfTag = 0;
    int columnOfTag = 0;
    int endOfIDS = 0;
    boolean leave;

    // Se localizan todos los posibles reemplazos. Para ello, se busca
    // 'aIDS' repetidas veces en 'source'; en 'result' se crea el texto formateado

    startOfTag = 0;

    do
    {
      // El inicio de la posible etiqueta es:
      columnOfTag = source.indexOf(aIDS, startOfTag);

      leave = false;
      
      // indexOf returns -1 once no match is left, which is below startOfTag, so the loop ends.
      if (columnOfTag >= startOfTag)
      {
        if (columnOfTag > startOfTag)
        {
          result.append(source.substring(startOfTag, columnOfTag));
        }

        // Ya hemos encontrado la cadena a cambiar, falta poner el reemplazo
      	result.append(aReplacementIDS);
      	
      	// El comienzo debe desplazarse hasta el final de la cadena que se acaba de encontrar.
      	startOfTag = columnOfTag + aIDS.length();
      	
      	// Para poder repetir el buble y seguir buscando.
      	leave = true;
      }
    }
    while (leave);

    // Copies the text after the last match; nothing is left to copy when the source ends with a
    // match.
    if (startOfTag < source.length())
    {
      result.append(source.substring(startOfTag));
    }
  	
    return result.toString();
  }
  
  /**
	 * Devuelve el String especificado, reemplazando las posibles variables van entre delimitadores
	 * especificados por sus valores correspondientes, si los hubiera en el mapa. 
	 *
	 * @param source el texto original, que se quiere reemplazar.
	 * @param aDelimiter el delimitador de las variables, ser&aacute; el mismo al inicio y fin de la misma.
	 * @param aMapValues el mapa con los valores a reemplazar.
	 * 
	 * @return el texto con los reemplazos efectuados.
	 */
  public static String replaceVariableValues(String source, String aDelimiter, Map aMapValues)
  {
    // The offsets below move by one character past each delimiter, so the delimiter is treated as
    // one character long.
    StringBuffer result = new StringBuffer("");
    int startOfTag = 0;
    int columnOfTag = -1;
    int endOfColumnOfTag = -1;
    String tempString = null;
    boolean leave;

    startOfTag = 0;

    do
    {
      // El inicio de la posible etiqueta es:
      columnOfTag = source.indexOf(aDelimiter, startOfTag);
      
      // When no opening delimiter is found, endOfColumnOfTag keeps -1 and the check below ends the
      // loop.
      if (columnOfTag >= 0)
        endOfColumnOfTag = source.indexOf(aDelimiter, columnOfTag+1);

      leave = false;
      
      if (endOfColumnOfTag > columnOfTag)
      {
        result.append(source.substring(startOfTag, columnOfTag));
        tempString = source.substring(columnOfTag+1, endOfColumnOfTag);
        
        // A name that is not in the map is written as the literal text "null", not left as it was.
        if (tempString.length() > 0)
        {
        	tempString = (String)aMapValues.get(tempString);
        	if (tempString == null)
        		result.append("null");
        	else
        		result.append(tempString);
        }
        else if (tempString.length() == 0)
        {
        	// An empty name such as "$$" is written back as two delimiters, so a doubled delimiter
        	// survives untouched.
        	result.append(aDelimiter+aDelimiter);
        }

      	// El comienzo debe desplazarse hasta el final de la cadena que se acaba de encontrar.
      	startOfTag = endOfColumnOfTag+1;
      	// Both resets are needed: without them, a stale end index from the previous pair would
      	// still beat a -1 start and the loop would run again.
      	columnOfTag = -1;
      	endOfColumnOfTag = -1;
      	
      	// Para poder repetir el buble y seguir buscando.
      	leave = true;
      }
      
    }
    while (leave);

    // An unpaired trailing delimiter and the text after it are copied unchanged here.
    if (startOfTag < source.length())
    {
      result.append(source.substring(startOfTag));
    }
  	
    return result.toString();
  }

  /**
	 * Retorna la cadena pasada con cada aparici&oacute;n de los caracteres indicados reemplazada por
	 * la cadena que ocupa la misma posici&oacute;n en el array de reemplazos.
	 *
	 * @param aText el texto original.
	 * @param aFilteredChars los caracteres a reemplazar.
	 * @param aReplacements las cadenas que reemplazan a cada caracter.
	 * 
	 * @return el texto con los reemplazos efectuados.
	 */
  public static String filterChars(String aText, char[] aFilteredChars, String[] aReplacements)
  {
    if (aText == null)
    {
      return null;
    }

    char buffer[] = new char[aText.length()];

    aText.getChars(0, aText.length(), buffer, 0);

    // The extra 50 characters leave room for replacements longer than one character.
    StringBuffer result = new StringBuffer(buffer.length+50);

    for (int i=0; i < buffer.length; i++)
    {
      boolean replaced = false;
      // There is no break, so a character listed twice gets both replacements; aReplacements must
      // be at least as long as aFilteredChars.
      for (int j=0; j < aFilteredChars.length; j++)
      {
        if (buffer[i] == aFilteredChars[j])
        {
          result.append(aReplacements[j]);
          replaced = true;
        }
      }
      if (replaced == false)
        result.append(buffer[i]);
    }

    return result.toString();
  }
  
  /**
	 * Retorna la cadena pasada con el primer caracter pasado a may&uacute;sculas.
	 *
	 * @param aText el texto original.
	 * 
	 * @return el texto ya transformado, o <code>null</code> si el texto pasado es <code>null</code>.
	 */
  public static String capitalizeFirstLetter(String aText)
  {
    if (aText == null)
      return null;

    if (aText.length() == 0)
      return aText;
    
    char buffer[] = new char[aText.length()];

    aText.getChars(0, aText.length(), buffer, 0);
    // Only the first char is changed; the rest of the text keeps its case.
    buffer[0] = Character.toUpperCase(buffer[0]);
    
    return new String(buffer);
  }
  
  /**
	 * Devuelve un string de un tama&ntilde;o exacto rellenado a la derecha con los caracteres pasados.
	 *
	 * @param aString el texto original.
	 * @param aChar el caracter para rellenar.
	 * @param aLength el tama&ntilde;o final.
	 * 
	 * @return el texto ya transformado.
	 */
  public static String rPadWithChar(String aString, char aChar, int aLength)
  {
    if (aString == null)
      return new String(getCharArray(aChar, aLength));

    // Longer strings are returned as they are, not cut, so the length is exact only when padding
    // happens.
    if (aString.length() >= aLength)
      return aString;
    
    // Example: rPadWithChar("ab", '*', 5) gives "ab***"; a null string gives "*****".
    char buffer[] = new char[aLength];
    int i = 0;
    for (i=0; i < aString.length(); i++)
      buffer[i] = aString.charAt(i);
    for (; i < aLength; i++)
      buffer[i] = aChar;
    
    return new String(buffer);
  }

  /**
	 * Devuelve un string de un tama&ntilde;o exacto rellenado a la izquierda con los caracteres pasados.
	 *
	 * @param aString el texto original.
	 * @param aChar el caracter para rellenar.
	 * @param aLength el tama&ntilde;o final.
	 * 
	 * @return el texto ya transformado.
	 */
  public static String lPadWithChar(String aString, char aChar, int aLength)
  {
    if (aString == null)
      return new String(getCharArray(aChar, aLength));

    if (aString.length() >= aLength)
      return aString;
    
    char buffer[] = new char[aLength];
    int i = 0;
    // Writes aLength minus the text length pad chars first, then the text; lPadWithChar("7", '0',
    // 3) gives "007".
    for (i=0; i < (aLength-aString.length()); i++) buffer[i] = aChar;
    for (int j=0; j < aString.length(); j++)
      buffer[i++] = aString.charAt(j);
    
    return new String(buffer);
  }
  
  /**
	 * Devuelve un array de <code>char</code> con el valor pasado repetido el n&uacute;mero
	 * de veces pedido.
	 * 
	 * @param aChar el caracter a repetir.
	 * @param aLength el n&uacute;mero de repeticiones.
	 * 
	 * @return el array de <code>char</code> creado.
	 */
  public static char[] getCharArray(char aChar, int aLength)
  {
    char result[] = new char[aLength];

    for (int i=0; i < aLength; i++)
      result[i] = aChar;

    return result;
  }
  
  /** Programa principal para hacer pruebas. */
  public static void main(String[] args)
  {
  	Map localMap = new HashMap();
  	localMap.put("a","-a-");
  	localMap.put("b","-b-");
  	localMap.put("c","-c-");
  	
  	String localKey = "$a$ El murcielago $$ hindu $a$ comia feliz $b$ cardillo y kiwi $b$";

  	System.out.println(localKey);
  	// Prints "-a- El murcielago $$ hindu -a- comia feliz -b- cardillo y kiwi -b-".
  	System.out.println(StringUtils.replaceVariableValues(localKey, "$", localMap));
  }
}
