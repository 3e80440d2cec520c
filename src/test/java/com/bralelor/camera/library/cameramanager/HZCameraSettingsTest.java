/*
 * Checks the shared camera settings object against the camera that the rig connects to. Each call
 * passes the test itself as the callback, blocks on await for the event that the call reports, and
 * then reads any model that came with the event out of values. The camera state is read after the
 * writes, so it must show the delay interval, prompt tone and channel choice set just before.
 * Payload clamping and three failure paths are checked too: a command never sent, a link that
 * drops, and a reply that never comes.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralelor.camera.library.CameraRig;
import com.bralelor.camera.library.callback.CommonCommandCallbackAdapter;
import com.bralelor.camera.library.command.AudioSwitchCommand;
import com.bralelor.camera.library.command.WifiChooseCommand;
import com.bralelor.camera.library.protocol.DeviceConnector;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

public class HZCameraSettingsTest extends CameraRig {
    private final HZCameraSettings settings = HZCameraSettings.sharedSettings();

    @Test
    public void settingsAreReadAndWritten() throws Exception {
        // A link must exist before any command; the failure test makes the same call with no link
        // and gets 2005.
        connect();
        settings.getSystemInfo(this);
        await("onSucceed kNotifySystemInformation");
        HZSystemInfoModel info = (HZSystemInfoModel) values.get("onSystemInfoReceived");
        assertEquals(80, info.mBatteryPercent);
        assertEquals(HZSystemInfoModel.ChargingState.kReady, info.mChargingState);
        // The model turns the total memory into whole gigabytes, and 16 is expected here.
        assertEquals(16, info.getTotalMemorySpaceWithUnitG());

        settings.setTakePhotoDelayInterval(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec10, this);
        await("onSucceed kSetTakePhotoDelayInterval");
        // These two calls are not awaited one by one. Their effect is confirmed only by the camera
        // state read below, which must show the prompt tone off and automatic channel switching
        // on.
        settings.turnOnPromptToneVolume(false, this);
        settings.optimizeSignalChannel(this);
        settings.setSystemTime(this);
        await("onSucceed kSetSystemTime");
        settings.setWhiteBalance(HZCameraSettings.HZWhiteBalanceValue.kDaylight, this);
        await("onSucceed kSetWhiteBalance");
        settings.setSteeringEninePostion(HZCameraSettings.HZSteeringEnginePosition.kPosition2, 100, this);
        await("onSucceed kSetSteeringMachinePoint");
        settings.getCameraState(this);
        await("onCameraStateReceived");
        HZCameraStateModel state = (HZCameraStateModel) values.get("onCameraStateReceived");
        assertEquals(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec10, state.mTakePhotoDelayInterval);
        assertEquals(false, state.mPrompttoneVolumeOn);
        assertEquals(true, state.mAutoSwitchSignalChannel);

        settings.getFirmwareInfo(this);
        await("onFirmwareInfoReceived");
        HZFirmwareInfoModel firmware = (HZFirmwareInfoModel) values.get("onFirmwareInfoReceived");
        assertEquals("1.0.45", firmware.mFirmwareVersion);
        assertEquals("XHW0001", firmware.mSNNumber);

        // Resetting the position reports the start and then the end of the rotation, and both are
        // awaited in that order.
        HZCameraManager.sharedManager().resetCameraPosition(this);
        await("onRotateStart");
        await("onRotateEnd");
        File dest = new File(app.getCacheDir(), "table");
        // The first argument is used as a folder. The file checked afterwards is littleChart.hz
        // inside it, not the requested name.
        HZCameraManager.sharedManager().requestCalibrationTable(dest.getPath(), "littleChart_v1.hz", this);
        await("onSucceed kRequestCalibrationTable");
        assertTrue(new File(dest, "littleChart.hz").length() > 0);
    }

    @Test
    public void commandsKeepTheirValuesInRange() {
        // A volume of 9 comes out as 6 and a channel of 13 as 11, so values above the accepted
        // range are lowered to its top.
        assertTrue(payload(new AudioSwitchCommand(9).getPayload()).contains("\"audioVolume\":6"));
        assertTrue(payload(new WifiChooseCommand(13).getPayload()).contains("\"wifiChannel\":11"));
    }

    private static String payload(byte[] frame) {
        // Drops six bytes at each end of the frame. For a 40-byte frame this gives the 28 bytes
        // from index 6, decoded with the platform charset.
        return new String(frame, 6, frame.length - 12);
    }

    /**
     * Not sent (2005), cut off by a dropped link (2002), or not answered (2004).
     */
    @Test
    public void unansweredCommandsFail() throws Exception {
        // Nothing is connected yet, so the command fails at once with 2005.
        settings.getSystemInfo(this);
        assertEquals("onFailed kNotifySystemInformation 2005", await("onFailed"));

        try (ServerSocket silentCamera = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port, and the property makes the library connect
            // to this local socket instead.
            System.setProperty("camera.hz.port", String.valueOf(silentCamera.getLocalPort()));
            connect();
            // accept blocks until connect has opened the link, so the socket is live before any
            // command is sent.
            Socket link = silentCamera.accept();
            settings.setWhiteBalance(HZCameraSettings.HZWhiteBalanceValue.kAuto, this);
            // Waiting until the command text is on the wire before closing makes this a dropped
            // link (2002), not a command that was never sent (2005).
            readUntil(link, "setWhiteBalance");
            link.close();
            // The dropped-link failure carries kUnknown instead of the command's key, and a
            // disconnect with kRemoteError follows it.
            assertEquals("onFailed kUnknown 2002", await("onFailed"));
            assertEquals("onCameraDisconnected kRemoteError", await("onCameraDisconnected"));

            connect();
            // The second link is accepted but never read or answered, so the only way the command
            // can end is a timeout.
            silentCamera.accept();
            // Sending through DeviceConnector directly allows getTimeoutInterval to be overridden
            // to 500 ms, so the 2004 timeout arrives well within await's wait.
            DeviceConnector.getInstance().sendCommand(new com.bralelor.camera.library.command.SetWhiteBalanceCommand(0),
                    new CommonCommandCallbackAdapter(this) {
                        @Override
                        public int getTimeoutInterval() {
                            return 500;
                        }
                    });
            assertEquals("onFailed kSetWhiteBalance 2004", await("onFailed"));
        }
    }

    /**
     * Reads what the library sends until text appears in it, so that the command is on the wire.
     */
    private static void readUntil(Socket link, String text) throws Exception {
        // Text is gathered across reads because the command can arrive split. ISO-8859-1 maps each
        // byte to one character, so a split never garbles the text. If read returns -1 at end of
        // stream, the assertion fails the test.
        StringBuilder seen = new StringBuilder();
        byte[] buffer = new byte[256];
        while (seen.indexOf(text) < 0) {
            int n = link.getInputStream().read(buffer);
            assertTrue(n > 0);
            seen.append(new String(buffer, 0, n, "ISO-8859-1"));
        }
    }
}
