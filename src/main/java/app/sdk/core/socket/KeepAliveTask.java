package app.sdk.core.socket;

import com.example.weblibrary.SocketAndService.SocketService;

import app.config.SdkConfig;
import app.socket.SocketClient;

/**
 * Runs on the service's executor while the session lasts, connecting the socket again whenever it
 * has dropped.
 */
public class KeepAliveTask implements Runnable {

    /**
     * The socket is checked every 3 seconds.
     */
    private static final long CHECK_INTERVAL_MILLIS = 3000;

    public KeepAliveTask(SocketService service) {
    }

    @Override
    public void run() {
        while (SdkConfig.initialized) {
            try {
                Thread.sleep(CHECK_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the task.
                return;
            }
            // initialized is read again after the sleep, so no reconnect starts once the session
            // has ended.
            if (SdkConfig.initialized && !SocketClient.SocketClientHolder.instance.connected) {
                SocketClient.SocketClientHolder.instance.connect();
            }
        }
    }
}
