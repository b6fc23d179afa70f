package com.lorsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's platform server, which can't be had here. It takes the SDK's request
 * messages, {"uri": path, "_POST" or "_GET": params}, POSTed to its root, and answers the two that
 * the launch flow sends: "/sdk/config" with the config object from config.json beside this file,
 * "/sdk/device_active" with status 0; any other uri gets 404. It prints each request and answer.
 */
public class PlatformServer {
    public static final String CONFIG_FILE = "stubs/com/lorsadex/stub/config.json";

    /** The config that "/sdk/config" answers with, read from CONFIG_FILE; null leaves it out. */
    public JSONObject config;
    /** The uri of each request taken, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port, 0 for any free one. */
    public PlatformServer(int port) throws IOException, JSONException {
        config = new JSONObject(new String(Files.readAllBytes(Paths.get(CONFIG_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            String uri = new JSONObject(request).optString("uri");
            requests.add(uri);
            if ("/sdk/config".equals(uri)) {
                answer.put("status", 0).put("config", config);
            } else if ("/sdk/device_active".equals(uri)) {
                answer.put("status", 0);
            } else {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
        }
        System.out.println("platform server <- " + request);
        System.out.println("platform server -> " + code + " " + answer);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
