/*
 * Receives the visitor-registration reply, parses its server_response object and passes it, with
 * the raw text, to ChatManager.handleLoginResponse. Replies that arrive after initialized is
 * cleared are only logged.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.SdkConfig;
import app.request.ResultCallback;
import app.util.LogUtils;

public class ServerResponseHandler implements ResultCallback {

    private final ChatManager chatManager;

    public ServerResponseHandler(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void onResponse(String content) {
        if (SdkConfig.initialized) {
            try {
                JSONObject response = new JSONObject(content);
                JSONObject serverResponse = response.getJSONObject("server_response");
                chatManager.handleLoginResponse(content, serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.error(e.getLocalizedMessage());
                // The delay depends on retryCount: 3 s for counts 0–4, 10 s for 5–9, then 20 s.
                // For example, count 7 waits 10 000 ms. Only a reply that is not JSON or lacks
                // server_response is retried.
                if (chatManager.retryCount < 5) {
                    chatManager.handler.postDelayed(chatManager.retryTask, 3 * 1000);
                } else if (chatManager.retryCount < 10) {
                    chatManager.handler.postDelayed(chatManager.retryTask, 10 * 1000);
                } else {
                    chatManager.handler.postDelayed(chatManager.retryTask, 20 * 1000);
                }
            }
        } else {
            LogUtils.info("isLogin: false");
        }
    }
}
