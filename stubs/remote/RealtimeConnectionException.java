// A stand-in for Firebase Remote Config's server exception under the name the app's build gave it,
// because Remote Config is not part of this build.
package remote;

/** A real-time config connection the server refused: its HTTP status and message. */
public final class RealtimeConnectionException extends Exception {
    public final int httpStatusCode;
    public final int code;

    public RealtimeConnectionException(int httpStatusCode, String message, int code) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.code = code;
    }
}
