/*
 * Stand-in for android.net.http.AndroidHttpClient (removed from Android): hands on to Apache
 * HttpClient 4.5. Only the members the app calls. Plain http only: on this class path android-all's
 * org.apache.http.conn.ssl classes hide HttpClient's TLS socket factory (runs use the http stand-in).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        delegate = HttpClients.custom().setUserAgent(userAgent)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
