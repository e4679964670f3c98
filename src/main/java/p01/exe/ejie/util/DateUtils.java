/*
 * Formats and parses dates with SimpleDateFormat patterns. A null or blank pattern becomes
 * dd/MM/yyyy, and a missing date becomes the current moment. reformatDateString chains the parse
 * and format methods to move a string from one pattern to another. getCurrentDateAsString reads
 * the weekday, day, month and year from the current Calendar and builds a long-form Spanish or
 * Basque phrase, using private switch tables keyed by Calendar's numbering for the words. A new
 * formatter is built on every call.
 */
package p01.exe.ejie.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Package: p01.exe.ejie.util <BR>
 * 
 * Nombre: DateUtils <BR>
 * Descripcion:	 <BR>
 * 			Clase de utilidades de fecha.
 */
public class DateUtils {
	
	//Idiomas del metodo getCurrentDateAsString()
	public static final int LANGUAGE_CASTELLANO = 0;
	public static final int LANGUAGE_EUSKERA = 1;
	
	/**
	 * Formatting uses the JVM default locale and time zone, so any month or day words in a pattern
	 * follow that locale.
	 */
	public static String getDateFormated (Date date, String pattern) {
		
		//Valores por defecto
		if (pattern==null || pattern.trim().length()==0)
			pattern = "dd/MM/yyyy";
		if (date==null)
			date = new Date ();
		
		SimpleDateFormat df = new SimpleDateFormat (pattern);
		
		return df.format (date);
	}
	
	public static Date getDateFromFormatedString (String dateString, String pattern) {
		
		//Valores por defecto
		if (pattern==null || pattern.trim().length()==0)
			pattern = "dd/MM/yyyy";
		if (dateString==null || dateString.trim ().length()==0)
			dateString = getDateFormated (new Date(), pattern);
		
		SimpleDateFormat df = new SimpleDateFormat (pattern);
		
		// Strict mode rejects out-of-range fields such as day 32 instead of rolling them into the
		// next month.
		df.setLenient (false);
		
		// The ParsePosition overload returns null instead of throwing when the text does not
		// match, so callers must allow for a null Date.
		return df.parse (dateString, new ParsePosition (0));
	}
	
	public static String reformatDateString (String dateString, String fromPattern, String toPattern) {

		//Valores por defecto
		if (fromPattern==null || fromPattern.trim().length()==0)
			fromPattern = "dd/MM/yyyy";
		if (toPattern==null || toPattern.trim().length()==0)
			toPattern = "dd/MM/yyyy";
		if (dateString==null || dateString.trim ().length()==0)
			dateString = getDateFormated (new Date(), toPattern);
		
		// If this parse yields null, getDateFormated below substitutes the current date, so
		// unparseable input comes back as today in toPattern.
		Date date = getDateFromFormatedString (dateString, fromPattern);
		
		return getDateFormated (date, toPattern);
	}
	
	public static String getTimeStamp () {
		
		// SSS adds milliseconds, so a time of 14:05:09.007 is appended as "[14:05:09:007]" after
		// the date.
		SimpleDateFormat df = new SimpleDateFormat ("dd/MM/yyyy [HH:mm:ss:SSS]");
		return df.format (new Date ());
	}
	
	/**
	 * Metodo que obtiene la fecha actual del sistema en formato String indicado (castellano o euskera).
	 * Ejemplo: "Lunes, 19 de Febrero de 2007", euskera "Astelehena, 2007-ko Otsailaren 19".
	 * @param language Integer indicando el lenguaje del String resultante en castellano o euskera.
	 * @return String con la fecha en el formato y lenguaje indicado.
	 */
	public String getCurrentDateAsString (final int language)
	{
		
		// A single Calendar snapshot supplies every field, so the parts all describe the same
		// instant.
		Calendar cal = Calendar.getInstance();
		
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// MONTH is zero-based (0 to 11), matching the name tables below, and the numeric default
		// case adds one.
		final int month = cal.get(Calendar.MONTH);
		final int year = cal.get(Calendar.YEAR);
		
		StringBuffer currentDate = new StringBuffer();
		
		// Spanish trace with DAY_OF_WEEK 2, day 5 and MONTH 1: "Lunes, 5 de Febrero de " followed
		// by the year. Basque puts the year first and suffixes the month, giving "Astelehena,
		// <year>-ko Otsailaren 5".
		switch (language)
		{
			case LANGUAGE_EUSKERA:
				currentDate.append(_getDayOfWeekName(dayOfWeek, LANGUAGE_EUSKERA))
					.append(", ")
					.append(year)
					.append("-ko ")
					.append(_getMonthName(month, LANGUAGE_EUSKERA))
					.append("ren ")
					.append(cal.get(Calendar.DAY_OF_MONTH));
				break;
			case LANGUAGE_CASTELLANO:
				currentDate.append(_getDayOfWeekName(dayOfWeek, LANGUAGE_CASTELLANO))
					.append(", ")
					.append(cal.get(Calendar.DAY_OF_MONTH))
					.append(" de ")
					.append(_getMonthName(month, LANGUAGE_CASTELLANO))
					.append(" de ")
					.append(year);
				break;
			// An unknown language code falls back to an unpadded numeric day/month/year string,
			// such as "5/2/" followed by the year.
			default:
				currentDate.append(day)
					.append("/")
					.append(month + 1)
					.append("/")
					.append(year);
				break;
		}
		
		return currentDate.toString();
	}
	
	private String _getDayOfWeekName (final int dayOfWeek, final int language) {
		
		String dow = "";
		
		switch (language)
		{
		case LANGUAGE_EUSKERA:
			dow = _getDayOfWeekInEuskera(dayOfWeek);
			break;
		case LANGUAGE_CASTELLANO:
			dow = _getDayOfWeekInCastellano(dayOfWeek);
			break;
		default:
			break;
		}
		
		return dow;
	}

	//Metodo que devuelve el nombre de un mes (de 0 a 11). Pueden usarse constantes del tipo Calendar.JANUARY, etc.
	private String _getMonthName (final int month, final int language) {
		
		String monthName = "";
		
		switch (language)
		{
		case LANGUAGE_EUSKERA:
			monthName = _getMonthNameInEuskera(month);
			break;
		case LANGUAGE_CASTELLANO:
			monthName = _getMonthNameInCastellano(month);
			break;
		default:
			break;
		}
		
		return monthName;
	}
	
	/**
	 * Keys follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; values outside 1 to 7
	 * give an empty string.
	 */
	private String _getDayOfWeekInEuskera (final int dayOfWeek) {
		switch (dayOfWeek)
		{
			case 1:
				return "Igandea";
			case 2:
				return "Astelehena";
			case 3:
				return "Asteartea";
			case 4:
				return "Asteazkena";
			case 5:
				return "Osteguna";
			case 6:
				return "Ostirala";
			case 7:
				return "Larunbata";
			default:
				return "";
		}
	}

	private String _getDayOfWeekInCastellano (final int dayOfWeek) {
		switch (dayOfWeek)
		{
			case 1:
				return "Domingo";
			case 2:
				return "Lunes";
			case 3:
				return "Martes";
			case 4:
				return "Miércoles";
			case 5:
				return "Jueves";
			case 6:
				return "Viernes";
			case 7:
				return "Sábado";
			default:
				return "";
		}
	}

	/**
	 * Keys follow Calendar.MONTH, from 0 for January through 11 for December; any other value
	 * gives an empty string.
	 */
	private String _getMonthNameInEuskera (final int month) {
		
		switch (month)
		{
			case 0:
				return "Urtarila";
			case 1:
				return "Otsaila";
			case 2:
				return "Martxoa";
			case 3:
				return "Aprila";
			case 4:
				return "Maiatza";
			case 5:
				return "Ekaina";
			case 6:
				return "Uztaila";
			case 7:
				return "Abuztua";
			case 8:
				return "Iraila";
			case 9:
				return "Urria";
			case 10:
				return "Azaroa";
			case 11:
				return "Abendua";
			default:
				return "";
		}
	}

	private String _getMonthNameInCastellano (final int month) {
		
		switch (month)
		{
			case 0:
				return "Enero";
			case 1:
				return "Febrero";
			case 2:
				return "Marzo";
			case 3:
				return "Abril";
			case 4:
				return "Mayo";
			case 5:
				return "Junio";
			case 6:
				return "Julio";
			case 7:
				return "Agosto";
			case 8:
				return "Septiembre";
			case 9:
				return "Octubre";
			case 10:
				return "Noviembre";
			case 11:
				return "Diciembre";
			default:
				return "";
		}
	}

	public static void main(String[] args) {
		
		String dateFormat = "HH:mm:ss";
		
		String dateString = DateUtils.getDateFormated (new Date(), dateFormat);
		System.out.println(dateString);
		
		// The pattern carries only the time, so the parsed Date takes its day, month and year from
		// the formatter's defaults and prints a day other than today.
		Date date = DateUtils.getDateFromFormatedString (dateString, dateFormat);
		System.out.println(date.toString());
		
		System.out.println(DateUtils.getTimeStamp());
	}
}
