/*
 * Stand-in for the app's cloud backend, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that keeps its data in memory. Its global config names the stand-in's own base URLs,
 * so every later call of the app comes back to it.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer server;
    private final Gson gson = new Gson();

    /**
     * Port 0 takes any free port.
     */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The address the app reads its global config from (the "globalconfig.url" setting).
     */
    public String configUrl() {
        return baseUrl() + "content/js/globalconfig?json=true";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/content/js/globalconfig")) {
            send(exchange, 200, reply(200, "ok", globalConfig()));
        } else {
            send(exchange, 404, reply(404, "not found", null));
        }
    }

    private Map<String, Object> globalConfig() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("VERSION", "1.0");
        data.put("COPYRIGHT", "");
        data.put("COOKIE_DOMAIN", "127.0.0.1");
        data.put("CLOUD_API", baseUrl());
        data.put("CLOUD_FILE_API", baseUrl());
        data.put("CLOUD_APP_API", baseUrl());
        data.put("COMPANY_COOKIE_NAME", "login_company_ticket");
        return data;
    }

    private Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
