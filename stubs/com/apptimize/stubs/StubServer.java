// STAND-IN for the SDK's servers (its maker's, which can't be had): a loopback WebSocket + HTTP server for tests.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * STAND-IN for the SDK's servers (its maker's, which can't be had), for tests and examples on
 * 127.0.0.1 only. Two loopback endpoints:
 * <ul>
 * <li>live connection ({@link #liveUrl()}): a WebSocket server (org.java-websocket's). It gunzips the SDK's
 * binary messages, keeps each message it receives ({@link #received()}) and answers it by sending it back in
 * the form it came (gzip binary or text). {@link #push} sends a message of the test's own;
 * {@link #dropConnections()} cuts the connections without a close frame.</li>
 * <li>metadata ({@link #metadataUrl()}): an HTTP server (the JDK's) that serves the metadata it was
 * given ({@link #serveMetadata}) or answers the status it was told to fail with ({@link #failWith}).</li>
 * </ul>
 * Point the SDK at it with {@code ApptimizeOptions.setServerUrls(stub.liveUrl(), stub.metadataUrl())}.
 */
public final class StubServer implements AutoCloseable {
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger opens = new AtomicInteger();
    private final AtomicInteger metadataRequests = new AtomicInteger();
    private volatile String metadata = "{}";
    private volatile int failStatus;
    private final Live live = new Live();
    private final HttpServer http;

    public StubServer() throws IOException, InterruptedException {
        live.setReuseAddr(true);
        live.start();
        if (!live.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket server did not start");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            metadataRequests.incrementAndGet();
            byte[] body = (failStatus != 0 ? "" : metadata).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(failStatus != 0 ? failStatus : HttpURLConnection.HTTP_OK, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    public String liveUrl() {
        return "ws://127.0.0.1:" + live.getPort() + "/";
    }

    public String metadataUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/metadata";
    }

    /** Serves this metadata from now on and stops failing. */
    public void serveMetadata(String json) {
        metadata = json;
        failStatus = 0;
    }

    /** Answers every metadata request with this HTTP status until {@link #serveMetadata} is called. */
    public void failWith(int status) {
        failStatus = status;
    }

    public int metadataRequests() {
        return metadataRequests.get();
    }

    public int opens() {
        return opens.get();
    }

    public List<String> received() {
        return received;
    }

    /** Sends a message to every connected client: gzip binary, as the SDK sends, or text. */
    public void push(String message, boolean gzip) throws IOException {
        for (WebSocket socket : live.getConnections()) {
            if (gzip) {
                socket.send(gzip(message));
            } else {
                socket.send(message);
            }
        }
    }

    public void dropConnections() {
        for (WebSocket socket : live.getConnections()) {
            socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped by the stub");
        }
    }

    @Override
    public void close() throws Exception {
        http.stop(0);
        live.stop(1000);
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String gunzip(ByteBuffer message) throws IOException {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private final class Live extends WebSocketServer {
        final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

        Live() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opens.incrementAndGet();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            // the server keeps nothing per connection
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
            conn.send(message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                String text = gunzip(message);
                received.add(text);
                conn.send(gzip(text));
            } catch (IOException e) {
                conn.close(CloseFrame.NO_UTF8, String.valueOf(e));
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
