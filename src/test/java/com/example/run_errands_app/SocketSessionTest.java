package com.example.run_errands_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.SocketAndService.SocketService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.config.SdkConfig;
import app.socket.SocketClient;
import chatservice.ChatBackend;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The session behind the expiry check: SocketService is started as handleLoginResponse starts it
 * for an account that has not expired.
 */
public class SocketSessionTest extends AppTestBase {

    @Test
    public void theSessionRelaysPacketsBothWaysAndReconnectsWhileInitialized() throws Exception {
        ChatBackend backend = backend();
        SdkConfig.initialized = true;
        SdkConfig.visitorId = "v-1";
        SdkConfig.webView = new WebView(RuntimeEnvironment.getApplication());
        SdkConfig.loggedIn = true;
        // The test starts the service directly, as a login that is not expired would.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        SocketClient client = SocketClient.SocketClientHolder.instance;
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        // forceNew gives the agent its own connection, apart from the client's.
        options.forceNew = true;
        // The agent uses the same srv and arg as the client, so the relay passes packets between
        // the two.
        options.query = "srv=kfsdk&arg=" + SdkConfig.arg;
        Socket agent = IO.socket(backend.socketUrl(), options);
        try {
            assertEquals(R.mipmap.logo, shadowOf(service.get()).getLastForegroundNotification().getSmallIcon().getResId());
            // The page learns of the connection along with the visitor ID.
            assertTrue(runUntil(15000, () -> script("sdkSocket.connectSuccess") != null));
            assertTrue(script("sdkSocket.connectSuccess").contains("\"visitorId\":\"v-1\""));

            BlockingQueue<Object> toAgent = new LinkedBlockingQueue<>();
            agent.on(ChatBackend.EVENT, args -> toAgent.add(args[0]));
            agent.connect();
            assertTrue(runUntil(15000, agent::connected));
            new JSAndroid().emitMsg("{\"version\":1,\"packageType\":1,\"packageId\":\"p1\",\"clientId\":\"v-1\",\"body\":[{\"content\":\"hi\"}]}");
            JSONObject packet = (JSONObject) toAgent.poll(15, TimeUnit.SECONDS);
            assertEquals("p1", packet.getString("packageId"));
            assertTrue(packet.getString("body").contains("hi"));

            agent.emit(ChatBackend.EVENT, new JSONObject("{\"packageId\":\"p2\",\"body\":[{\"sender\":\"2\",\"content\":\"hello\"}]}"));
            assertTrue(runUntil(15000, () -> script("sdkSocket.receiveMsg") != null));
            assertTrue(script("sdkSocket.receiveMsg([{").contains("\"packageId\":\"p2\""));

            client.close();
            // The flag is cleared by hand, and the client must reconnect while initialized is
            // true.
            client.connected = false;
            assertTrue(runUntil(15000, () -> client.connected));

            // the keep-alive task ends with the service
            service.destroy();
            // Destroying the service must end its keep-alive executor.
            assertTrue(service.get().executor.awaitTermination(10, TimeUnit.SECONDS));
        } finally {
            // initialized is cleared first so the client does not reconnect while the test closes
            // it.
            SdkConfig.initialized = false;
            agent.close();
            client.close();
            service.get().executor.shutdownNow();
        }
    }

    @Test
    public void aFailedConnectAttemptMarksTheClientDisconnected() {
        SocketClient client = SocketClient.SocketClientHolder.instance;
        client.connected = true;
        SdkConfig.connected = true;
        // A connect error must clear both the client's flag and SdkConfig's.
        client.connectErrorListener.call(new Exception("websocket error"));
        assertFalse(client.connected);
        assertFalse(SdkConfig.connected);
    }
}
