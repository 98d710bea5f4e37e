/*
 * Owns the one socket.io connection, reached through the holder class. connect builds a
 * websocket-only socket with automatic reconnection, registers the listeners and starts
 * connecting. close detaches most listeners, disconnects and drops the socket. sendMessage emits
 * on the SDK event, and the listeners set the connected flag it checks before sending.
 */
package app.socket;

import android.net.Uri;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import app.util.StringBuilderHelper;
import app.config.SdkConfig;
import app.util.LogUtils;

public class SocketClient {

    public Socket socket;
    /**
     * Volatile but checked outside the lock, so a send can race a disconnect; sendMessage reads the
     * socket once, so a closed socket is skipped.
     */
    public volatile boolean connected = false;
    /**
     * Taken only in sendMessage, around reading and using the socket field.
     */
    public final Object lock = new Object();

    /**
     * Listeners are kept as fields so that close can pass the same instances to off.
     */
    public final Emitter.Listener errorListener = new ErrorListener(this);
    public final Emitter.Listener messageListener = new MessageListener(this);
    public final Emitter.Listener disconnectListener = new DisconnectListener(this);
    public final Emitter.Listener connectErrorListener = new ConnectErrorListener(this);
    public final Emitter.Listener connectTimeoutListener = new ConnectTimeoutListener(this);
    public final Emitter.Listener connectListener = new ConnectListener(this);
    public final Emitter.Listener reconnectListener = new ReconnectListener(this);
    public final Emitter.Listener sdkMessageListener = new SdkMessageListener(this);

    private SocketClient() {
    }

    public static class SocketClientHolder {
        public static final SocketClient instance = new SocketClient();
    }

    public void sendMessage(Object message) {
        if (!this.connected) return;
        synchronized (this.lock) {
            Socket socket = this.socket;
            if (socket != null) {
                socket.emit("com_eiisys_sdk", message);
            }
        }
    }

    public void close() {
        LogUtils.log("SocketIOClient close");
        if (this.socket != null) {
            this.socket.off("connect", this.connectListener);
            this.socket.off("disconnect", this.disconnectListener);
            this.socket.off("connect_error", this.connectErrorListener);
            this.socket.off("connect_timeout", this.connectTimeoutListener);
            this.socket.off("reconnect", this.reconnectListener);
            this.socket.off("com_eiisys_sdk", this.sdkMessageListener);

            // The disconnect listener was removed above, so it does not run for this disconnect
            // and the connected flags keep their current values.
            this.socket.disconnect();

            this.socket = null;
        }
    }

    public void connect() {  // 绑定回调
        try {
            // Reconnection tries again after 1000 ms, and each connect attempt times out after 500
            // ms.
            IO.Options options = new IO.Options();
            // Uses only websocket transport, with no polling fallback.
            options.transports = new String[]{"websocket"};
            options.reconnection = true;
            options.reconnectionDelay = 1000;
            options.timeout = 500;
            // arg is encoded, so reserved characters in it stay in its value.
            options.query = StringBuilderHelper.newBuilderWith("srv=kfsdk&arg=")
                    .append(Uri.encode(SdkConfig.arg)).toString();
            String url = SdkConfig.socketUrl;
            LogUtils.log(StringBuilderHelper.newBuilderWith("SocketIOClient connecting ").append(url).toString());

            // Any earlier socket is closed first, so its listeners do not fire alongside the new
            // one.
            if (this.socket != null) {
                close();
            }

            // A malformed socketUrl makes this throw URISyntaxException, which is logged below,
            // and the socket field stays null.
            this.socket = IO.socket(url, options);
            this.socket.on("error", this.errorListener);
            this.socket.on("message", this.messageListener);
            this.socket.on("connect", this.connectListener);
            this.socket.on("disconnect", this.disconnectListener);
            this.socket.on("connect_error", this.connectErrorListener);
            this.socket.on("connect_timeout", this.connectTimeoutListener);
            this.socket.on("reconnect", this.reconnectListener);
            this.socket.on("com_eiisys_sdk", this.sdkMessageListener);
            // Connecting is asynchronous; the outcome arrives through the connect, error and
            // timeout listeners.
            this.socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
            LogUtils.logError(e.getLocalizedMessage());
        }
    }
}
