/*
 * A Fuel client hook that changes nothing: the response stream comes back as given, and the
 * connect and failure callbacks do nothing.
 */
package e.c.a.a.b;

import com.github.kittinunf.fuel.core.Client;
import com.github.kittinunf.fuel.core.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class DefaultHook implements Client.Hook {
    /**
     * Handing back the same stream leaves the body unread and unwrapped.
     */
    public InputStream interpretResponseStream(Request request, InputStream stream) {
        return stream;
    }

    public void postConnect(Request request) {
    }

    public void httpExchangeFailed(Request request, IOException exception) {
    }

    public void preConnect(HttpURLConnection connection, Request request) {
    }
}
