package app.kml;

/**
 * Simple class to hold the last exception.
 */
public class ExceptionHolder
{

	/**
	 * Static, so it is shared by every caller and thread; each write replaces the last.
	 */
	public static Exception lastError = null;
	
}
