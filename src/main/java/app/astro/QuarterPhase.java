/*
 * Holds a quarter number, a fraction and two Calendar times; the constructor sets only quarter and
 * leaves the rest to callers.
 */
package app.astro;

import java.util.Calendar;

public class QuarterPhase {
    static {
        new QuarterPhase(0);
        new QuarterPhase(1);
        new QuarterPhase(2);
        new QuarterPhase(3);
    }

    public int quarter;
	public double fraction;
	public Calendar adjustedTime;
	public Calendar time;

    public QuarterPhase(int quarter) {
        this.quarter = quarter;
    }
}
