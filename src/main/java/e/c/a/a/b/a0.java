package e.c.a.a.b;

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
 * Most methods return a0, so calls can be chained.
 */
public interface a0 extends d0.b {
    a0 a(a body);

    a0 a(String name, Object value);

    a0 a(String text, Charset charset);

    a0 a(Map<String, ? extends Object> map);

    a0 a(Function2<? super Long, ? super Long, Unit> handler);

    <T> e.c.a.a.b.j0.a a(h0<? extends T> deserializer,
            Function3<? super a0, ? super e0, ? super e.c.a.b.a<? extends T, ? extends s>, Unit> handler);

    URL a();

    void a(b0 value);

    void a(URL url);

    void a(List<? extends Pair<String, ? extends Object>> parameters);

    a0 b(String name, Object value);

    a0 b(Function2<? super Long, ? super Long, Unit> handler);

    b0 c();

    Map<String, a0> d();

    a e();

    y f();

    /**
     * Bundles a0, e0 and a result of byte[] or s into one triple.
     */
    Triple<a0, e0, e.c.a.b.a<byte[], s>> g();

    /**
     * Returns a collection, so one name can carry several values.
     */
    Collection<String> get(String name);

    /**
     * Kept as a list of pairs, so order holds and a name may repeat.
     */
    List<Pair<String, Object>> getParameters();

    w h();
}
