/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: Fuel's Client with its Hook (a), the hook's four callbacks. Only the members
 * that copy uses; the app itself uses the real Fuel 2.3.1.
 */
package e.c.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface d_2 {
    interface a {
        InputStream a(a0 request, InputStream stream);

        void a(a0 request);

        void a(a0 request, IOException exception);

        void a(HttpURLConnection connection, a0 request);
    }
}
