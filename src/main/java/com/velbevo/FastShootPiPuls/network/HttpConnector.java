package com.velbevo.FastShootPiPuls.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/*
 * Client for the camera's HTTP command API (Open Spherical Camera style) at http://<host>/osc/.
 * Every command is a POST of {"name": ..., "parameters": ...} to /osc/commands/execute; a command
 * that takes time answers with state "inProgress" and an id, which is polled at
 * /osc/commands/status until the state is "done" or "error".
 */
public class HttpConnector {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    /** Pause between two status requests while a command is in progress. */
    private static final long STATUS_INTERVAL = 500;

    private final String host;

    /**
     * @param host the camera's address, host or host:port, without scheme
     */
    public HttpConnector(String host) {
        this.host = host;
    }

    /**
     * Takes one picture and blocks until the camera has stored it: the listener gets the file's
     * fileUrl through onObjectChanged and then onCompleted, or onError.
     */
    public void takePicture(HttpEventListener listener) {
        try {
            JSONObject reply = post("/osc/commands/execute",
                    new JSONObject().put("name", "camera.takePicture"));
            String id = reply.optString("id");
            while ("inProgress".equals(reply.optString("state"))) {
                listener.onCheckStatus(false);
                Thread.sleep(STATUS_INTERVAL);
                reply = post("/osc/commands/status", new JSONObject().put("id", id));
            }
            if (!"done".equals(reply.optString("state"))) {
                JSONObject error = reply.optJSONObject("error");
                listener.onError(error != null ? error.optString("message") : reply.toString());
                return;
            }
            listener.onCheckStatus(true);
            listener.onObjectChanged(reply.getJSONObject("results").getString("fileUrl"));
            listener.onCompleted();
        } catch (IOException | JSONException e) {
            listener.onError(e.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            listener.onError(e.toString());
        }
    }

    /**
     * Starts the camera's live view and returns its motion-JPEG stream; closing the stream ends it.
     */
    public InputStream getLivePreview() throws IOException, JSONException {
        HttpURLConnection connection = open("/osc/commands/execute",
                new JSONObject().put("name", "camera.getLivePreview"));
        return connection.getInputStream();
    }

    /**
     * Sends the command and reads the JSON reply; a camera error comes with an HTTP error code and
     * a JSON body too.
     */
    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = open(path, body);
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String path, JSONObject body) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://" + host + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return connection;
    }
}
