package app.astro;

/**
 * Sun depression below the horizon that SolarCalculator.setTwilight selects.
 */
public enum TwilightType { CIVIL, NAUTICAL, ASTRONOMICAL }
