/*
 * Pairs a lookup outcome with the service it came from and an optional message. source, status and
 * message are fixed at construction, while value is filled in later by the consumer.
 */
package app.elevation;

public class ElevationResult<T>
{
    public final ResultSource source;
    public final ResultStatus status;
    public final String message;
    /**
     * Stays null unless set; ElevationTask fills it only when status is OK.
     */
    public T value;

    // Constructors
    public ElevationResult(ResultSource source, ResultStatus status)
    {
        this.source=source;
        this.status=status;
        this.message=null;
    }
    public ElevationResult(ResultSource source, ResultStatus status, String message)
    {
        this.source=source;
        this.status=status;
        this.message=message;
    }

    /**
     * Enum of possible service endpoints
     */
    public enum ResultSource
    {
        GEONAMES_ELEVATION,
        GEONAMES_TIMEZONE,
        GOOGLE_GEOCODE;

        ResultSource() {}
    };

    /**
     * Enum of possible result status values
     */
    public enum ResultStatus
    {
        UNKNOWN,
        OK,
        ERROR;

        ResultStatus() {}
    };
}
