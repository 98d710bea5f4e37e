package app.chat.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.config.SdkConfig;
import app.socket.SocketClient;
import app.util.LogUtils;

/**
 * Message codes 256 to 264 are those posted by CallbackDispatcher; each one fans out to the
 * registered callback.
 */
public class CallbackHandler extends Handler {// 保证暴露的方法在主线程中调用.

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 256:
                if (CallbackDispatcher.getInitCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getInitCallback(CallbackDispatcher.getInstance()).onInitSuccess();
                }
                break;
            case 257:
                if (CallbackDispatcher.getInitCallback(CallbackDispatcher.getInstance()) != null) {
                    // Code 257 has no sender in CallbackDispatcher, and the error text is always
                    // empty.
                    CallbackDispatcher.getInitCallback(CallbackDispatcher.getInstance()).onInitError("");
                }
                break;
            case 259:
                String json = (String) msg.obj;

                if (CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()).onLoginSuccess(json);
                }

                break;
            case 260:

                String error = (String) msg.obj;

                if (CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()).onLoginError(error);
                }
                // Cleared whether or not a login callback is registered, so checkLogin stops.
                SdkConfig.initialized = false;
                break;
            case 258:
                if (CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getLoginCallback(CallbackDispatcher.getInstance()).onLoadFinish();
                }

                break;
            // Each new-message payload is also scanned for an agent name to report a created talk.
            case 261:

                String newJson = (String) msg.obj;

                if (CallbackDispatcher.getMessageCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getMessageCallback(CallbackDispatcher.getInstance()).onNewMessage(newJson);
                }

                String workerName;
                String companyName;
                JsonElement jsonElement;
                JsonObject body;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = (JsonObject) parser.parse(newJson);
                    // A missing msgList makes the loop throw NullPointerException, which the catch
                    // below logs.
                    JsonArray msgList = (JsonArray) object.get("msgList");

                    for (Object o : msgList) {

                        jsonElement = (JsonElement) o;

                        if (jsonElement instanceof JsonNull) {
                            LogUtils.info("body: JsonNull");
                        } else {

                            body = (JsonObject) jsonElement;

                            String sender = stringOf(body, "sender");
                            // Only entries whose sender is "2" are considered; others are skipped.
                            if (sender == null || !sender.equals("2")) continue;
                            workerName = stringOf(body, "workerName");
                            // The worker name wins; companyName is used only when it is empty, and
                            // entries with neither are skipped.
                            if (workerName == null || workerName.isEmpty()) {
                                companyName = stringOf(body, "companyName");
                                if (companyName == null || companyName.isEmpty()) continue;

                                LogUtils.info("companyName: " + companyName);
                                if (CallbackDispatcher.getTalkCreateCallback(CallbackDispatcher.getInstance()) != null) {
                                    CallbackDispatcher.getTalkCreateCallback(CallbackDispatcher.getInstance()).onTalkCreate(companyName);
                                }
                            } else {
                                LogUtils.info("workerName: " + workerName);
                                if (CallbackDispatcher.getTalkCreateCallback(CallbackDispatcher.getInstance()) != null) {
                                    CallbackDispatcher.getTalkCreateCallback(CallbackDispatcher.getInstance()).onTalkCreate(workerName);
                                }
                            }
                        }

                    }
                } catch (JsonParseException | NullPointerException e) {
                    e.printStackTrace();
                    LogUtils.error(e.getLocalizedMessage());
                }
                break;
            case 262:
                String unreadJson = (String) msg.obj;

                if (CallbackDispatcher.getMessageCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getMessageCallback(CallbackDispatcher.getInstance()).onUnreadMessageClear(unreadJson);
                }
                break;

            case 263:

                String quitJson = (String) msg.obj;
                JsonParser parser = new JsonParser();
                String result;
                // An unparsable or code-less quit payload counts as a failed quit.
                try {
                    JsonObject jsonObject = parser.parse(quitJson).getAsJsonObject();
                    result = jsonObject.get("code").getAsString();
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
                    LogUtils.error(e.getLocalizedMessage());
                    result = "";
                }

                // Only code "1" tears down the session; other codes only report failure.
                if (result.equals("1")) {

                    SocketClient.SocketClientHolder.instance.close();
                    if (CallbackDispatcher.getServiceCallback(CallbackDispatcher.getInstance()) != null) {
                        CallbackDispatcher.getServiceCallback(CallbackDispatcher.getInstance()).onQuitSuccess();
                    }

                    // Clearing these makes checkLogin a no-op and holds further JS calls in
                    // JsBridge until a new login.
                    SdkConfig.initialized = false;
                    SdkConfig.loggedIn = false;
                    if (SdkConfig.webView != null) {
                        // Assumes the WebView was last attached to a LinearLayout; any other
                        // parent type throws.
                        LinearLayout webViewContainer = (LinearLayout) SdkConfig.webView.getParent();
                        if (webViewContainer != null) {
                            webViewContainer.removeView(SdkConfig.webView);
                        }
                        SdkConfig.webView.clearCache(false);
                        SdkConfig.webView.destroy();
                        // Dropping the reference makes the next connect build a fresh WebView.
                        SdkConfig.webView = null;
                    }
                } else {
                    if (CallbackDispatcher.getServiceCallback(CallbackDispatcher.getInstance()) != null) {
                        CallbackDispatcher.getServiceCallback(CallbackDispatcher.getInstance()).onQuitFailed();
                    }
                }
                break;
            case 264:
                if (CallbackDispatcher.getChatActivityCallback(CallbackDispatcher.getInstance()) != null) {
                    CallbackDispatcher.getChatActivityCallback(CallbackDispatcher.getInstance()).onChatActivityFinished();
                }
                break;
        }
    }

    /**
     * The field's text, or null when the entry lacks it or holds JSON null.
     */
    private static String stringOf(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
