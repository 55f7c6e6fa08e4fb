package app.sunmoon;

import app.astro.CalendarIndex;

import java.util.Comparator;

/**
 * Orders CalendarIndex items by calendar and ignores the model argument. Any other element type
 * throws ClassCastException.
 */
public class LocationComparator implements Comparator {

	public LocationComparator( SunMoonModel model) {}
			
	/**
     * Compares its two arguments for order by their calendar values.
	 */
	@Override
	public int compare(Object first, Object second) {
		CalendarIndex o1 = (CalendarIndex) first;
		CalendarIndex o2 = (CalendarIndex) second;
		return o1.calendar.compareTo( o2.calendar);
	}
}
