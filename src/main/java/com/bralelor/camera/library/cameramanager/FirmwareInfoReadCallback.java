/*
 * Reads a getFirmwareInfo reply into an HZFirmwareInfoModel for an HZCameraSettings caller. The
 * model goes to onFirmwareInfoReceived first, then onSucceed gets the event parsed from the
 * message name.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.CommandResultCallbackBase;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

class FirmwareInfoReadCallback extends CommandResultCallbackBase {
    final HZCameraSettings.HZIReadFirmwareInfoCallback callback;

    FirmwareInfoReadCallback(HZCameraSettings settings, HZICameraCommandResultCallback.IFailureCallback failureCallback, HZCameraSettings.HZIReadFirmwareInfoCallback callback) {
        super(failureCallback);
        this.callback = callback;
    }

    @Override
    public boolean handleResponse(Protocol.Packet response) {
        ResponsePacket responsepacket = (ResponsePacket) response;
        HZCameraEvent event = ProtocolUtils.parseEvent(responsepacket.getMessageName());
        if (responsepacket.getMessageName().equals("getFirmwareInfo")) {
            HZFirmwareInfoModel model = HZFirmwareInfoModel.fromResponse((JsonResponse) responsepacket);
            if (this.callback != null) {
                this.callback.onFirmwareInfoReceived(model);
                this.callback.onSucceed(event);
            }
        }
        return true;
    }
}
