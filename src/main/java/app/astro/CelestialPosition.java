/*
 * Callers set latitude, declination and hour angle in degrees, call computeHorizontal, then read
 * azimuth and altitude back in degrees. The hour angle is not derived automatically:
 * getLocalHourAngle builds it from sidereal time, right ascension and longitude, and the caller
 * passes that value to setHourAngle. Azimuth and altitude stay stale until computeHorizontal runs
 * again after a change.
 */
package app.astro;

// Converts equatorial coordinates into horizontal coordinates (azimuth and altitude).
// All angles are stored in radians; the setters take degrees.
public class CelestialPosition {

	public double rightAscension;
	public double declination;
	public double longitude;
	public double latitude;
	public double siderealTime;

	public double hourAngle;
	public double azimuth;
	public double altitude;

	public void setDeclination( double value )
	{
		declination = value * (Math.PI / 180.0);
	}

	public double getAltitude()
	{
		return altitude * (180.0 / Math.PI);
	}

	public void setLatitude( double value )
	{
		latitude = value * (Math.PI / 180.0);
	}

	public void setRightAscension( double value )
	{
		rightAscension = value * (Math.PI / 180.0);
	}

	public void setLongitude( double value )
	{
		longitude = value * (Math.PI / 180.0);
	}

	public void setSiderealTime( double value )
	{
		siderealTime = value * (Math.PI / 180.0);
	}

	/**
	 * Returns sidereal time minus right ascension minus longitude, in degrees; for example 100 −
	 * 150 − 10 = −60, which becomes 300 when adjusted is true.
	 */
	public double getLocalHourAngle(boolean adjusted)
	{
		double theta = siderealTime - rightAscension - longitude;
		theta = theta * (180.0 / Math.PI);
		if (adjusted) {
		    theta = MathUtil.normalizeDegrees( theta );
		}
		return theta;
	}

	public void setHourAngle( double value )
	{
		hourAngle = value * (Math.PI / 180.0);
	}

	/**
	 * atan2 yields −180 to 180 degrees, so adding 180 gives a value from 0 to 360.
	 */
	public double getAzimuth()
	{
		return azimuth * (180.0 / Math.PI) + 180.0;
	}

	public void computeHorizontal()
	{
		try
		{
			azimuth = Math.atan2( Math.sin( hourAngle ),
								 Math.cos( hourAngle ) *
								 Math.sin( latitude ) -
								 Math.tan( declination ) *
								 Math.cos( latitude ) );
			altitude = Math.asin(Math.sin( latitude ) *
									  Math.sin( declination ) +
									  Math.cos( latitude ) *
									  Math.cos( declination ) *
									  Math.cos( hourAngle ) );

		}
		catch ( Exception ex )
		{
		}

	}

}
