/*
 * Methods that the WebView's JavaScript can call through @JavascriptInterface; they run on a
 * WebView background thread, not the UI thread. emitMsg rebuilds a message from the page's JSON
 * and sends it through the shared SocketClient; the other calls hand strings to
 * CallbackDispatcher.
 */
package com.example.weblibrary.ChatExchange;

import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.bridge.CallbackDispatcher;
import app.socket.SocketClient;
import app.util.LogUtils;

public class JSAndroid {

    /**
     * Accepts its argument and discards it.
     */
    @JavascriptInterface
    public void print(String data){
    }

    @JavascriptInterface
    public void emitMsg(String data) {
        // Malformed JSON throws a Gson parse exception, and a missing key makes get return null so
        // the getAs call throws NullPointerException; the JSONException handler below catches
        // neither.
        JsonObject asJsonObject = new JsonParser().parse(data).getAsJsonObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", asJsonObject.get("version").getAsInt());
            obj.put("packageType", asJsonObject.get("packageType").getAsInt());
            obj.put("packageId", asJsonObject.get("packageId").getAsString());
            obj.put("clientId", asJsonObject.get("clientId").getAsString());
            obj.put("body", asJsonObject.getAsJsonArray("body"));
            SocketClient.SocketClientHolder.instance.sendMessage(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error(e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void getQuitState(String state) {
        CallbackDispatcher.getInstance().sendQuitResult(state);
    }

    @JavascriptInterface
    public void talkInfo(String data) {
        CallbackDispatcher.getInstance().onNewMessage(data);
    }

    @JavascriptInterface
    public void clearUnreadNum(String messageId) {
        CallbackDispatcher.getInstance().onUnreadMessageClear(messageId);
    }
}
