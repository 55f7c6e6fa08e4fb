/*
 * Describes a Fuel request whose method, URL, parameters, headers, body, execution options and
 * enabled features can be read or set; it runs either blocking through response() or through
 * responseObject, which hands the outcome to a handler and returns a CancellableRequest.
 */
package e.c.a.a.b;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Headers;
import com.github.kittinunf.fuel.core.Method;
import com.github.kittinunf.fuel.core.RequestExecutionOptions;
import com.github.kittinunf.fuel.core.RequestFactory;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.fuel.core.requests.CancellableRequest;
import com.github.kittinunf.result.Result;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Most methods return Request, so calls can be chained.
 */
public interface Request extends RequestFactory.RequestConvertible {
    Request body(Body body);

    Request header(String name, Object value);

    Request body(String text, Charset charset);

    Request header(Map<String, ? extends Object> map);

    /**
     * Progress handlers take two Long values and return Unit, as a Kotlin Function2.
     */
    Request requestProgress(Function2<? super Long, ? super Long, Unit> handler);

    <T> CancellableRequest responseObject(ResponseDeserializable<? extends T> deserializer,
            Function3<? super Request, ? super Response, ? super Result<? extends T, ? extends FuelError>, Unit> handler);

    URL getUrl();

    /**
     * The execution options can be replaced as a whole here and read back through
     * getExecutionOptions.
     */
    void setExecutionOptions(RequestExecutionOptions value);

    void setUrl(URL url);

    /**
     * Parameters are name and value pairs, and the value type is left open as Object.
     */
    void setParameters(List<? extends Pair<String, ? extends Object>> parameters);

    Request appendHeader(String name, Object value);

    Request responseProgress(Function2<? super Long, ? super Long, Unit> handler);

    RequestExecutionOptions getExecutionOptions();

    Map<String, Request> getEnabledFeatures();

    Body getBody();

    Method getMethod();

    /**
     * Bundles Request, Response and a result of byte[] or FuelError into one triple.
     */
    Triple<Request, Response, Result<byte[], FuelError>> response();

    /**
     * Looks up values under a name and returns a collection, so one name can give several values.
     */
    Collection<String> get(String name);

    List<Pair<String, Object>> getParameters();

    Headers getHeaders();
}
