package app.elevation;

import java.util.TimeZone;

/**
 * Receives the outcome of a TimezoneTask.
 */
public interface GeonamesListener {
    void onTimezoneReceived(ElevationResult<TimeZone> timezoneResult);
}
