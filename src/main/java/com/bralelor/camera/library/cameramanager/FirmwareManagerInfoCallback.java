/*
 * Parses firmware info the same way as the settings read, but delivers it to an
 * HZFirmwareManager.HZIReadFirmwareInfoCallback. FirmwareUpgradeChecker implements that interface,
 * so the info can feed the upgrade decision.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.CommandResultCallbackBase;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

class FirmwareManagerInfoCallback extends CommandResultCallbackBase {
    final HZFirmwareManager.HZIReadFirmwareInfoCallback callback;

    FirmwareManagerInfoCallback(HZFirmwareManager manager, HZICameraCommandResultCallback.IFailureCallback failureCallback, HZFirmwareManager.HZIReadFirmwareInfoCallback callback) {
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
