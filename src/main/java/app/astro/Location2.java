package app.astro;

/**
 * Azimuth and altitude are stored exactly as passed, with no unit conversion.
 */
public class Location2 {
	public String name;
	public double azimuth;
	public double altitude;

	public Location2 (String name, double azimuth, double altitude) {
		this.name = name;
		this.azimuth = azimuth;
		this.altitude = altitude;
	}
}
