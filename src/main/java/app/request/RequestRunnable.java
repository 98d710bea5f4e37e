/*
 * Carries one POST body and callback so that RequestSender.post can run on an executor thread
 * instead of the caller's thread.
 */
package app.request;

public class RequestRunnable implements Runnable {
    public final RequestSender sender;
    public final String content;
    public final ResultCallback callback;

    public RequestRunnable(RequestSender sender, String content, ResultCallback callback) {
        this.sender = sender;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        sender.post(content, callback);
    }
}
