/*
 * Smallest form of a type that the first commit's partial copy of Fuel (e/c/a/a) names under a
 * shortened name: Fuel's RequestFactory, with its Convenience (a) and RequestConvertible (b). Only
 * the members that copy uses; the app itself uses the real Fuel 2.3.1.
 */
package e.c.a.a.b;

import java.util.List;

import kotlin.Pair;

public interface d0 {
    interface a {
        a0 a(String path, List<? extends Pair<String, ? extends Object>> parameters);
    }

    interface b {
        a0 b();
    }
}
