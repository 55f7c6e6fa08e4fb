package app.elevation;

/**
 * Receives the outcome of an ElevationTask.
 */
public interface ElevationListener {
    void onElevationReceived(ElevationResult<Double> elevationResult);
}
