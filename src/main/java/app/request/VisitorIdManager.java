/*
 * Builds the guest-login form body from SdkConfig and posts it on a private single-thread
 * executor. Registrations therefore run one at a time, in call order, off the caller's thread. One
 * shared instance is created the first time the holder class is used.
 */
package app.request;

import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.StringBuilderHelper;
import app.config.SdkConfig;

public class VisitorIdManager {

    public RequestSender requester;
    public ExecutorService executorService;
    private VisitorIdManager() {
        this.requester = new RequestSender();
        // With a single thread, a later registration cannot overlap an earlier one.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public static class VisitorIdManagerHolder {
        /**
         * The JVM initializes the holder class once and only on first access, which makes this a
         * lazy, single creation.
         */
        public static final VisitorIdManager instance = new VisitorIdManager();
    }

    public void registerVisitorId(ResultCallback callback) {
        String content;
        // type=1 when no visitor id is held yet, type=0 when one exists; arg is encoded as a form
        // value.
        if (SdkConfig.visitorId == null || SdkConfig.visitorId.isEmpty()) {
            content = StringBuilderHelper.newBuilderWith("action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=1&arg=")
                    .append(Uri.encode(SdkConfig.arg)).toString();
        } else {
            content = StringBuilderHelper.newBuilderWith("action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=0&arg=")
                    .append(Uri.encode(SdkConfig.arg)).toString();
        }
        // The callback runs later on the executor thread.
        this.requester.postAsync(this.executorService, content, callback);
    }
}
