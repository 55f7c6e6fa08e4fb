package app.kml;

/**
 * Model class to hold parsed data. The KMLHandler uses this class.
 */
public class Placemark
{
    /**
     * Raw text as parsed; a field stays null when its element is absent.
     */
    public String name;
    public String description;
    public String coordinates;
	public String timezoneId;
	public String elevation;
}
