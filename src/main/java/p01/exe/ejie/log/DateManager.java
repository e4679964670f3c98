package p01.exe.ejie.log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Splits a range into consecutive [start, end] Date pairs. Loops stop only when the moving
 * Calendar equals the end one. Both dates therefore need the same time of day, and initialDate
 * must not be after endDate. Equal dates give an empty list.
 */
public class DateManager {
	/**
	 *  devuelve el dia siguiente
	 * */
	public Calendar nextDay (Calendar date){
		// Changes the passed Calendar and returns that same object; previousDay does the same.
		date.add(Calendar.DATE, 1);
		return date;	
	}
	public Calendar previousDay(Calendar date){
		date.add(Calendar.DATE, -1);
		return date;
	}
	/**
	 * Devuelve una lista de pares de fecha, desglosando las semanas correspondientes al intervalo <initialDate,endDate>
	 * */
	public List getWeekList (Date initialDate, Date endDate) {
		List response = new ArrayList();
		int dayOfWeek = 1;
		Calendar endDateCal = Calendar.getInstance();
		Calendar initialDateCal = Calendar.getInstance();
		endDateCal.setTime(endDate);
		initialDateCal.setTime(initialDate);
		while (endDateCal.equals(initialDateCal)==false){
			Date weekArray[] = new Date[2];
			weekArray[0] = initialDateCal.getTime();
			dayOfWeek = initialDateCal.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK 1 is Calendar.SUNDAY, so each week ends on the first Sunday reached and
			// the next week starts the day after. A start on Sunday gives a one-day pair. Example:
			// Wed 3 to Tue 9 gives [3, 7] and [8, 9].
			while (dayOfWeek!=1 && endDateCal.equals(initialDateCal)==false){
				initialDateCal = nextDay(initialDateCal);
				dayOfWeek = initialDateCal.get(Calendar.DAY_OF_WEEK);
			}
			weekArray[1] = initialDateCal.getTime();
			response.add(weekArray);
			if (endDateCal.equals(initialDateCal)==false){
				initialDateCal = nextDay(initialDateCal);
				// Si la semana acaba justo antes de endDate, endDate queda en su propio par
				if (endDateCal.equals(initialDateCal)) response.add(new Date[] {initialDateCal.getTime(), initialDateCal.getTime()});
			}
		}
		return response;
	}
	/**
	 * Devuelve una lista de pares de fecha, desglosando los meses correspondientes al intervalo <initialDate,endDate>
	 * */
	public List getMonthList (Date initialDate, Date endDate) {
			List response = new ArrayList();
			int dayOfMonth = 0;
			Calendar endDateCal = Calendar.getInstance();
			Calendar initialDateCal = Calendar.getInstance();
			endDateCal.setTime(endDate);
			initialDateCal.setTime(initialDate);
	
			while (endDateCal.equals(initialDateCal)==false){
				Date monthArray[] = new Date[2];
				monthArray[0] = initialDateCal.getTime();
				// Reset to 0 so the first step always runs, even when starting on the 1st.
				dayOfMonth = 0;
				while (dayOfMonth!=1 && endDateCal.equals(initialDateCal)==false){
					initialDateCal = nextDay(initialDateCal);
					dayOfMonth = initialDateCal.get(Calendar.DAY_OF_MONTH);
				}
				if (dayOfMonth==1){
					// Steps back to the month's last day and stores a Date snapshot, then moves
					// forward again to the 1st. Example: Jan 15 to Mar 10 gives [Jan 15, Jan 31],
					// [Feb 1, Feb 28], [Mar 1, Mar 10]; Jan 15 to Mar 1 ends with [Mar 1, Mar 1].
					monthArray[1] = previousDay(initialDateCal).getTime();
					initialDateCal = nextDay(initialDateCal);
				}else monthArray[1] = endDateCal.getTime();
				response.add(monthArray);
				if (dayOfMonth==1 && endDateCal.equals(initialDateCal)) response.add(new Date[] {initialDateCal.getTime(), initialDateCal.getTime()});
			}
			return response;
	}
	/**
	 * Devuelve una lista de pares de fecha, desglosando los años correspondientes al intervalo <initialDate,endDate>
	 * */
	public List getYearList (Date initialDate, Date endDate) {
		List response = new ArrayList();
	        int dayOfYear = 0;
	        Calendar endDateCal = Calendar.getInstance();
		Calendar initialDateCal = Calendar.getInstance();
		endDateCal.setTime(endDate);
		initialDateCal.setTime(initialDate);

		while (endDateCal.equals(initialDateCal)==false){
			Date yearArray[] = new Date[2];
			yearArray[0] = initialDateCal.getTime();
			dayOfYear = 0;
			// Same scheme as months, with day 1 of the year as the boundary.
			while (dayOfYear!=1 && endDateCal.equals(initialDateCal)==false){
				initialDateCal = nextDay(initialDateCal);
				dayOfYear = initialDateCal.get(Calendar.DAY_OF_YEAR);
				System.out.println(dayOfYear);
			}
			if (dayOfYear==1){
				yearArray[1] = previousDay(initialDateCal).getTime();
				initialDateCal = nextDay(initialDateCal);
			}else yearArray[1] = endDateCal.getTime();
			response.add(yearArray);
			if (dayOfYear==1 && endDateCal.equals(initialDateCal)) response.add(new Date[] {initialDateCal.getTime(), initialDateCal.getTime()});
		}
		return response;
    }
	
	public List getDayList(Date initialDate, Date endDate) {
		List response = new ArrayList();
		Calendar endDateCal = Calendar.getInstance();
		Calendar initialDateCal = Calendar.getInstance();
		endDateCal.setTime(endDate);
		initialDateCal.setTime(initialDate);
		// One pair per day with both ends equal. The end date itself gets no pair. Example: days 1
		// to 3 give [1, 1] and [2, 2].
		while (endDateCal.equals(initialDateCal)==false){
			Date dayArray[] = new Date[2];
			dayArray[0] = initialDateCal.getTime();
			dayArray[1] = initialDateCal.getTime();
			response.add(dayArray);
			initialDateCal = nextDay(initialDateCal);
		}
		return response;
	}
	
}
