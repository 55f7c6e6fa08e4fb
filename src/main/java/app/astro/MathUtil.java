/*
 * Stateless helpers for wrapping angles and for interpolating through three values.
 */
package app.astro;

public final class MathUtil {


	/**
	 * Values in [0, 360] come back unchanged, 360 included; other values lose whole turns, so −30
	 * gives 330 and 725 gives 5.
	 */
	public static double normalizeDegrees( double value )
	{
		double remainder = 0;

		if ( value < 0 || value > (double) 360 )
		{
			remainder = Math.floor( value / (double) 360 );

			value = value - (double) 360 * remainder;
		}

		return value;
	}

	/**
	 * An interpolant of −1, 0 and 1 returns value0, value1 and value2 respectively.
	 */
	public static double interpolateQuadratic( double interpolant, double value0,
										double value1, double value2 )
	{
		double          b = ( value1 - value0 );
		double          c = ( value2 - value1 );

		return ( interpolant * ( value0 + value2 - value1 * 2.0 ) + ( b + c ) ) * ( interpolant / 2.0 ) + value1;
	}

	/**
	 * An interpolant of 0, 0.5 and 1 returns value0, value1 and value2; RiseSetCalculator uses it
	 * to spread three samples across a day.
	 */
	public static double interpolateInverse( double interpolant, double value0,
									  double value1, double value2 )
	{
		double          b = ( value1 - value0 );
		double          c = ( value2 - value1 - b );

		return ( value0 ) + interpolant * ( 2.0 * b + c * ( 2.0 * interpolant - 1.0 ) );
	}

}
