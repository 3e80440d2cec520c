/*
 * Reports the start and end of a steering reset to a delegate, using setSteeringPosition replies;
 * failures are reported by the base class. A tagSteering equal to kStartAction triggers
 * onRotateStart. Any other value, including a missing one that optInt reads as 0, triggers
 * onRotateEnd.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

public class ResetPositionCallbackAdapter extends CommandResultCallbackBase {
    private HZCameraManager.HZIResetCameraPositionDelegate resetPositionDelegate;

    public ResetPositionCallbackAdapter(HZCameraManager.HZIResetCameraPositionDelegate callback) {
        super(callback);
        resetPositionDelegate = callback;
    }

    @Override
    public boolean handleResponse(Protocol.Packet packet) {
        if (resetPositionDelegate == null) {
            // Without a delegate, every reply returns false.
            return false;
        }
        ResponsePacket response = (ResponsePacket) packet;
        boolean shouldRemove = false;
        if (response.getType() == 5) {
            JsonResponse rspPack = (JsonResponse) response;
            if (rspPack.getMessageName().equals("setSteeringPosition")) {
                int enableFlag = rspPack.json.optInt("tagSteering");
                if (enableFlag == HZICameraStatus.kStartAction) {
                    resetPositionDelegate.onRotateStart();
                } else {
                    // Only the end event returns true; start replies and all other messages return
                    // false.
                    shouldRemove = true;
                    resetPositionDelegate.onRotateEnd();
                }
            }
        }
        return shouldRemove;
    }
}
