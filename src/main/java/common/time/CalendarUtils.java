package common.time;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarUtils {

    /**
     * The same instant seen in another zone (null stays null).
     */
    public static Calendar withZone(Calendar cal, TimeZone tz) {
        if (cal == null) {
            return null;
        }
        Calendar zoned = Calendar.getInstance(tz);
        zoned.setTimeInMillis(cal.getTimeInMillis());
        return zoned;
    }
}
