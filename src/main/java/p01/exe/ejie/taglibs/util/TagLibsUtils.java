/*
 * Strips at most one leading and one trailing quote, single or double, then passes the rest to
 * StringUtils.replaceString; for example, 'ab" becomes ab. Null text throws NullPointerException.
 */
package p01.exe.ejie.taglibs.util;

import p01.exe.ejie.util.StringUtils;

public class TagLibsUtils
{
	public static String fixQuotations(String text)
	{
		String result = text;
		
		if ((result.startsWith("\'")) || 
			(result.startsWith("\"")))
		{
			result = result.substring(1); 
		}
		if ((result.endsWith("\'")) || 
			(result.endsWith("\"")))
		{
			result = result.substring(0,result.length() - 1); 
		}
		
		result = StringUtils.replaceString(result,"\"", "'");
		
		return result;
	}

}
