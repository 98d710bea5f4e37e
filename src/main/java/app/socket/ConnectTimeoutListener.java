/*
 * Runs when a socket connect attempt times out. It logs each argument as JSON and clears the
 * global and client connected flags, so sendMessage drops messages until a later connect succeeds.
 */
package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.config.SdkConfig;
import app.util.LogUtils;

public class ConnectTimeoutListener implements Emitter.Listener {

    public final SocketClient client;

    public ConnectTimeoutListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {
        LogUtils.log("SocketIOClient connect timeout");
        for (Object obj : args) {
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient connect timeout: ").append(new Gson().toJson(obj)).toString());
        }
        SdkConfig.connected = false;
        client.connected = false;
    }
}
