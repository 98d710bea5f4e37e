/*
 * Forwards each payload of the SDK socket event to the web page through JsBridge, one call per
 * argument.
 */
package app.socket;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

import app.chat.bridge.JsBridge;

public class SdkMessageListener implements Emitter.Listener {

    public SdkMessageListener(SocketClient client) {
    }

    @Override
    public void call(Object... args) {
        for (int i = 0 ; i < args.length; i++) {
            // Every argument must be a JSONObject, or this cast throws ClassCastException.
            JSONObject jsonObject = (JSONObject) args[i];
            JsBridge.getInstance().sendReceiveMsg(jsonObject);
        }
    }
}
