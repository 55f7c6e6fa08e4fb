/*
 * Pairs a Calendar with an integer index; both are public, non-final fields.
 */
package app.astro;

import java.util.Calendar;

public class CalendarIndex {
    public int index;
    public Calendar calendar;

    public CalendarIndex(Calendar calendar, int index) {
        this.calendar = calendar;
        this.index = index;
    }
}
