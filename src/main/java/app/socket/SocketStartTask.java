/*
 * Runs SocketClient.connect on an executor thread. The service passed in is not stored.
 */
package app.socket;

import com.example.weblibrary.SocketAndService.SocketService;

public class SocketStartTask implements Runnable {

    public SocketStartTask(SocketService service) {
    }

    @Override
    public void run() {
        SocketClient.SocketClientHolder.instance.connect();
    }
}
