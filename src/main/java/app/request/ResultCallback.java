package app.request;

/**
 * Marker type; RequestSender casts it to ServerResponseHandler before use.
 */
public interface ResultCallback {
}
