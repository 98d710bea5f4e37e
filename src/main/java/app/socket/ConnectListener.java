/*
 * Runs when the socket connects. It logs each argument as JSON and sets the global and client
 * connected flags to true, so sendMessage starts emitting. It then tells the web page through
 * JsBridge.
 */
package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.chat.bridge.JsBridge;
import app.config.SdkConfig;
import app.util.LogUtils;

public class ConnectListener implements Emitter.Listener {

    public final SocketClient client;

    public ConnectListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient connected");
        for (Object obj : args) {
            // Each argument is serialized with a new Gson only for the log line.
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient connected: ").append(new Gson().toJson(obj)).toString());
        }
        SdkConfig.connected = true;
        client.connected = true;
        JsBridge.getInstance().sendConnectSuccess();
    }
}
