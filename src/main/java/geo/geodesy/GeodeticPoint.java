/*
 * Normalizes a latitude and longitude on construction to latitude [-90, 90] and longitude (-180,
 * 180], storing new Angle objects rather than altering the ones passed in.
 */
package geo.geodesy;

public class GeodeticPoint {
    public Angle latitude;
    public Angle longitude;

    public GeodeticPoint(Angle latitude, Angle longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        double latitudeDegrees = this.latitude.degrees;
        double longitudeDegrees = this.longitude.degrees;
        // Java's % keeps the dividend's sign, hence the fix-up; latitude lands in [-180, 180)
        // before folding.
        double wrapped = (latitudeDegrees + 180.0) % 360.0;
        latitudeDegrees = wrapped < 0.0 ? wrapped + 360.0 : wrapped;
        latitudeDegrees -= 180.0;
        // A latitude beyond a pole folds back and moves to the opposite meridian
        if(latitudeDegrees > 90.0) {
            // Example: latitude 100 and longitude 10 become 80 and 190, and the wrap below turns
            // 190 into -170.
            latitudeDegrees = 180.0 - latitudeDegrees;
            longitudeDegrees += 180.0;
        }
        else if(latitudeDegrees < -90.0) {
            latitudeDegrees = -180.0 - latitudeDegrees;
            longitudeDegrees += 180.0;
        }

        wrapped = (longitudeDegrees + 180.0) % 360.0;
        if(wrapped <= 0.0) {
            wrapped += 360.0;
        }

        longitudeDegrees = wrapped - 180.0;
        this.latitude = Angle.fromDegrees(latitudeDegrees);
        this.longitude = Angle.fromDegrees(longitudeDegrees);
    }
}
