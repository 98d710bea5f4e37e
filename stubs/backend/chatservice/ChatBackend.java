// Stand-in for the chat service's backend, which can't be had here. It runs on loopback for the
// tests and the start example: the visitor registration over HTTPS that RequestSender posts to
// SdkConfig.baseUrl, and the socket.io relay that SocketClient joins at SdkConfig.socketUrl.
// It holds no paid account: every registration it accepts is answered as expired.
package chatservice;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ChatBackend implements AutoCloseable {

    public static final String EVENT = "com_eiisys_sdk";

    private final HttpsServer registration;
    private final SocketIOServer relay;

    /**
     * Serves registration with the key in the PKCS12 keystore, which the client JVM trusts.
     */
    public ChatBackend(String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        registration = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        registration.setHttpsConfigurator(new HttpsConfigurator(tls));
        registration.createContext("/", this::register);
        registration.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        }
        config.setTransports(Transport.WEBSOCKET);
        // Only srv=kfsdk with an arg connects.
        config.setAuthorizationListener(handshake -> "kfsdk".equals(handshake.getSingleUrlParam("srv")) && !argOf(handshake).isEmpty());
        relay = new SocketIOServer(config);
        // Each packet goes on to every other connection under the same arg.
        relay.addEventListener(EVENT, Map.class, (client, packet, ack) -> {
            for (SocketIOClient other : relay.getAllClients()) {
                if (other != client && argOf(other.getHandshakeData()).equals(argOf(client.getHandshakeData()))) {
                    other.sendEvent(EVENT, packet);
                }
            }
        });
        relay.start();
    }

    private static String argOf(HandshakeData handshake) {
        String arg = handshake.getSingleUrlParam("arg");
        return arg == null ? "" : arg;
    }

    public String baseUrl() {
        return "https://localhost:" + registration.getAddress().getPort() + "/saas";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + relay.getConfiguration().getPort();
    }

    /**
     * action=SdkGuestLgn&app_key=...&type=0|1&arg=..., read as form fields only when the body is
     * sent as form-encoded: type 1 gets a new visitor ID, type 0 an empty one; another action or an
     * empty arg gets status 400.
     */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String arg = form.getOrDefault("arg", "");
        String reply;
        if ("SdkGuestLgn".equals(form.get("action")) && !arg.isEmpty()) {
            String visitorId = "1".equals(form.get("type")) ? "visitor-" + UUID.randomUUID() : "";
            String companyId = "company-" + UUID.nameUUIDFromBytes(arg.getBytes(StandardCharsets.UTF_8));
            reply = "{\"server_response\":{\"status_code\":\"201\",\"details\":{\"visitorId\":\"" + visitorId
                    + "\",\"companyId\":\"" + companyId + "\",\"isExpire\":\"y\"}}}";
        } else {
            reply = "{\"server_response\":{\"status_code\":\"400\",\"details\":{}}}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        registration.stop(0);
        relay.stop();
    }
}
