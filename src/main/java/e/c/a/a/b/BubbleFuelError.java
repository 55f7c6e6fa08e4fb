package e.c.a.a.b;

import com.github.kittinunf.fuel.core.FuelError;

public final class BubbleFuelError extends FuelError {
    public final FuelError inner;

    public BubbleFuelError(FuelError inner) {
        // inner is handed to FuelError together with its response, and also kept in the field inner.
        super(inner, inner.getResponse());
        this.inner = inner;
    }
}
