package e.c.a.a;

import e.c.a.a.b.a0;
import e.c.a.a.b.d0;
import e.c.a.a.b.t;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class a implements d0.a {
    /**
     * This is static and false by default, so nothing prints until a caller sets it.
     */
    public static boolean b;
    /**
     * One shared instance.
     */
    public static final a c = new a();
    public final t a = t.s.a();

    // Prints the lazily built message only while the flag b is set
    public final void a(Function0<String> function) {
        if (b) {
            Object message = function.invoke();
            System.out.println(message);
        }
    }

    public a0 a(String s, List<? extends Pair<String, ? extends Object>> list) {
        // Delegates to the instance held in a.
        return a.a(s, list);
    }
}
