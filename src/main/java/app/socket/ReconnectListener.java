/*
 * Logs each argument of a socket reconnect event as JSON. Connection flags are set only when the
 * connect event fires.
 */
package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.util.LogUtils;

public class ReconnectListener implements Emitter.Listener {

    public ReconnectListener(SocketClient client) {
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient reconnect");
        for (Object obj : args) {
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient reconnect: ").append(new Gson().toJson(obj)).toString());
        }
    }
}
