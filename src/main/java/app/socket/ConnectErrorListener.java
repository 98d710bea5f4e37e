/*
 * Handles socket connect errors by logging each argument as text. It then sets both the global
 * flag and the client's flag to false, so SocketClient.sendMessage drops messages until a connect
 * event sets them back.
 */
package app.socket;

import io.socket.emitter.Emitter;

import app.util.StringBuilderHelper;
import app.config.SdkConfig;
import app.util.LogUtils;

public class ConnectErrorListener implements Emitter.Listener {

    public final SocketClient client;

    public ConnectErrorListener(SocketClient client) {
        this.client = client;
    }

    @Override
    public void call(Object... args) {

        LogUtils.log("SocketIOClient connect error");
        // The arguments are exceptions, logged by their text.
        for (Object obj : args) {
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient connect error: ").append(String.valueOf(obj)).toString());
        }
        SdkConfig.connected = false;
        client.connected = false;
    }
}
