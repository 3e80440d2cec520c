/*
 * Translates the camera's progress replies during a photo capture into delegate calls; failures
 * are reported by the base class. Three message names are handled: steering info becomes a
 * position, picture status becomes a per-part capture result, and takePhoto marks start and end.
 * Only the takePhoto end reply makes handleResponse return true. Every other reply, and every
 * reply when no delegate was given, returns false.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

public class TakePhotoProgressCallbackAdapter extends CommandResultCallbackBase {
    private HZCameraManager.HZITakePhotoProgressDelegate progressDelegate;

    public TakePhotoProgressCallbackAdapter(HZCameraManager.HZITakePhotoProgressDelegate photoCaptureDelegate) {
        super(photoCaptureDelegate);
        progressDelegate = photoCaptureDelegate;
    }

    @Override
    public boolean handleResponse(Protocol.Packet packet) {
        if (progressDelegate == null) {
            return false;
        }
        ResponsePacket response = (ResponsePacket) packet;
        boolean shouldRemove = false;
        if (response.getType() == 5) {
            JsonResponse rspPack = (JsonResponse) response;
            if (rspPack.getMessageName().equals("setSteeringInfo")) {
                // optInt reads a missing or non-numeric turnPosition as 0. The value is compared
                // with each known position's getValue, and a value matching none of the four gives
                // kUnknown.
                int position = rspPack.json.optInt("turnPosition");
                HZCameraSettings.HZSteeringEnginePosition value;
                if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue()) {
                    value = HZCameraSettings.HZSteeringEnginePosition.kPosition1;
                } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition2.getValue()) {
                    value = HZCameraSettings.HZSteeringEnginePosition.kPosition2;
                } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition3.getValue()) {
                    value = HZCameraSettings.HZSteeringEnginePosition.kPosition3;
                } else if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition4.getValue()) {
                    value = HZCameraSettings.HZSteeringEnginePosition.kPosition4;
                } else {
                    value = HZCameraSettings.HZSteeringEnginePosition.kUnknown;
                }
                progressDelegate.onValidateLight(value);
            } else if (rspPack.getMessageName().equals("setPictureStatus")) {
                String filePath = rspPack.json.optString("pictureAddress");
                String fileName = rspPack.json.optString("pictureName");
                // Only a pictureStatus of 1 counts as success; a missing field defaults to 0 and
                // so is reported as a failure.
                int status = rspPack.json.optInt("pictureStatus", 0);
                boolean succeed = (status == 1);
                // Maps the part name to a zero-based index, so IMG_2 gives 1. optString returns an
                // empty string for a missing name, which gives -1.
                int index = PanoramaPhotoResource.parseFileIndex(fileName);
                progressDelegate.onCapture(filePath, index, succeed);
            } else if (rspPack.getMessageName().equals("takePhoto")) {
                int enableFlag = rspPack.json.optInt("tagPhoto");
                // Any value other than kStartAction, including a missing tag read as 0, ends the
                // capture.
                if (enableFlag == HZICameraStatus.kStartAction) {
                    progressDelegate.onTakePhotoStart();
                } else {
                    shouldRemove = true;
                    progressDelegate.onTakePhotoEnd();
                }
            }
        }
        return shouldRemove;
    }
}
