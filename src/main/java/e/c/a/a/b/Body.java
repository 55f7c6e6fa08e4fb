/*
 * Declares a body that writes itself to an output stream, converts to a byte array, stream or
 * string, and reports its length, emptiness and consumed state.
 */
package e.c.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public interface Body {
    long writeTo(OutputStream outputStream) throws IOException, IllegalAccessException, InvocationTargetException;

    String asString(String value);

    byte[] toByteArray() throws IOException, IllegalAccessException, InvocationTargetException;

    boolean isConsumed();

    Long getLength();

    InputStream toStream();

    boolean isEmpty();
}
