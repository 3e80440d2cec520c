/*
 * Stand-in for the panorama camera, a device: a TCP server on 127.0.0.1 that speaks the camera
 * library's wire protocol (frames 02 02 02 02 07 | type | payload | 0F 0F 0F 0F 07 07 carrying JSON
 * commands, file packets and keep-alives). It keeps its photos (JPEGs it draws itself when it takes
 * a panorama), its calibration table and its settings in memory; it answers takePhoto with its
 * series of packets, serves getOnePicture and getCalibrationTable as file packets, answers each
 * keep-alive with a heartbeat, takes a firmware upload, and tells a second client
 * client_more_than_one. The settings camera.hz.host and camera.hz.port point the library at it.
 */
package hzcamera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraServer {
    static final byte[] HEADER = {2, 2, 2, 2, 7};
    static final byte[] FOOTER = {15, 15, 15, 15, 7, 7};
    static final int JSON = 5, FILE = 6, KEEP_ALIVE = 3;

    private final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private Thread acceptor;
    private Socket activeClient;
    /** Folder name to its photos by name (IMG_1 to IMG_4), in the order taken. */
    private final Map<String, Map<String, byte[]>> folders = new LinkedHashMap<>();
    private int panoramas;
    private String calibrationVersion = "littleChart_v1.hz";
    private byte[] firmware;
    private int battery = 80;
    private boolean charging;
    private int delaySeconds = 3, audioVolume = 2, wifiChannel;

    /**
     * Port 0 takes any free port.
     */
    public CameraServer(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
    }

    public CameraServer start() {
        acceptor = run("camera-accept", () -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    boolean first;
                    synchronized (this) {
                        first = activeClient == null;
                        if (first) {
                            activeClient = socket;
                        }
                    }
                    run("camera-client", () -> serve(socket, first));
                }
            } catch (IOException e) {
                // Stopped.
            }
        });
        return this;
    }

    /**
     * Closes the server and every link, as a camera that is switched off.
     */
    public void stop() {
        try {
            server.close();
            // The port takes links until the thread blocked in accept has seen the close.
            acceptor.join();
            for (Socket socket : sockets) {
                socket.close();
            }
        } catch (IOException | InterruptedException e) {
            // Already closed.
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * The camera refuses to take photos while charging (1043) and tells its client at once.
     */
    public void setCharging(boolean charging) {
        synchronized (this) {
            this.charging = charging;
        }
        pushSystemInfo();
    }

    /**
     * Below 10 percent the camera refuses to take photos (1039) and tells its client at once.
     */
    public void setBattery(int percent) {
        synchronized (this) {
            battery = percent;
        }
        pushSystemInfo();
    }

    /**
     * The calibration table the camera holds, named by its version (as after a firmware update).
     */
    public synchronized void setCalibrationVersion(String version) {
        calibrationVersion = version;
    }

    /**
     * The last firmware package uploaded, or null.
     */
    public synchronized byte[] firmware() {
        return firmware;
    }

    private void serve(Socket socket, boolean first) {
        try (Socket client = socket) {
            synchronized (this) {
                // A client that has just dropped its link may still be held for a moment.
                for (int i = 0; i < 20 && !first && activeClient != null; i++) {
                    wait(100);
                }
                if (!first && activeClient == null) {
                    activeClient = client;
                    first = true;
                }
            }
            OutputStream out = client.getOutputStream();
            if (!first) {
                send(out, JSON, bytes(reply("client_more_than_one", "", 1021)));
            }
            InputStream in = new BufferedInputStream(client.getInputStream());
            while (readTo(in, HEADER) != null) {
                int type = in.read();
                if (type == FILE) {
                    receiveFile(in, out);
                } else {
                    byte[] payload = readTo(in, FOOTER);
                    if (payload == null || !first) {
                        continue;
                    }
                    if (type == KEEP_ALIVE) {
                        send(out, JSON, bytes(new JSONObject().put("status", 1023)));
                    } else if (type == JSON) {
                        handle(out, new String(payload, StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (IOException | JSONException | InterruptedException e) {
            // The link is gone.
        } finally {
            synchronized (this) {
                if (activeClient == socket) {
                    activeClient = null;
                }
                notifyAll();
            }
            sockets.remove(socket);
        }
    }

    private void handle(OutputStream out, String text) throws IOException, JSONException {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            send(out, JSON, bytes(new JSONObject().put("status", 1000)));
            return;
        }
        String name = request.optString("messageName");
        String id = request.optString("requestId");
        JSONObject reply = reply(name, id, 200);
        synchronized (this) {
            switch (name) {
                case "setSysTime":
                    break;
                case "getFirmwareInfo":
                    reply.put("FirmwareVersion", "1.0.45").put("hardwareVersion", "HW2").put("SNnum", "XHW0001")
                            .put("manufacturer", "stand-in").put("deviceModel", "XHW")
                            .put("calibration", new JSONArray().put(new JSONObject().put("House", calibrationVersion)));
                    break;
                case "getCalibrationTable":
                    if (!calibrationVersion.equals(request.optString("fileName"))) {
                        reply.put("status", 1001);
                        break;
                    }
                    sendFile(out, name, id, calibrationVersion, "", calibrationTable());
                    return;
                case "takePhoto":
                    int refusal = powerStatus();
                    if (refusal != 200) {
                        reply.put("status", refusal);
                        break;
                    }
                    String folder = String.format("PANO_%04d", ++panoramas);
                    folders.put(folder, new LinkedHashMap<>());
                    int delay = request.optInt("delayTime");
                    run("camera-shoot", () -> takePanorama(out, id, folder, delay));
                    return;
                case "getOnePicture":
                    Map<String, byte[]> photos = folders.get(request.optString("fileName"));
                    byte[] photo = photos == null ? null : photos.get(request.optString("pictureName"));
                    if (photo == null) {
                        reply.put("status", 1001);
                        break;
                    }
                    sendFile(out, name, id, request.optString("fileName"), request.optString("pictureName"), photo);
                    return;
                case "getFileNameList":
                    reply.put("fileName", new JSONArray(folders.keySet()));
                    break;
                case "deletePartFile":
                    JSONArray names = request.optJSONArray("fileName");
                    for (int i = 0; names != null && i < names.length(); i++) {
                        if (folders.remove(names.optString(i)) == null) {
                            reply.put("status", 1008);
                        }
                    }
                    break;
                case "deleteAllFile":
                    folders.clear();
                    break;
                case "getDeviceStatus":
                    reply.put("keyTime", delaySeconds).put("audioVolume", audioVolume).put("wifiChannel", wifiChannel);
                    break;
                case "sendInfoCmd":
                    systemInfo(reply);
                    break;
                case "audioSwitch":
                    audioVolume = request.optInt("audioVolume");
                    break;
                case "wifiChoose":
                    wifiChannel = request.optInt("wifiChannel");
                    break;
                case "setDelayTimeHardware":
                    delaySeconds = request.optInt("time");
                    break;
                case "setWhiteBalance":
                    break;
                case "setSteeringPosition":
                    // Starts turning at once and reports the end after the action time.
                    send(out, JSON, bytes(reply(name, id, 200, "tagSteering", 1028)));
                    int actionTime = request.optInt("actionTime");
                    run("camera-steer", () -> {
                        pause(actionTime);
                        sendQuietly(out, reply(name, id, 200, "tagSteering", 1038));
                    });
                    return;
                default:
                    reply.put("status", 1003);
            }
        }
        send(out, JSON, bytes(reply));
    }

    /**
     * The series of one panorama: start, the count-down, metering at the four positions, the four
     * photos as they are taken, and the end.
     */
    private void takePanorama(OutputStream out, String id, String folder, int delaySeconds) {
        try {
            sendQuietly(out, reply("takePhoto", id, 200, "tagPhoto", 1028));
            pause(delaySeconds * 1000);
            for (int position = 0; position < 4; position++) {
                pause(50);
                sendQuietly(out, reply("setSteeringInfo", id, 200, "turnPosition", position));
            }
            for (int n = 1; n <= 4; n++) {
                byte[] photo = drawPhoto(n);
                synchronized (this) {
                    Map<String, byte[]> photos = folders.get(folder);
                    if (photos == null) {
                        return;
                    }
                    photos.put("IMG_" + n, photo);
                }
                sendQuietly(out, reply("setPictureStatus", id, 200, "pictureAddress", folder,
                        "pictureName", "IMG_" + n, "pictureStatus", 1));
            }
            sendQuietly(out, reply("takePhoto", id, 200, "tagPhoto", 1038));
        } catch (IOException e) {
            // The link is gone.
        }
    }

    /**
     * One photo of the panorama: a gradient in a colour of its own.
     */
    private static byte[] drawPhoto(int n) throws IOException {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color colour = Color.getHSBColor(n / 4f, 0.6f, 0.9f);
        g.setPaint(new GradientPaint(0, 0, colour, 800, 600, colour.darker()));
        g.fillRect(0, 0, 800, 600);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private byte[] calibrationTable() {
        StringBuilder table = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            table.append(calibrationVersion).append(" row ").append(i).append('\n');
        }
        return table.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Upload (recvUpgradePatch): the 1024-byte group gives the length; the file and the footer
     * follow.
     */
    private void receiveFile(InputStream in, OutputStream out) throws IOException, JSONException {
        byte[] group = readFully(in, 1024);
        byte[] data = readFully(in, Integer.parseInt(field(group, 512)));
        boolean complete = Arrays.equals(readFully(in, FOOTER.length), FOOTER);
        if (complete) {
            synchronized (this) {
                firmware = data;
            }
        }
        send(out, JSON, bytes(reply(field(group, 0), field(group, 128), complete ? 200 : 1045)));
    }

    private synchronized int powerStatus() {
        return charging ? 1043 : battery < 10 ? 1039 : 200;
    }

    private synchronized JSONObject systemInfo(JSONObject info) throws JSONException {
        long used = 0;
        for (Map<String, byte[]> photos : folders.values()) {
            for (byte[] photo : photos.values()) {
                used += photo.length;
            }
        }
        int full = 16 * 1024, free = full - (int) (used >> 20);
        return info.put("StateOfCharge", battery).put("memoryfullspace", full).put("memoryfreespace", free)
                .put("StateOfmemory", free * 100 / full).put("ChargingStatus", charging ? 2 : 1);
    }

    private void pushSystemInfo() {
        Socket client;
        synchronized (this) {
            client = activeClient;
        }
        try {
            if (client != null) {
                sendQuietly(client.getOutputStream(), systemInfo(reply("sendInfoCmd", "", powerStatus())));
            }
        } catch (IOException | JSONException e) {
            // The link is gone.
        }
    }

    /**
     * A reply to the request with this name and id, with more names and values after the status.
     */
    private static JSONObject reply(String name, String id, int status, Object... more) {
        try {
            JSONObject json = new JSONObject().put("messageName", name).put("requestId", id).put("status", status);
            for (int i = 0; i < more.length; i += 2) {
                json.put((String) more[i], more[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void sendFile(OutputStream out, String name, String id, String fileName, String pictureName,
                                 byte[] data) throws IOException {
        byte[] group = new byte[1024];
        String[] fields = {name, id, fileName, pictureName};
        for (int i = 0; i < fields.length; i++) {
            byte[] field = fields[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(field, 0, group, i * 128, field.length);
        }
        send(out, FILE, group, data);
    }

    private static void sendQuietly(OutputStream out, JSONObject json) {
        try {
            send(out, JSON, bytes(json));
        } catch (IOException e) {
            // The link is gone.
        }
    }

    /**
     * One whole frame in one write, so frames from several threads never mix.
     */
    private static void send(OutputStream out, int type, byte[]... parts) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(HEADER);
        frame.write(type);
        for (byte[] part : parts) {
            frame.write(part);
        }
        frame.write(FOOTER);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String field(byte[] group, int offset) {
        return new String(group, offset, 128, StandardCharsets.UTF_8).trim();
    }

    /**
     * Reads up to and including marker and gives the bytes before it, or null at the end of the
     * stream.
     */
    private static byte[] readTo(InputStream in, byte[] marker) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] window = new byte[marker.length];
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
            System.arraycopy(window, 1, window, 0, window.length - 1);
            window[window.length - 1] = (byte) b;
            if (Arrays.equals(window, marker)) {
                return Arrays.copyOf(bytes.toByteArray(), bytes.size() - marker.length);
            }
        }
        return null;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0, n; read < length; read += n) {
            if ((n = in.read(data, read, length - read)) < 0) {
                throw new IOException("Link closed.");
            }
        }
        return data;
    }

    private static Thread run(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
