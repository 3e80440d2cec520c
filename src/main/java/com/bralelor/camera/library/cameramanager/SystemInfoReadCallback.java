/*
 * Builds an HZSystemInfoModel from a reply named "sendInfoCmd" and gives it to the settings
 * caller. onSucceed follows, with the event parsed from that name.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.CommandResultCallbackBase;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

class SystemInfoReadCallback extends CommandResultCallbackBase {
    final HZCameraSettings.HZIReadSystemInfoCallback callback;

    SystemInfoReadCallback(HZCameraSettings settings, HZICameraCommandResultCallback.IFailureCallback failureCallback, HZCameraSettings.HZIReadSystemInfoCallback callback) {
        super(failureCallback);
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(Protocol.Packet response) {
        ResponsePacket responsepacket = (ResponsePacket) response;
        HZCameraEvent event = ProtocolUtils.parseEvent(responsepacket.getMessageName());
        if (responsepacket.getMessageName().equals("sendInfoCmd")) {
            HZSystemInfoModel model = HZSystemInfoModel.fromResponse((JsonResponse) responsepacket);
            if (this.callback != null) {
                this.callback.onSystemInfoReceived(model);
                this.callback.onSucceed(event);
            }
        }
        return true;
    }
}
