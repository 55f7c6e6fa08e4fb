package app.astro;

/**<div class="wikidoc">
Calculates the effects of atmospheric refraction.
</div>*/
public class RefractionCalculator {
	/**<div class="wikidoc">
	Temperature at the observers location in Celsius. The default value is 10.0.
	</div>*/
  	public double temperature = 10;
	/**<div class="wikidoc">
	Pressure at the observers location. The default value is 101325.
	</div>*/
  	public double pressure = 101325;
	/**<div class="wikidoc">
	The height of the observation point.
	</div>*/
  	public double height = 0;
	/**<div class="wikidoc">
	The atmosphere object which is used to calculate further atmospheric properties.
	</div>*/
    public Atmosphere atmosphere = null;
	/**<div class="wikidoc">
	The true altitude above the horizon for which the refraction shall be calculated.
	</div>*/
    public double trueAltitude;
	/**<div class="wikidoc">
	The apparent altitude above the horizon for which the refraction shall be calculated.
	</div>*/
    public double apparentAltitude;
	/**<div class="wikidoc">
	The refraction of a ray in arcminutes.
	</div>*/
    public double refraction;
	/**<div class="wikidoc">
	The correction factor for pressure and temperature that is applied to the refraction.
	</div>*/
    public double densityRatio = 1;
	/**<div class="wikidoc">
	The altitude under which refraction shall intentionally be ignored and set to zero.
	</div>*/
    public double minimumAltitude = -90.0;
	/**<div class="wikidoc">
	Indicates whether the refraction shall be calculated for the true altitude or the apparent
	altitude. The default value is set to <c>true</c>.
	</div>*/
    public boolean useTrueAltitude = true;
	/**<div class="wikidoc">
	Indicates whether or not parameters have changed and the refraction needs to be recomputed before the next get call.
	</div>*/
    public boolean needsRecompute = true;


	/**<div class="wikidoc">
	Creates a new instance of the calculator.
	</div>*/
    public RefractionCalculator() {
        // temperatureOffset is set only here, so later changes to temperature do not reach the
        // atmosphere. stale forces computeState on first use.
        atmosphere = new Atmosphere();

        atmosphere.temperatureOffset = this.temperature -
            atmosphere.getSeaLevelCelsius();
        atmosphere.stale = true;
    }

	/**<div class="wikidoc">
	Sets the height of the observation point.
	</div>*/
    public void setHeight(double value) {
        // Only the setters raise needsRecompute. Writing the public fields directly leaves the
        // cached refraction in place.
        this.height = value;
        needsRecompute = true;
    }

	/**<div class="wikidoc">
	Sets the true altitude for which the refraction shall be calculated.
	</div>
	<param name="value">
	The true altitude.
	</param>*/
    public void setTrueAltitude(double value) {
        this.trueAltitude = value;
        needsRecompute = true;
        useTrueAltitude = true;
    }

    /**
     * Returns at once unless a setter has flagged changed inputs.
     */
    public final void computeRefraction() {
        if (!needsRecompute)
            return;
        atmosphere.setAltitude(this.height);

        double temp = (this.temperature -
            (Atmosphere.celsiusToKelvinOffset));

        // computeState runs only while the atmosphere is stale.
        if (atmosphere.stale) {
            atmosphere.computeState();
        }

        temp = temp /
            (atmosphere.temperature +
                (Atmosphere.celsiusToKelvinOffset) -
                (Atmosphere.celsiusToKelvinOffset));

        if (atmosphere.stale) {
            atmosphere.computeState();
        }

        // Scales the refraction by pressure and temperature; 1 leaves it unchanged.
        this.densityRatio = atmosphere.pressure /
            this.pressure * temp;

        if (useTrueAltitude) {
            // Below minimumAltitude refraction is 0. The default of -90 disables this for any real
            // altitude.
            if (trueAltitude < minimumAltitude) {
                refraction = 0.0;
            } else {
                // Arcminutes from true altitude. At 0 degrees: 10.3 / 5.11 = 2.016 degrees, and
                // 1.02 / tan(2.016 degrees) is about 29.0.
                refraction = 1.02 /
                    Math.tan(
                        (trueAltitude +
                            (10.3 / (trueAltitude + 5.11))) *
                        (Math.PI / 180.0)) +
                    0.0019279;
                refraction = refraction * densityRatio;
            }
        } else {
            if (apparentAltitude < minimumAltitude) {
                refraction = 0.0;
            } else {
                // Arcminutes from apparent altitude. At 0 degrees: 7.31 / 4.4 = 1.661 degrees, and
                // 1 / tan(1.661 degrees) is about 34.5.
                refraction = 1.0 /
                    Math.tan(
                        (apparentAltitude +
                            (7.31 / (apparentAltitude + 4.4))) *
                        (Math.PI / 180.0));
                refraction = refraction * densityRatio;
            }
        }

        needsRecompute = false;
    }

	/**<div class="wikidoc">
	Calculates and returns the refraction for a ray under the current conditions, in degrees.
	</div>*/
    public double getRefraction() {
        this.computeRefraction();
        // Arcminutes to degrees; 34.5 becomes 0.575.
        return (refraction / 60);
    }
}
