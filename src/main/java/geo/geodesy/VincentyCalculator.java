/*
 * Solves the ellipsoidal inverse problem between two positions with height and adds their
 * straight-line geometry. The distance uses a copy of the ellipsoid scaled by mean height, while
 * the Cartesian step and the curvature radii use the unscaled one; solveInverse also writes x, y,
 * z into both positions it is given.
 */
package geo.geodesy;

public class VincentyCalculator {
    /**
     * Null after construction; solveInverse dereferences it, so assign it first.
     */
    public Ellipsoid ellipsoid;

    public VincentyCalculator() {
        super();
        this.ellipsoid = null;
    }

    // Vincenty's inverse solution on the ellipsoid grown by the mean height, followed by the
    // vertical offset in the start point's local frame and the radius of curvature along the azimuth.
    public GeodeticCurve solveInverse(GeodeticPosition start, GeodeticPosition end) {
        GeodeticPoint startPoint = start.point;
        GeodeticPoint endPoint = end.point;
        double startHeight = start.height;
        double endHeight = end.height;
        double meanLatitude = (startPoint.latitude.toRadians() + endPoint.latitude.toRadians()) / 2.0;
        Ellipsoid baseEllipsoid = this.ellipsoid;
        double baseSemiMajorAxis = baseEllipsoid.semiMajorAxis;
        double baseFlattening = baseEllipsoid.flattening;
        // Grows a by the mean height weighted by 1 + f·sin(mean latitude) and keeps f. Example:
        // WGS84 with heights 100 and 300 at the equator gives 6378137 + 200 = 6378337 m.
        Ellipsoid scaledEllipsoid = Ellipsoid.fromFlattening(baseSemiMajorAxis + (Math.sin(meanLatitude) * baseFlattening + 1.0) * ((startHeight + endHeight) / 2.0), baseFlattening);
        double semiMajorAxis = scaledEllipsoid.semiMajorAxis;
        double semiMinorAxis = scaledEllipsoid.semiMinorAxis;
        double flattening = scaledEllipsoid.flattening;
        double startLatitude = startPoint.latitude.toRadians();
        double startLongitude = startPoint.longitude.toRadians();
        double endLatitude = endPoint.latitude.toRadians();
        double endLongitude = endPoint.longitude.toRadians();
        double semiMinorSquared = semiMinorAxis * semiMinorAxis;
        // Second eccentricity squared, (a² - b²)/b², which turns cos²α into u² below.
        double secondEccentricitySquared = (semiMajorAxis * semiMajorAxis - semiMinorSquared) / semiMinorSquared;
        double longitudeDifference = endLongitude - startLongitude;
        double oneMinusFlattening = 1.0 - flattening;
        double reducedStartLatitude = Math.atan(Math.tan(startLatitude) * oneMinusFlattening);
        double sinU1 = Math.sin(reducedStartLatitude);
        double cosU1 = Math.cos(reducedStartLatitude);
        double reducedEndLatitude = Math.atan(Math.tan(endLatitude) * oneMinusFlattening);
        double sinU2 = Math.sin(reducedEndLatitude);
        double cosU2 = Math.cos(reducedEndLatitude);
        double sinU1sinU2 = sinU1 * sinU2;
        double cosU1sinU2 = sinU2 * cosU1;
        double sinU1cosU2 = sinU1 * cosU2;
        double cosU1cosU2 = cosU1 * cosU2;
        double lambda = longitudeDifference;
        double deltaSigma = 0.0;
        double sigma = 0.0;
        double coefficientA = 0.0;
        boolean converged = false;
        // At most 20 passes; if λ never settles, converged stays false, but the last σ, Δσ and A
        // still give the distance.
        for (int iteration = 0; iteration < 20; iteration++) {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double sinSigmaSquared = Math.pow(cosU1sinU2 - sinU1cosU2 * cosLambda, 2.0) + cosU2 * sinLambda * cosU2 * sinLambda;
            double sinSigma = Math.sqrt(sinSigmaSquared);
            double cosSigma = cosLambda * cosU1cosU2 + sinU1sinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            // A zero sin²σ means coincident or antipodal points; sinα is set to 0 instead of
            // dividing by zero.
            double sinAlpha = sinSigmaSquared == 0.0 ? 0.0 : sinLambda * cosU1cosU2 / sinSigma;
            double cosAlpha = Math.cos(Math.asin(sinAlpha));
            double cosSquaredAlpha = cosAlpha * cosAlpha;
            // A zero cos²α means an equatorial line, where cos 2σm is taken as 0 instead of
            // dividing by zero.
            double cos2SigmaM = cosSquaredAlpha == 0.0 ? 0.0 : cosSigma - sinU1sinU2 * 2.0 / cosSquaredAlpha;
            double uSquared = cosSquaredAlpha * secondEccentricitySquared;
            double cos2SigmaMSquared = cos2SigmaM * cos2SigmaM;
            // A and B are the series coefficients in u², evaluated in Horner form.
            coefficientA = (((320.0 - 175.0 * uSquared) * uSquared + -768.0) * uSquared + 4096.0) * (uSquared / 16384.0) + 1.0;
            double coefficientB = (((74.0 - 47.0 * uSquared) * uSquared + -128.0) * uSquared + 256.0) * (uSquared / 1024.0);
            double cos2SigmaMTerm = cos2SigmaMSquared * 2.0 + -1.0;
            deltaSigma = ((cosSigma * cos2SigmaMTerm - (cos2SigmaMSquared * 4.0 + -3.0) * ((sinSigmaSquared * 4.0 + -3.0) * (coefficientB / 6.0 * cos2SigmaM))) * (coefficientB / 4.0) + cos2SigmaM) * (coefficientB * sinSigma);
            double coefficientC = ((4.0 - cosSquaredAlpha * 3.0) * flattening + 4.0) * (flattening / 16.0 * cosSquaredAlpha);
            double nextLambda = ((coefficientC * cosSigma * cos2SigmaMTerm + cos2SigmaM) * (sinSigma * coefficientC) + sigma) * ((1.0 - coefficientC) * flattening * sinAlpha) + longitudeDifference;
            // Relative change of λ. When λ stays 0, as for two points on the same meridian, this
            // is 0/0 = NaN, the test below fails and the loop runs out, so the meridian branch
            // supplies the azimuths.
            double change = Math.abs((nextLambda - lambda) / nextLambda);
            lambda = nextLambda;
            // No exit before the third pass, so at least three iterations run.
            if (iteration > 1 && change < 9.9999998245167e-14) {
                converged = true;
                break;
            }
        }

        // s = bA(σ - Δσ). Identical points give σ = 0 and Δσ = 0, since Δσ is a multiple of sinσ,
        // so the distance is 0.
        double distance = (sigma - deltaSigma) * (semiMinorAxis * coefficientA);
        Angle forwardAzimuth = null;
        Angle reverseAzimuth;
        if (!converged) {
            // Without convergence only the meridian directions are given
            if (startLatitude > endLatitude) {
                forwardAzimuth = Angle.HALF_TURN;
                reverseAzimuth = Angle.ZERO;
            }
            else if (startLatitude < endLatitude) {
                forwardAzimuth = Angle.ZERO;
                reverseAzimuth = Angle.HALF_TURN;
            }
            else {
                // The same point: due north, as a start south of the end would give.
                forwardAzimuth = Angle.ZERO;
                reverseAzimuth = Angle.HALF_TURN;
            }
        }
        else {
            double forwardRadians = Math.atan2(Math.sin(lambda) * cosU2, cosU1sinU2 - Math.cos(lambda) * sinU1cosU2);
            // atan2 returns (-π, π]; adding 2π to negative results puts the azimuth in [0, 2π).
            forwardAzimuth = Angle.fromRadians(forwardRadians < 0.0 ? forwardRadians + 6.283185307179586 : forwardRadians);
            // Adding π to atan2 gives (0, 2π]; the upper end, 360 degrees, is brought to 0 below.
            double reverseRadians = Math.atan2(Math.sin(lambda) * cosU1, Math.cos(lambda) * cosU1sinU2 + -sinU1cosU2) + Math.PI;
            reverseAzimuth = Angle.fromRadians(reverseRadians < 0.0 ? reverseRadians + 6.283185307179586 : reverseRadians);
        }

        // Folds 360 degrees to 0. Only computed angles can reach 360; the shared ZERO and
        // HALF_TURN constants stay below it, so they are never altered here.
        double forwardDegrees = forwardAzimuth.degrees;
        if (forwardDegrees >= 360.0) {
            forwardAzimuth.degrees = forwardDegrees - 360.0;
        }

        double reverseDegrees = reverseAzimuth.degrees;
        if (reverseDegrees >= 360.0) {
            reverseAzimuth.degrees = reverseDegrees - 360.0;
        }

        GeodeticDistance geodeticDistance = new GeodeticDistance(distance, forwardAzimuth, reverseAzimuth);
        start.toCartesian(this.ellipsoid);
        end.toCartesian(this.ellipsoid);
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double dz = end.z - start.z;
        double horizontal = Math.sin(start.point.longitude.toRadians()) * dy + Math.cos(start.point.longitude.toRadians()) * dx;
        // Because sin(π/2 - φ) = cos φ and cos(π/2 - φ) = sin φ, this projects the difference onto
        // the start point's ellipsoid normal, giving the end's height above the start's tangent
        // plane.
        double vertical = Math.sin(1.5707963267948966 - start.point.latitude.toRadians()) * horizontal + Math.cos(1.5707963267948966 - start.point.latitude.toRadians()) * dz;
        Angle latitude = start.point.latitude;
        Angle azimuth = geodeticDistance.azimuth;
        double sinLatitude = Math.sin(latitude.toRadians());
        double earthFlattening = this.ellipsoid.flattening;
        double denominator = Math.sqrt(1.0 - (2.0 - earthFlattening) * earthFlattening * sinLatitude * sinLatitude);
        double primeVerticalRadius = this.ellipsoid.semiMajorAxis / denominator;
        double cosAzimuth = Math.cos(azimuth.toRadians());
        double earthSemiMajorAxis = this.ellipsoid.semiMajorAxis;
        double meridianFlattening = this.ellipsoid.flattening;
        // Meridian radius M = a(1 - e²)/W³, reusing W from the prime vertical radius.
        double meridianRadius = (1.0 - (2.0 - meridianFlattening) * meridianFlattening) * earthSemiMajorAxis / (denominator * denominator * denominator);
        double sinAzimuth = Math.sin(azimuth.toRadians());
        // Euler's radius in the azimuth is NM/(M sin²A + N cos²A), which equals M at azimuth 0 and
        // N at 90°. The height difference passed is end minus start.
        return new GeodeticCurve(geodeticDistance, endHeight - startHeight, vertical, primeVerticalRadius * meridianRadius / (meridianRadius * sinAzimuth * sinAzimuth + primeVerticalRadius * cosAzimuth * cosAzimuth));
    }
}
