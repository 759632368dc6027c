// STAND-IN for the server that takes the SDK's event uploads (its maker's, which can't be had): loopback HTTP, for tests.
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the server that takes the SDK's event uploads (its maker's, which can't be had), for tests on
 * 127.0.0.1 only: an HTTP server (the JDK's) that keeps the body of each upload it receives and answers with
 * the status it was told to ({@link #answer}; 200 until then).
 */
public final class ResultsStub implements AutoCloseable {
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private volatile int status = HttpURLConnection.HTTP_OK;
    private final HttpServer http;

    public ResultsStub() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
    }

    public URL url() throws IOException {
        return new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/events");
    }

    public List<String> uploads() {
        return uploads;
    }

    public void answer(int status) {
        this.status = status;
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
