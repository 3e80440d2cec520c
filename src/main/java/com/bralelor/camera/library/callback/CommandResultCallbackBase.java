/*
 * Turns connector responses, send failures and timeouts for a camera command into calls on an
 * optional failure listener. Every response the listener does not consume goes to the subclass
 * through handleResponse. Each path first maps the message name or request key to an HZCameraEvent
 * with ProtocolUtils.parseEvent. The listener is held through a WeakReference, so once it is no
 * longer reachable elsewhere, every failure path does nothing and all responses go straight to
 * handleResponse.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.cameramanager.HZICameraStatus;
import com.bralelor.camera.library.cameramanager.HZILocalErrorCode;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.protocol.DeviceConnector;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

import java.lang.ref.WeakReference;

public abstract class CommandResultCallbackBase extends DeviceConnector.TimedCallback {
    /**
     * Stays null when the constructor gets a null listener, so every method checks both this field
     * and its referent.
     */
    private WeakReference<HZICameraCommandResultCallback.IFailureCallback> failureCallbackRef;

    public CommandResultCallbackBase(HZICameraCommandResultCallback.IFailureCallback failureCallback) {
        if (failureCallback != null) {
            this.failureCallbackRef = new WeakReference<>(failureCallback);
        }
    }

    @Override
    public boolean onRespond(Protocol.Packet packet) {
        ResponsePacket response = (ResponsePacket) packet;
        HZCameraEvent event = ProtocolUtils.parseEvent(response.getMessageName());
        HZICameraCommandResultCallback.IFailureCallback failureCallback = null;
        if (failureCallbackRef != null) {
            failureCallback = failureCallbackRef.get();
        }
        if (failureCallback != null) {
            // A type 0 reply is reported as kCameraDisconnected and returns true. A type 5 reply
            // is read as a JsonResponse to inspect its status.
            if (response.getType() == 0) {
                failureCallback.onFailed(event, HZILocalErrorCode.kCameraDisconnected);
                return true;
            } else if (response.getType() == 5) {
                JsonResponse rspPack = (JsonResponse) response;
                // The camera's own status value is passed to onFailed unchanged, and
                // handleResponse is then skipped.
                int statusCode = rspPack.json.optInt("status", HZICameraStatus.kOK);
                if (statusCode != HZICameraStatus.kOK) {
                    failureCallback.onFailed(event, statusCode);
                    return true;
                }
            }
        }
        // Reached for success replies, for other types, and for every reply while no listener is
        // reachable, including disconnect and error replies.
        return handleResponse(response);
    }

    @Override
    public void onSendRequestFailed(Protocol.Keyed req) {
        HZICameraCommandResultCallback.IFailureCallback failureCallback = null;
        if (failureCallbackRef != null) {
            failureCallback = failureCallbackRef.get();
        }
        if (failureCallback != null && req != null) {
            HZCameraEvent event = ProtocolUtils.parseEvent(req.getKey());
            failureCallback.onFailed(event, HZILocalErrorCode.kSendRequestFailed);
        }
    }

    @Override
    public void onTimeout(String key) {
        HZCameraEvent event = ProtocolUtils.parseEvent(key);
        HZICameraCommandResultCallback.IFailureCallback failureCallback = null;
        if (failureCallbackRef != null) {
            failureCallback = failureCallbackRef.get();
        }
        if (failureCallback != null) {
            failureCallback.onFailed(event, HZILocalErrorCode.kRequestTimeout);
        }
    }

    /**
     * Receives each response that was not consumed as a failure; its boolean becomes the value
     * onRespond returns to the connector.
     */
    public abstract boolean handleResponse(Protocol.Packet packet);
}
