package d.u;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Static helpers of the app: clock text for a minute of the day, and a reply body as text.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /** Minutes since midnight as "HH:mm", wrapped into the day (-25 is "23:35", 1465 is "00:25"). */
    public static String clockTime(int minutes) {
        int minute = Math.floorMod(minutes, 24 * 60);
        return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
    }

    /** Reads the whole stream as UTF-8 text. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
