/*
 * Pairs a Location2 with a Calendar time in public fields.
 */
package app.astro;

import java.util.Calendar;

public class ObservationContext {

	public Location2 location;
	public Calendar time;

	public ObservationContext (Location2 location, Calendar time) {
		this.location = location;
		this.time = time;
	}
}
