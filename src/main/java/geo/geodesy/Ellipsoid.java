/*
 * Describes a reference ellipsoid by semi-major axis, semi-minor axis and flattening; the
 * factories take either the flattening or its inverse and derive the semi-minor axis as a(1 - f).
 * The stored fields are public and independent, so changing one does not update the others.
 */
package geo.geodesy;

public class Ellipsoid {
    public static final Ellipsoid WGS84;
    public double flattening;
    public double semiMajorAxis;
    public double semiMinorAxis;

    static {
        // f ≈ 0.0033528, so the semi-minor axis is about 6356752.3 m.
        WGS84 = Ellipsoid.fromInverseFlattening(6378137.0, 298.257223563);
        Ellipsoid.fromFlattening(6371000.0, 0);
        Ellipsoid.fromInverseFlattening(6378137.0, 298.257222101);
        Ellipsoid.fromInverseFlattening(6378160.0, 298.25);
        Ellipsoid.fromInverseFlattening(6378160.0, 298.25);
        Ellipsoid.fromInverseFlattening(6378135.0, 298.26);
        Ellipsoid.fromInverseFlattening(6378293.645, 294.26);
        Ellipsoid.fromInverseFlattening(6378249.145, 293.465);
    }

    public Ellipsoid(double semiMajorAxis, double semiMinorAxis, double flattening, double inverseFlattening) {
        super();
        this.semiMajorAxis = semiMajorAxis;
        this.semiMinorAxis = semiMinorAxis;
        this.flattening = flattening;
    }

    public static Ellipsoid fromFlattening(double semiMajorAxis, double flattening) {
        // A flattening of 0 gives a sphere with b = a; the Infinity inverse is not stored.
        return new Ellipsoid(semiMajorAxis, semiMajorAxis * (1.0 - flattening), flattening, 1.0 / flattening);
    }

    public static Ellipsoid fromInverseFlattening(double semiMajorAxis, double inverseFlattening) {
        double flattening = 1.0 / inverseFlattening;
        return new Ellipsoid(semiMajorAxis, semiMajorAxis * (1.0 - flattening), flattening, inverseFlattening);
    }
}
