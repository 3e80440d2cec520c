/*
 * A process-wide singleton that, on first access, installs itself as the DeviceConnector's default
 * callback and then watches JSON responses for camera status. onRespond handles only packets of
 * type 5. It skips heartbeat replies, disconnects when the event is kCameraInUsed, and forwards
 * the status of system information and camera-in-use events to every registered ICallback.
 * Listeners are kept in a PendingQueue through registerCallback and unregisterCallback. Every path
 * of onRespond returns false.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.connector.PendingQueue;
import com.bralelor.camera.library.protocol.DeviceConnector;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

/**
 * Observer to monitor Camera state, intended to handle general state update from camera,
 * for example, camera in used.
 */
public class HZCameraStateObserver extends DeviceConnector.TimedCallback {

    public static interface ICallback {
        /**
         * System status changes
         * @param model: The SystemInfo model
         * @param status: Current status
         */
        void onSystemStatusChanged(HZSystemInfoModel model, int status);
    }

    private PendingQueue<ICallback> callbacks = new PendingQueue<>();

    /**
     * Single instance
     */
    private static HZCameraStateObserver sharedInstance = null;

    /**
     * Private constructor
     */
    private HZCameraStateObserver() {
        // Register default callback
        DeviceConnector connector = DeviceConnector.getInstance();
        // Because registration happens in the constructor, nothing is observed until
        // sharedObserver has been called at least once.
        connector.setDefaultCallback(this);
    }

    public static HZCameraStateObserver sharedObserver() {
        synchronized (HZCameraStateObserver.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraStateObserver();
            }
        }
        return sharedInstance;
    }

    @Override
    public void onSendRequestFailed(Protocol.Keyed request) {

    }

    @Override
    public boolean onRespond(Protocol.Packet packet) {

        // The cast assumes every packet given to this callback is a ResponsePacket; any other
        // Packet type would throw ClassCastException.
        ResponsePacket response = (ResponsePacket)packet;
        // Only JSON responses carry a status
        if (response.getType() == 5) {

            JsonResponse json = (JsonResponse)response;

            // optInt yields 0 when "status" is absent or not numeric, so a missing status passes
            // the heartbeat check and is dispatched as 0.
            int status = json.json.optInt("status");

            // Heartbeat reply, nothing to dispatch
            if (status == HZICameraStatus.kHeartPackageBack) {
                return false;
            }

            // The event comes from the message name, not from the status, so the status filter and
            // the event filter are independent.
            HZCameraEvent event = ProtocolUtils.parseEvent(response.getMessageName());
            // The disconnect happens before the listeners are notified, so they learn of the
            // status after the connection has already been closed.
            if (event == HZCameraEvent.kCameraInUsed) {
                Log.w("HZCameraStateObserver", "Camera in used.");
                DeviceConnector connector = DeviceConnector.getInstance();

                // Disconnect to camera if camera is in used
                connector.disconnect();
            }

            // The size is read once before the loop. A slot that returns null is skipped rather
            // than ending the loop.
            int count = callbacks.size();
            for (int k=0; k<count; k++) {
                ICallback callback = callbacks.getItem(k);
                if (callback != null) {
                    if (event == HZCameraEvent.kNotifySystemInformation ||
                        event == HZCameraEvent.kCameraInUsed) {
                        // The model argument is always null here, so receivers can rely only on
                        // the status code.
                        callback.onSystemStatusChanged(null, status);
                    }
                }
            }
        }
        return false;
    }

    public void registerCallback(ICallback callback) {
        callbacks.addItem(callback);
    }

    public void unregisterCallback(ICallback callback) {
        callbacks.removeItem(callback);
    }
}
