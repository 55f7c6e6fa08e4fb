package e.c.a.a;

import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Request;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class Fuel {
    /**
     * This is static and false by default, so nothing prints until a caller sets it.
     */
    public static boolean trace;
    /**
     * One shared instance.
     */
    public static final Fuel INSTANCE = new Fuel();
    public final FuelManager manager = FuelManager.Companion.getInstance();

    // Prints the lazily built message only while the flag trace is set
    public final void trace(Function0<String> function) {
        if (trace) {
            Object message = function.invoke();
            System.out.println(message);
        }
    }

    public Request get(String s, List<? extends Pair<String, ? extends Object>> list) {
        // Delegates to the instance held in manager.
        return manager.get(s, list);
    }
}
