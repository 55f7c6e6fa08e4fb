package e.c.a.a.b;

public final class HttpException extends Exception {
    public HttpException(int statusCode, String message) {
        // HttpException(404, "Not Found") gives the message "HTTP Exception 404 Not Found".
        super("HTTP Exception " + statusCode + " " + message);
    }
}
