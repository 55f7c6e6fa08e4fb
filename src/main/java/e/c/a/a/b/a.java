package e.c.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public interface a {
    /**
     * Reflection exceptions can also be thrown, so callers handle them alongside IOException.
     */
    long a(OutputStream outputStream) throws IOException, IllegalAccessException, InvocationTargetException;

    String a(String value);

    byte[] a() throws IOException, IllegalAccessException, InvocationTargetException;

    boolean b();

    /**
     * The return is boxed, so null is possible.
     */
    Long c();

    InputStream d();

    boolean isEmpty();
}
