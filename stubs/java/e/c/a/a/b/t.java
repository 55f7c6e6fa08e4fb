/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: Fuel's FuelManager (s = its shared instance, a() = getInstance()); the copy's
 * requests are not served, so get refuses. Only the members that copy uses; the app itself uses
 * the real Fuel 2.3.1.
 */
package e.c.a.a.b;

import java.util.List;

import kotlin.Pair;

public class t {
    public static final t s = new t();

    public t a() {
        return s;
    }

    public a0 a(String path, List<? extends Pair<String, ? extends Object>> parameters) {
        throw new UnsupportedOperationException("requests go through com.github.kittinunf.fuel.Fuel");
    }
}
