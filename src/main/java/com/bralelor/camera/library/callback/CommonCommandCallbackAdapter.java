/*
 * Adapts a common result listener to the connector. Failures go through the base class, and
 * handleResponse calls onSucceed with the event parsed from the reply's message name.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

/**
 * Reports success only for type 5 replies with status 200; a missing status counts as 200, as in
 * the base class.
 */
public class CommonCommandCallbackAdapter extends CommandResultCallbackBase {
    /**
     * This is the same object the base class holds weakly, kept strongly here; it is null when the
     * constructor gets null.
     */
    private HZICommandCommonResultCallback commonCallback;

    public CommonCommandCallbackAdapter(HZICommandCommonResultCallback callback) {
        super(callback);
        commonCallback = callback;
    }

    @Override
    public boolean handleResponse(Protocol.Packet packet) {
        ResponsePacket response = (ResponsePacket) packet;
        if (response.getType() == 5) {
            HZCameraEvent event = ProtocolUtils.parseEvent(response.getMessageName());
            JsonResponse rspPack = (JsonResponse) response;
            int statusCode = rspPack.json.optInt("status", HZICameraStatus.kOK);
            if (commonCallback != null && statusCode == HZICameraStatus.kOK) {
                commonCallback.onSucceed(event);
            }
        }
        // Returns true for every reply, whether or not success was reported, including replies
        // whose type is not 5.
        return true;
    }
}
