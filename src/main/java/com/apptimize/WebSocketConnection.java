/*
 * Runs one WebSocket client connection on a daemon reader thread that connect starts: the thread
 * opens the socket, performs the upgrade handshake, publishes the socket under the inherited lock
 * and reads frames until a close frame or a failure. send, ping and close write under the same
 * lock and refuse or skip while no socket is published or closing is set. The callback hears of
 * opening, messages, close and failure, and the socket is closed and unpublished whenever the
 * thread ends.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * A client WebSocket (RFC 6455) over a plain or TLS socket: the HTTP upgrade handshake, whose status line
 * {@link StatusLine} parses; masked frames out through {@link FrameWriter}; text, binary, ping and close
 * frames in, on a reader thread per connection. Events go to the {@link SocketCallback}.
 */
class WebSocketConnection extends FrameWriter {
    /** Response header of the handshake that names the server's SDK version. */
    static final String VERSION_HEADER = "x-sdk-version";
    /**
     * Appended to the client key before hashing, to get the accept value the server must return.
     */
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Bounds the TCP connect only; no read timeout is set, so the reader blocks until data arrives
     * or the connection drops.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private final URI uri;
    private final List<?> headers;
    /**
     * Guarded by lock; set once a close frame is sent or received, and read in run to tell an
     * expected end from a failure.
     */
    private boolean closing;

    WebSocketConnection(URI uri, SocketCallback callback, List<?> headers) {
        super(callback);
        this.uri = uri;
        this.headers = headers;
    }

    void connect() {
        Thread reader = new Thread(this::run, WebSocketConnection.class.getSimpleName());
        reader.setDaemon(true);
        reader.start();
    }

    void send(byte[] message) throws IOException {
        synchronized (lock) {
            if (socket == null || closing) {
                // Before the handshake completes, or once closing starts, sending fails with the
                // URI as the message.
                throw new IOException(uri.toString());
            }
            write(BINARY, message);
        }
    }

    void ping() {
        synchronized (lock) {
            if (socket != null && !closing) {
                write(PING, new byte[0]);
            }
        }
    }

    /** Starts the closing handshake; the reader ends when the server answers or the socket drops. */
    void close() {
        synchronized (lock) {
            if (socket != null && !closing) {
                closing = true;
                write(CLOSE, new byte[0]);
            }
        }
    }

    private void run() {
        Socket opened = null;
        try {
            boolean secure = "wss".equals(uri.getScheme()) || "https".equals(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
            opened = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            opened.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MILLIS);
            DataInputStream in = new DataInputStream(opened.getInputStream());
            Map<String, String> response = handshake(opened, in, port);
            synchronized (lock) {
                // Published only after the handshake, so send and ping cannot write into the
                // upgrade exchange.
                socket = opened;
                closing = false;
            }
            callback.onOpen(response.get(VERSION_HEADER));
            readFrames(in);
            callback.onClose(uri.toString());
        } catch (Exception e) {
            boolean expected;
            synchronized (lock) {
                // A failure after close was requested, or after the server's close frame arrived,
                // counts as the expected end and is reported as a close, not an error.
                expected = closing;
            }
            if (expected) {
                callback.onClose(uri.toString());
            } else {
                callback.onError(e);
            }
        } finally {
            synchronized (lock) {
                // Clears the field only if it still holds this thread's socket, leaving in place a
                // socket that another run published.
                if (socket == opened) {
                    socket = null;
                }
            }
            try {
                if (opened != null) {
                    opened.close();
                }
            } catch (IOException ignored) {
                // the socket is gone either way
            }
        }
    }

    private Map<String, String> handshake(Socket opened, InputStream in, int port)
            throws IOException, NoSuchAlgorithmException {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        String key = Base64.getEncoder().encodeToString(nonce);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        StringBuilder request = new StringBuilder("GET ").append(path)
                .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n")
                .append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n")
                .append("Upgrade: websocket\r\nConnection: Upgrade\r\n")
                .append("Sec-WebSocket-Key: ").append(key).append("\r\nSec-WebSocket-Version: 13\r\n");
        // Each extra header goes out through its toString, so entries must be complete header
        // lines.
        for (Object header : headers) {
            request.append(header).append("\r\n");
        }
        opened.getOutputStream().write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        opened.getOutputStream().flush();

        StatusLine status = StatusLine.parse(readLine(in));
        if (status.statusCode != 101) {
            throw new ProtocolException(status.toString());
        }
        Map<String, String> response = new HashMap<>();
        // Reads header lines up to the blank line that ends the response head; names are
        // lower-cased so lookups ignore case, and a repeated name keeps its last value.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                response.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
        // A missing or different accept header means the server did not complete the upgrade for
        // this key.
        if (!Base64.getEncoder().encodeToString(digest).equals(response.get("sec-websocket-accept"))) {
            throw new ProtocolException(String.valueOf(response.get("sec-websocket-accept")));
        }
        return response;
    }

    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageType = 0;
        while (true) {
            int head = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            // The low seven bits hold the length; 126 and 127 announce a 16-bit or 64-bit length
            // next. Example: a second byte of 0xFE has the mask bit set and announces a 16-bit
            // length.
            long length = second & 0x7f;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            // A 64-bit length read as negative, or too large for one Java array, ends the
            // connection.
            if (length < 0 || length > Integer.MAX_VALUE) {
                throw new ProtocolException(String.valueOf(length));
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i & 3];
            }
            int opcode = head & 0x0f;
            if (opcode == CLOSE) {
                boolean answer;
                synchronized (lock) {
                    // Answers with a close only if this side had not already sent one; either way
                    // closing is set, so send and ping stop.
                    answer = !closing;
                    closing = true;
                }
                if (answer) {
                    new FrameWriteTask(this, frame(CLOSE, new byte[0])).run();
                }
                return;
            } else if (opcode == PING) {
                // Pings get a pong with the same payload; incoming pongs are ignored.
                write(PONG, payload);
            } else if (opcode != PONG) {
                if (opcode != 0) {
                    // A nonzero opcode starts a new message, discarding any unfinished one; opcode
                    // 0 continues the current message.
                    messageType = opcode;
                    message.reset();
                }
                message.write(payload, 0, payload.length);
                // The FIN bit ends the message. Example: head 0x82 has FIN (0x80) set and opcode
                // 0x82 & 0x0f = 2. Messages of other types are assembled but dropped.
                if ((head & 0x80) != 0) {
                    if (messageType == TEXT) {
                        callback.onText(new String(message.toByteArray(), StandardCharsets.UTF_8));
                    } else if (messageType == BINARY) {
                        callback.onBinary(message.toByteArray());
                    }
                    message.reset();
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads byte by byte up to LF, dropping every CR and the LF itself; reaching the end of
        // the stream first throws EOFException.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
