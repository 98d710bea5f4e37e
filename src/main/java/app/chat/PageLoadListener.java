/*
 * Listener handed to WebClient; it ignores loading-state changes and the manager.
 */
package app.chat;

import app.web.WebClient;

public class PageLoadListener implements WebClient.WebClientListener {

    public PageLoadListener(ChatManager manager) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }
}
