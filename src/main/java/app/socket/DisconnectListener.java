/*
 * Runs on a socket disconnect. It logs each argument as JSON and clears the global and client
 * connected flags, which makes sendMessage return early until the next connect event.
 */
package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.config.SdkConfig;
import app.util.LogUtils;

public class DisconnectListener implements Emitter.Listener {

    public final SocketClient client;

    public DisconnectListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient disconnect");
        for (Object obj : args) {
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient disconnect: ").append(new Gson().toJson(obj)).toString());
        }
        SdkConfig.connected = false;
        client.connected = false;
    }
}
