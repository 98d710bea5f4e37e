/*
 * Logs each argument of a socket "message" event as JSON. It ignores the client passed in and
 * changes no state.
 */
package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.util.LogUtils;

public class MessageListener implements Emitter.Listener {

    public MessageListener(SocketClient client) {
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient message");
        for (Object obj : args) {
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient message: ").append(new Gson().toJson(obj)).toString());
        }
    }
}
