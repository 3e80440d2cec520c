/*
 * Stand-in for the Ricoh 360° camera, a device that is not here: a small HTTP server on 127.0.0.1
 * that speaks the camera's OSC API as the app uses it. POST /osc/state, /osc/commands/execute
 * (camera.startSession, camera.setOptions, camera.takePicture, camera.getLivePreview) and
 * /osc/commands/status; GET /files/... serves the pictures it took. It remembers its sessions and
 * options (clientVersion 2 moves it from API version 1 to 2, which needs no session), makes each
 * picture and live-view frame itself as a plain JPEG, and streams the live view as
 * multipart/x-mixed-replace.
 */
package ricoh;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RicohCameraServer {
    private static final String BOUNDARY = "osclivepreview";
    /** Time the camera takes to expose and store a picture. */
    private static final long CAPTURE_MILLIS = 2500;
    private static final long FRAME_MILLIS = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();
    private volatile boolean running;
    private volatile int apiVersion;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonElement> options = new ConcurrentHashMap<>();
    /** Commands run so far, by id: each is the reply that /osc/commands/status gives. */
    private final Map<String, JsonObject> commands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> received = new ConcurrentHashMap<>();
    private int lastId;
    private volatile boolean storageFull;

    /**
     * Port 0 takes any free port; apiVersion is the OSC API version (1 or 2) the camera starts in.
     */
    public RicohCameraServer(int port, int apiVersion) throws IOException {
        this.apiVersion = apiVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public RicohCameraServer start() {
        running = true;
        server.start();
        return this;
    }

    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The value of the "camera.ricoh.host" setting that points the app at this camera.
     */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int apiVersion() {
        return apiVersion;
    }

    /** The option as last set, or null. */
    public String option(String name) {
        JsonElement value = options.get(name);
        return value == null ? null : value.getAsString();
    }

    /** With a full storage a capture ends in an error instead of a picture. */
    public void setStorageFull(boolean full) {
        storageFull = full;
    }

    /** How many times a command (such as "camera.setOptions") was received. */
    public int received(String command) {
        return received.getOrDefault(command, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/") && files.containsKey(path)) {
                sendBytes(exchange, "image/jpeg", files.get(path));
            } else if (path.equals("/osc/state")) {
                sendJson(exchange, 200, state());
            } else if (path.equals("/osc/commands/status")) {
                JsonObject command = commands.get(body(exchange).get("id").getAsString());
                sendJson(exchange, command == null ? 400 : 200,
                        command == null ? error("camera.status", "invalidParameterValue", "unknown id") : command);
            } else if (path.equals("/osc/commands/execute")) {
                execute(exchange, body(exchange));
            } else {
                sendJson(exchange, 404, error("", "unknownCommand", path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, error("", "invalidParameterValue", e.toString()));
        }
    }

    private void execute(HttpExchange exchange, JsonObject body) throws IOException {
        String name = body.get("name").getAsString();
        received.merge(name, 1, Integer::sum);
        JsonObject parameters = body.has("parameters") ? body.getAsJsonObject("parameters") : new JsonObject();
        String sessionId = parameters.has("sessionId") ? parameters.get("sessionId").getAsString() : null;
        if (!name.equals("camera.startSession") && (sessionId != null || apiVersion == 1)
                && !sessions.contains(String.valueOf(sessionId))) {
            sendJson(exchange, 400, error(name, "invalidSessionId", "no such session: " + sessionId));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("state", "done");
        switch (name) {
            case "camera.startSession":
                String id = "SID_" + String.format("%04d", nextId());
                sessions.add(id);
                JsonObject results = new JsonObject();
                results.addProperty("sessionId", id);
                results.addProperty("timeout", 180);
                reply.add("results", results);
                break;
            case "camera.setOptions":
                for (Map.Entry<String, JsonElement> option : parameters.getAsJsonObject("options").entrySet()) {
                    options.put(option.getKey(), option.getValue());
                }
                if (options.containsKey("clientVersion")) {
                    apiVersion = options.get("clientVersion").getAsInt();
                }
                break;
            case "camera.takePicture":
                reply = takePicture("http://" + exchange.getRequestHeaders().getFirst("Host"));
                break;
            case "camera.getLivePreview":
                livePreview(exchange);
                return;
            default:
                sendJson(exchange, 400, error(name, "unknownCommand", name));
                return;
        }
        sendJson(exchange, 200, reply);
    }

    /**
     * Answers at once with an id that is "inProgress"; the picture is stored a moment later and
     * the same id then reports "done" with the file's address.
     */
    private JsonObject takePicture(String base) {
        int number = nextId();
        String id = String.valueOf(number);
        JsonObject command = new JsonObject();
        command.addProperty("name", "camera.takePicture");
        command.addProperty("state", "inProgress");
        command.addProperty("id", id);
        commands.put(id, command);
        executor.execute(() -> {
            try {
                Thread.sleep(CAPTURE_MILLIS);
                if (storageFull) {
                    commands.put(id, error("camera.takePicture", "unexpected", "storage full"));
                    return;
                }
                String file = String.format("/files/100RICOH/R00%05d.JPG", number);
                files.put(file, jpeg(1024, 512, number, new Color(70, 130, 180)));
                JsonObject done = new JsonObject();
                done.addProperty("name", "camera.takePicture");
                done.addProperty("state", "done");
                done.addProperty("id", id);
                JsonObject results = new JsonObject();
                results.addProperty("fileUrl", base + file);
                done.add("results", results);
                commands.put(id, done);
            } catch (InterruptedException | IOException e) {
                commands.put(id, error("camera.takePicture", "unexpected", e.toString()));
            }
        });
        return command;
    }

    /** Sends frames until the app closes the stream or the camera stops. */
    private void livePreview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int frame = 0; running; frame++) {
                byte[] jpeg = jpeg(320, 160, frame, new Color(40, 160, 90));
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(FRAME_MILLIS);
            }
        } catch (IOException | InterruptedException e) {
            // The app closed the stream.
        }
    }

    /** A plain picture: one colour with a white bar whose place follows the number. */
    private static byte[] jpeg(int width, int height, int number, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(number * 8 % width, 0, width / 20, height / 8);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private JsonObject state() {
        JsonObject state = new JsonObject();
        state.addProperty("sessionId", sessions.isEmpty() ? "" : sessions.iterator().next());
        // Battery level and storageChanged are fixed here at 1.0 and false, whereas a real camera
        // reports its actual charge and whether its storage has changed.
        state.addProperty("batteryLevel", 1.0);
        state.addProperty("storageChanged", false);
        state.addProperty("_apiVersion", apiVersion);
        JsonObject reply = new JsonObject();
        reply.addProperty("fingerprint", "FIG_" + String.format("%04d", lastId));
        reply.add("state", state);
        return reply;
    }

    private synchronized int nextId() {
        return ++lastId;
    }

    private static JsonObject error(String name, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("name", name);
        reply.addProperty("state", "error");
        reply.add("error", error);
        return reply;
    }

    private static JsonObject body(HttpExchange exchange) {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
