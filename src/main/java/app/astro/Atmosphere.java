/*
 * Models air temperature and pressure at a given altitude from a table of eight layers, each with
 * a base height, base temperature, lapse rate and pressure ratio to sea level. setAltitude checks
 * the range and marks the instance stale, and computeState then fills temperature and pressure and
 * clears the flag. The tables are static and mutable, so every instance shares them.
 */
package app.astro;

public class Atmosphere {
    public static double celsiusToKelvinOffset = -273.15d;
    public static double molarMass = 28.9644d;
    public static double seaLevelPressure = 101325.0d;
    public static double seaLevelTemperature = 288.15d;
    public static double heatRatio = 1.4d;
    public static double gravity = 9.80665d;
    public static double gasConstant = 8.31432d;
    public static double specificGasConstant = 287.053d;

    // [0]: Sea Level (-2000 – 11000m)
    // [1]: Tropopause (11000–20000m)
    // [2]: Stratosphere (20000–32000m)
    // [3]: Stratosphere (32000–47000m)
    // [4]: Stratopause (47000–51000m)
    // [5]: Mesosphere (51000–71000m)
    // [6]: Mesosphere (71000–84852m)
    public static double[] layerBase = new double[]{0.0d, 11000.0d, 20000.0d, 32000.0d, 47000.0d, 51000.0d, 71000.0d, 84852.0d};

    // Pressure ratio of current layer to P0 (sea level)
    // [0]: baseline
    public static double[] layerPressureRatio = new double[]{
            1.0d, 0.223361105092158d,
            0.05403295010784876d, 0.008566678359291667d,
            0.0010945601337771145d, 6.606353132858367E-4d,
            3.904683373343926E-5d, 3.6850095235747942E-6d
    };

    // Temperature at base of current layer
    public static double[] layerTemperature = new double[]{
            288.15d, 216.65d, 216.65d, 228.65d,
            270.65d, 270.65d, 214.65d, 186.946d
    };

    // Temperature lapse rate in K per km
    // [1]: Isothermal (0° per km over lower range)
    public static double[] layerLapseRate = new double[]{
            -6.5d, 0.0d, 1.0d, 2.8d, 0.0d, -2.8d, -2.0d, 0.0d
    };

    public double altitude;
    public double gMolarOverR;
    public double pressure;
    public double temperature;
    public double temperatureOffset;
    public boolean stale;

    public Atmosphere() {

        this.temperatureOffset = 0.0d;
        // About 34.163 with the shared constants; computeState divides it by 1000 wherever it is
        // used.
        this.gMolarOverR = (gravity * molarMass) / gasConstant;
        this.stale = true;
    }

    public double getSeaLevelCelsius() {
        // 288.15 + (-273.15) gives 15.0.
        return celsiusToKelvinOffset + seaLevelTemperature;
    }

    public void setAltitude(double value) {
        // The upper bound equals the last layerBase entry, which keeps the layer search in
        // computeState inside the arrays.
        if (value < -2000.0d || value > 84852.0d) {
            throw new Error("Error: Altitude must be between -2000 and 84852 meters.");
        }
        this.altitude = value;
        this.stale = true;
    }

    public final void computeState() {
        int currentLevel = 0;

        // An altitude equal to a base stays in the lower layer, so 11000 m is layer 0 and 84852 m
        // is layer 6; negative altitudes stay in layer 0.
        while (this.altitude > layerBase[currentLevel + 1]) {
            currentLevel++;
        }

        double val1 = layerTemperature[currentLevel];
        double val2 = layerLapseRate[currentLevel] / 1000.0d;
        double val3 = layerPressureRatio[currentLevel];
        double alt = this.altitude - layerBase[currentLevel];

        this.temperature = val1 + (alt * val2);

        double P = 0.0d;

        // A zero lapse rate takes the exponential form, because the power form divides by val2.
        if (Math.abs(val2) < 1.0E-10d) {
            P = val3 * Math.exp(((-this.gMolarOverR) * alt) / 1000.0d / val1);
        } else {
            // Example: 11000 m in layer 0 gives 216.65 K and exponent about -5.256, so
            // (288.15/216.65)^-5.256 ≈ 0.2234, matching layerPressureRatio[1].
            P = val3 * Math.pow(val1 / this.temperature, (this.gMolarOverR / val2) / 1000.0d);
        }
        // The offset is added after pressure is found, so it shifts temperature only.
        this.temperature += this.temperatureOffset;
        Math.sqrt((heatRatio * specificGasConstant) * this.temperature);
        this.pressure = seaLevelPressure * P;
        this.stale = false;
    }

}
