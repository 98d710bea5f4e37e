package app.socket;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.util.LogUtils;

/**
 * Only logs socket errors; connection state stays unchanged.
 */
public class ErrorListener implements Emitter.Listener {

    public ErrorListener(SocketClient client) {
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient error");
        for (Object obj : args) {
            // The arguments are exceptions, logged by their text.
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient error: ").append(String.valueOf(obj)).toString());
        }
    }
}
