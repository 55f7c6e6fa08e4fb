package e.c.a.a.b;

public final class c_2 extends s {
    public final s d;

    public c_2(s inner) {
        // inner is handed to s together with its b, and also kept in d.
        super(inner, inner.b);
        this.d = inner;
    }
}
