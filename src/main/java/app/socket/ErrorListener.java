package app.socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.util.LogUtils;

/**
 * Only logs socket errors; the built text in sb is never used and connection state stays
 * unchanged.
 */
public class ErrorListener implements Emitter.Listener {

    public ErrorListener(SocketClient client) {
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient error");
        StringBuilder sb = new StringBuilder();
        for (Object obj : args) {
            // A new Gson per argument; arguments Gson cannot serialize throw here.
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient error: ").append(new Gson().toJson(obj)).toString());
            sb.append(new Gson().toJson(obj));
        }
    }
}
