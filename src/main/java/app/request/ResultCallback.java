package app.request;

/**
 * Hears the reply to one POST; RequestSender casts it to ServerResponseHandler before use.
 */
public interface ResultCallback {
    void onResponse(String content);
}
