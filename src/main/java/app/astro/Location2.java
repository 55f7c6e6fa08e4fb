package app.astro;

/**
 * Latitude and longitude are stored exactly as passed, with no unit conversion.
 */
public class Location2 {
	public String name;
	public double latitude;
	public double longitude;

	public Location2 (String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
