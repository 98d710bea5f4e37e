/*
 * Main-looper dispatcher for CallbackDispatcher's messages. Each what code maps to one listener
 * call, and a null listener just skips that call. Some cases also change shared state: a login
 * error clears SdkConfig.initialized, and a quit with code "1" closes the SocketClient, clears
 * initialized and loggedIn, and releases the WebView. Payloads of new messages are also scanned so
 * that talkCreateCallback can report who the conversation is with.
 */
package app.chat.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.chat.ChatManager;
import app.config.SdkConfig;
import app.socket.SocketClient;
import app.util.LogUtils;

public class CallbackHandler extends Handler {// 保证暴露的方法在主线程中调用.

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 256:
                if (CallbackDispatcher.getInstance().initCallback != null) {
                    CallbackDispatcher.getInstance().initCallback.onInitSuccess();
                }
                break;
            case 257:
                if (CallbackDispatcher.getInstance().initCallback != null) {
                    CallbackDispatcher.getInstance().initCallback.onInitError("");
                }
                break;
            case 259:
                String json = (String) msg.obj;

                if (CallbackDispatcher.getInstance().loginCallback != null) {
                    CallbackDispatcher.getInstance().loginCallback.onLoginSuccess(json);
                }

                break;
            case 260:

                String error = (String) msg.obj;

                if (CallbackDispatcher.getInstance().loginCallback != null) {
                    CallbackDispatcher.getInstance().loginCallback.onLoginError(error);
                }
                // Cleared whether or not a login callback is registered, so checkLogin stops.
                SdkConfig.initialized = false;
                break;
            case 258:
                if (CallbackDispatcher.getInstance().loginCallback != null) {
                    CallbackDispatcher.getInstance().loginCallback.onLoadFinish();
                }

                break;
            case 261:

                // The raw JSON reaches messageCallback before any parsing, so a malformed payload
                // is still delivered.
                String newJson = (String) msg.obj;

                if (CallbackDispatcher.getInstance().messageCallback != null) {
                    CallbackDispatcher.getInstance().messageCallback.onNewMessage(newJson);
                }

                String workerName;
                String companyName;
                JsonObject body;
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject object = (JsonObject) parser.parse(newJson);
                    // If msgList is missing, it is null and the loop below throws
                    // NullPointerException. The catch takes it, so nothing is reported.
                    JsonArray msgList = (JsonArray) object.get("msgList");

                    // Every qualifying entry fires onTalkCreate, so a list with two agent entries
                    // reports twice.
                    for (JsonElement jsonElement : msgList) {

                        if (jsonElement instanceof JsonNull) {
                            LogUtils.info("body: JsonNull");
                        } else {

                            body = (JsonObject) jsonElement;

                            String sender = stringOf(body, "sender");
                            // Only entries with sender "2" count. A numeric 2 also matches,
                            // because stringOf returns "2".
                            if (sender == null || !sender.equals("2")) continue;
                            workerName = stringOf(body, "workerName");
                            // workerName takes priority. companyName is used only when workerName
                            // is absent, null or empty; for example, sender "2", workerName "" and
                            // companyName "X" reports "X".
                            if (workerName == null || workerName.isEmpty()) {
                                companyName = stringOf(body, "companyName");
                                if (companyName == null || companyName.isEmpty()) continue;

                                LogUtils.info("companyName: " + companyName);
                                if (CallbackDispatcher.getInstance().talkCreateCallback != null) {
                                    CallbackDispatcher.getInstance().talkCreateCallback.onTalkCreate(companyName);
                                }
                            } else {
                                LogUtils.info("workerName: " + workerName);
                                if (CallbackDispatcher.getInstance().talkCreateCallback != null) {
                                    CallbackDispatcher.getInstance().talkCreateCallback.onTalkCreate(workerName);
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

                if (CallbackDispatcher.getInstance().messageCallback != null) {
                    CallbackDispatcher.getInstance().messageCallback.onUnreadMessageClear(unreadJson);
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

                // A numeric 1 also matches, since getAsString gives "1", but 1.0 gives "1.0" and
                // counts as a failure.
                if (result.equals("1")) {

                    SocketClient.SocketClientHolder.instance.close();
                    if (CallbackDispatcher.getInstance().serviceCallback != null) {
                        CallbackDispatcher.getInstance().serviceCallback.onQuitSuccess();
                    }

                    // With both flags cleared and the WebView released, the next connect rebuilds
                    // the page, and checkLogin stays idle until initialized is set again.
                    SdkConfig.initialized = false;
                    SdkConfig.loggedIn = false;
                    ChatManager.releaseWebView();
                } else {
                    if (CallbackDispatcher.getInstance().serviceCallback != null) {
                        CallbackDispatcher.getInstance().serviceCallback.onQuitFailed();
                    }
                }
                break;
            case 264:
                if (CallbackDispatcher.getInstance().chatActivityCallback != null) {
                    CallbackDispatcher.getInstance().chatActivityCallback.onChatActivityFinished();
                }
                break;
        }
    }

    /**
     * The field's text, or null when the entry lacks it or holds JSON null.
     */
    private static String stringOf(JsonObject body, String name) {
        JsonElement value = body.get(name);
        // Numbers and booleans come back as their text; for example, 2 becomes "2".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
