/*
 * JSON response packet: handleJsonPayload turns the body into json and copies requestId and
 * messageName onto the packet, which ResponseProcessor.dispatchResponse then matches against its
 * pending requests.
 */
package com.bralelor.camera.library.protocol;

import android.util.Log;

import com.bralelor.camera.library.command.ProtocolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json response structure.
 * <p/>
 * The json code should like this:
 * <p/><pre>
 * {
 *      "messageName" = "...",
 *      "requestId" = "...",
 *      ...
 * }
 * </pre>
 */
public class JsonResponse extends ResponsePacket {
    public JSONObject json;

    public JsonResponse(byte[] bytes) {
        super(bytes);
    }

    /**
     * Create a dummy response for keep-alive and other internal use.
     */
    public static JsonResponse createKeepAliveResponse() {
        // The frame is header marker, the single byte 0x00, then footer marker, with no JSON body;
        // sendHeartbeat broadcasts it.
        byte[] payload = new byte[1];
        payload[0] = 0x00;

        byte[] content = ProtocolUtils.concatBytes(ProtocolUtils.concatBytes(Protocol.headerMarker, payload), Protocol.footerMarker);

        JsonResponse response = new JsonResponse(content);
        // A ProtocolException from parse is ignored, so the response is returned either way.
        try {
            response.parse();
        } catch (ProtocolException e) {
        }
        return response;
    }

    @Override
    public void handleJsonPayload(byte[] payload) {
        String information = ProtocolUtils.bytesToString(payload);
        try {
            json = new JSONObject(information);
        } catch (JSONException e) {
            Log.e("HZJsonResponse", "Parse json payload failed.");
            // An empty object keeps json non-null for callbacks; requestId and messageName are not
            // set on this path.
            json = new JSONObject();
            return;
        }

        // Missing keys become empty strings, and an empty requestId makes dispatchResponse skip
        // the pending-request search.
        String requestId = json.optString("requestId", "");
        String messageName = json.optString("messageName", "");
        Long status = json.optLong("status", 0);

        setRequestId(requestId);
        setMessageName(messageName);
    }

    @Override
    void handleFilePayload(byte[] payload) {
    }
}
