package e.c.a.a.b;

public final class x extends Exception {
    public x(int statusCode, String message) {
        // x(404, "Not Found") gives the message "HTTP Exception 404 Not Found".
        super("HTTP Exception " + statusCode + " " + message);
    }
}
