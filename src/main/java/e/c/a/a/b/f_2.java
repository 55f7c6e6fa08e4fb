package e.c.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Every callback does nothing, and the stream passes through unchanged.
 */
public final class f_2 implements d_2.a {
    public InputStream a(a0 request, InputStream stream) {
        return stream;
    }

    public void a(a0 request) {
    }

    public void a(a0 request, IOException exception) {
    }

    public void a(HttpURLConnection connection, a0 request) {
    }
}
