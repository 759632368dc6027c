/*
 * Builds WebSocket frames and queues them on a single daemon thread, so writes to the socket
 * happen one at a time and in call order. Each queued FrameWriteTask receives this writer, which
 * gives it the socket, the lock and the error callback. The frame bytes, including a fresh random
 * mask, are built on the caller's thread before being queued.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes masked WebSocket frames to a socket's output stream, in order, on its own thread
 * ({@link FrameWriteTask}); write errors go to the callback.
 */
class FrameWriter {
    /**
     * These are the frame opcodes of RFC 6455: text, binary, close, ping and pong.
     */
    static final int TEXT = 1, BINARY = 2, CLOSE = 8, PING = 9, PONG = 10;
    private static final SecureRandom random = new SecureRandom();
    final Object lock = new Object();
    final SocketCallback callback;
    Socket socket;
    /**
     * The thread is a daemon, so a queued write does not keep the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, FrameWriter.class.getSimpleName());
        thread.setDaemon(true);
        return thread;
    });

    FrameWriter(SocketCallback callback) {
        this.callback = callback;
    }

    void write(int opcode, byte[] payload) {
        writer.execute(new FrameWriteTask(this, frame(opcode, payload)));
    }

    /** A final frame with the client's random mask, as RFC 6455 asks of clients. */
    static byte[] frame(int opcode, byte[] payload) {
        // 14 bytes covers the largest header: the opcode and length bytes (2), an 8-byte extended
        // length and a 4-byte mask.
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 14);
        // 0x80 sets the FIN bit, so every frame is sent whole, never fragmented.
        out.write(0x80 | opcode);
        int length = payload.length;
        if (length < 126) {
            // The high bit marks the payload as masked; for example, a 5-byte TEXT payload starts
            // with 0x81 0x85.
            out.write(0x80 | length);
        } else if (length < 65536) {
            // Lengths from 126 to 65535 use the 126 marker plus a 16-bit big-endian length; for
            // example, 300 bytes gives 0xFE 0x01 0x2C.
            out.write(0x80 | 126);
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                // The 64-bit length is big-endian, and an int fits in the low four bytes, so the
                // bytes for shifts 56 to 32 are always zero.
                out.write(shift > 24 ? 0 : length >>> shift);
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < length; i++) {
            // Each payload byte is XORed with mask byte i & 3, which cycles through the four mask
            // bytes.
            out.write(payload[i] ^ mask[i & 3]);
        }
        return out.toByteArray();
    }
}
