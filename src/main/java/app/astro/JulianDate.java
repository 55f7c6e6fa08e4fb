/*
 * Turns a Calendar's date and time into a Julian Day number, computed once in the constructor and
 * kept in julianDay. With isUTC false, the zone and DST offsets are subtracted so that local
 * fields become UT. A null calendar leaves julianDay at 0.
 */
package app.astro;

import java.util.Calendar;

public class JulianDate {
    public Calendar calendar;
	public double julianDay;

	public JulianDate(Calendar calendar, boolean isUTC)
	{
		this.calendar = calendar;

		if ( this.calendar != null)
		{

			int year, month;

			month = this.calendar.get(Calendar.MONTH) + 1; //Calendar starts from zero...
			year = this.calendar.get(Calendar.YEAR);

			// January and February count as months 13 and 14 of the previous year. For 1 January
			// 2000 12:00 UT: year 1999, month 13, b = −13, c = 2452653, d = 428, e = 1.5, giving
			// 2451545.0.
			if (month < 3) {
				year--;
				month += 12;
			}

			double t = 0;
			// Only years from 1752 on get the Gregorian term b; earlier years use b = 0.
			if ( year >= 1752)
				t = Math.floor( (double) year / 100.0 );

			double a = t;

			double b = 0;

			if ( year >= 1752)
			   b = 2 - a + Math.floor( (double) a / 4.0 );

			double c = Math.floor( 365.25 * (double) ( year + 4716 ) );
			double d = Math.floor( 30.6001 * (double) ( month + 1 ) );

			double e = ( this.calendar.get(Calendar.HOUR_OF_DAY) * 60.0 /* hours to minutes */
					+ this.calendar.get(Calendar.MINUTE) /* minutes */
					+ ( this.calendar.get(Calendar.SECOND)/60.0 ) /* seconds to minutes */
					+( this.calendar.get(Calendar.MILLISECOND)/60000.0) /* milliseconds to minutes */
					- (isUTC ? 0 : this.calendar.get(Calendar.ZONE_OFFSET)/60000.0
						+ this.calendar.get(Calendar.DST_OFFSET)/60000.0) ) /* timezone to minutes */
					/ (24.0 * 60.0)
				+ this.calendar.get(Calendar.DAY_OF_MONTH); /* day */

			this.julianDay = e + ( d + c ) + b - 1524.5;
		}
	}

}
