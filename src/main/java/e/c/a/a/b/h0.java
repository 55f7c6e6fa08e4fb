package e.c.a.a.b;

import java.io.InputStream;
import java.io.Reader;

/**
 * Four overloads build T from a stream, a reader, a string or a byte array.
 */
public interface h0<T> extends g<T> {
    T a(InputStream stream);

    T a(Reader reader);

    T a(String content);

    T a(byte[] bytes);
}
