/*
 * Drives the camera connection as one shared object that registers itself as the DeviceConnector's
 * listener and tracks a three-step state. connectCamera checks the hotspot name, moves to
 * connecting and starts a connect to the default address. The outcome arrives later through the
 * listener methods, which update the state, reset or refresh HZCameraConfigure and report to the
 * single registered ICallback. disconnectCamera only asks the connector to disconnect; the state
 * changes when a disconnect event comes back.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import com.bralelor.camera.library.protocol.DeviceConfig;
import com.bralelor.camera.library.protocol.DeviceConnector;
import com.bralelor.camera.library.util.StringUtils;

public class HZCameraConnector implements DeviceConnector.DeviceListener {
    private static final String TAG = "HZCameraConnector";
    private static HZCameraConnector sharedInstance;
    private ConnectionState state = ConnectionState.kNotConnected;
    private DeviceConfig hotspotHelper = DeviceConfig.getInstance();
    private DeviceConnector cameraClient = DeviceConnector.getInstance();
    private ICallback callback;

    private HZCameraConnector() {
        // Registering here means every DeviceConnector event reaches this object from the moment
        // the singleton exists.
        cameraClient.setDeviceListener(this);
    }

    public static HZCameraConnector sharedConnector() {
        synchronized (HZCameraConnector.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraConnector();
            }
        }
        return sharedInstance;
    }

    public synchronized void connectCamera(String cameraSsid) {
        Log.i(TAG, StringUtils.newStringBuilder("Connect camera: ").append(cameraSsid == null ? "" : cameraSsid).toString());
        if (!hotspotHelper.isSupportedDevice(cameraSsid)) {
            if (callback != null) {
                callback.onCameraConnectFailed(ErrorType.kHotspotInvalid);
            }
            return;
        }
        // While a connect is already in progress nothing happens, so repeated calls do not start a
        // second connect; when already connected the caller is told at once.
        if (this.state == ConnectionState.kNotConnected) {
            this.state = ConnectionState.kConnecting;
            cameraClient.connect(hotspotHelper.getDefaultAddress());
        } else if (this.state == ConnectionState.kConnected) {
            if (callback != null) {
                callback.onCameraConnected();
            }
        }
    }

    public synchronized void disconnectCamera() {
        Log.i(TAG, "Disconnect camera.");
        cameraClient.disconnect();
    }

    public boolean isConnected() {
        return state == ConnectionState.kConnected;
    }

    @Override
    public void onDeviceConnectFailed() {
        Log.i(TAG, "Device connect failed.");
        // Resetting to not-connected lets the next connectCamera start a fresh attempt.
        state = ConnectionState.kNotConnected;
        HZCameraConfigure.sharedConfigure().clear();
        if (callback != null) {
            callback.onCameraConnectFailed(ErrorType.kExceptionOccurs);
        }
    }

    @Override
    public void onDeviceConnected() {
        Log.i(TAG, "Device connected.");
        state = ConnectionState.kConnected;
        // On connect, setting the camera's system time and reloading the calibration info are both
        // requested without a callback, before the app is notified.
        HZCameraSettings.sharedSettings().setSystemTime(null);
        HZCameraConfigure.sharedConfigure().loadCaliTableInfo(null);
        if (callback != null) {
            callback.onCameraConnected();
        }
    }

    @Override
    public void onDeviceDisconnected() {
        Log.i(TAG, "Device disconnected.");
        handleDisconnect(ErrorType.kNormal);
    }

    private void handleDisconnect(ErrorType errorType) {
        // Several disconnect events may arrive for one connection; only the first clears the
        // stored camera info and notifies, and later ones return here.
        if (state == ConnectionState.kNotConnected) {
            return;
        }
        this.state = ConnectionState.kNotConnected;
        HZCameraConfigure.sharedConfigure().clear();
        if (callback != null) {
            callback.onCameraDisconnected(errorType);
        }
    }

    @Override
    public void onDeviceDisconnectedByNoKeepAlivePacketReceived() {
        Log.i(TAG, "Device disconnected by no keep-alive package received.");
        handleDisconnect(ErrorType.kNoKeepAlivePacketReceived);
    }

    @Override
    public void onDeviceDisconnectedByRemoteDevice() {
        Log.i(TAG, "Device disconnected by remote device.");
        handleDisconnect(ErrorType.kRemoteError);
    }

    @Override
    public void onDeviceDisconnectedUnexpected() {
        Log.i(TAG, "Device disconnected unexpected.");
        handleDisconnect(ErrorType.kExceptionOccurs);
    }

    /**
     * 设置接口回调
     * @see ICallback
     */
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * kConnecting exists so that connectCamera can ignore requests made while an attempt is
     * outstanding.
     */
    private enum ConnectionState {
        kNotConnected, kConnecting, kConnected
    }

    /**
     * Reported through ICallback: kHotspotInvalid for a rejected name, kExceptionOccurs for a
     * failed connect or unexpected drop, and one value for each other disconnect cause.
     */
    public enum ErrorType {
        /**
         * 正常断开
         */
        kNormal,
        /**
         * 连接的热点无效
         */
        kHotspotInvalid,
        /**
         * 发生异常，一般是连接异常
         */
        kExceptionOccurs,
        /**
         * 远端主动断开
         */
        kRemoteError,
        /**
         * 根据KeepAlive的心跳判断，发现设备在一段时间内没有收到设备的回应
         */
        kNoKeepAlivePacketReceived,
        /**
         * 未知错误
         */
        kUnknown
    }

    public interface ICallback {
        /**
         * 相机连接成功
         */
        void onCameraConnected();

        /**
         * 相机连接失败
         */
        void onCameraConnectFailed(ErrorType reason);

        /**
         * 相机断开
         * @param reason 参见 {@link ErrorType}
         */
        void onCameraDisconnected(ErrorType reason);
    }
}
