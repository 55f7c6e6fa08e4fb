/*
 * Names four kinds of celestial body; RiseSetCalculator passes Moon to its calculator.
 */
package app.astro;

public enum BodyType { Sun, Moon, Star, Planet }
