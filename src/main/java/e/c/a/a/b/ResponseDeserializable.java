/*
 * Extends Fuel's Deserializable so that a T can be built from a stream, a reader, a string or raw
 * bytes.
 */
package e.c.a.a.b;

import com.github.kittinunf.fuel.core.Deserializable;

import java.io.InputStream;
import java.io.Reader;

public interface ResponseDeserializable<T> extends Deserializable<T> {
    T deserialize(InputStream stream);

    T deserialize(Reader reader);

    T deserialize(String content);

    T deserialize(byte[] bytes);
}
