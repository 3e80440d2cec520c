/*
 * Drives HZCameraEnv's per-camera data through its states. A first switch asks for initialising,
 * initCamera fills the camera's folder, a changed calibration version asks for an update, and
 * deleting the folder asks for initialising again. Failures from an empty id, a missing table and
 * low storage are checked, as is a camera switch during a download.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bralelor.camera.library.CameraRig;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class HZCameraEnvTest extends CameraRig {

    @Test
    public void switchInitialisesOnFirstUseAndUpdatesOnANewCalibrationVersion() throws Exception {
        // A device that writes decimals with a comma: its 2 GB free are still enough.
        Locale.setDefault(Locale.GERMANY);
        connect();
        initCamera("XHW_ENV1");
        // Folder in which initCamera leaves the unpacked files for this camera id.
        File dir = new File(app.getFilesDir(), "easy_panorama/XHW_ENV1");
        for (String file : new String[]{"cali_packet/littleChart.hz", "cali_8k/chart.dat", "cali_2k/chart.dat", "cali_preview/preview.cfg"}) {
            assertTrue(file, new File(dir, file).length() > 0);
        }
        HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV1", this);
        // The prefix onSwitch matches both success and failure; the assertion tells which one
        // came.
        assertEquals("onSwitchToCameraSucceed XHW_ENV1", await("onSwitch"));

        // After this, the same camera id must be reported as needing an update, not as ready.
        camera.setCalibrationVersion("littleChart_v2.hz");
        connector.disconnectCamera();
        await("onCameraDisconnected");
        connect();
        HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV1", this);
        assertEquals("onNeedUpdateCamera XHW_ENV1", await("onNeed"));
        HZCameraEnv.sharedEnv().initCamera(this);
        await("onInitSucceed");
        HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV1", this);
        assertEquals("onSwitchToCameraSucceed XHW_ENV1", await("onSwitch"));

        assertTrue(HZCameraEnv.deleteCamera("XHW_ENV1"));
        assertFalse(dir.exists());
        HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV1", this);
        assertEquals("onNeedInitCamera XHW_ENV1", await("onNeed"));
    }

    @Test
    public void switchAndInitReportTheirFailures() throws Exception {
        connect();
        HZCameraEnv.sharedEnv().switchToCamera("", this);
        // An empty id still takes a detail slot, so the expected text ends in a space.
        assertEquals("onSwitchToCameraFailed ", await("onSwitch"));

        HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV2", this);
        await("onNeedInitCamera XHW_ENV2");
        // The camera no longer holds the table of the version it reported.
        camera.setCalibrationVersion("littleChart_v3.hz");
        HZCameraEnv.sharedEnv().initCamera(this);
        // await("onInit") takes the first onInit event of any kind, so this also requires that no
        // onInitStart or onInitProgress comes before the failure.
        assertEquals("onInitFailed 2000", await("onInit"));

        // 1.5 GB or less free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 300_000, 300_000, 300_000);
        HZCameraEnv.sharedEnv().initCamera(this);
        assertEquals("onInitFailed 2003", await("onInit"));
    }

    /**
     * Another camera is switched to while the first camera's table is still on its way.
     */
    @Test
    public void aSwitchDuringATableDownloadDropsTheTable() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception that escapes on a thread without its own handler; the earlier
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        try {
            connect();
            HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV3", this);
            await("onNeedInitCamera XHW_ENV3");
            HZCameraEnv.sharedEnv().initCamera(this);
            // There is no await for onInitSucceed, so XHW_ENV4 is switched to while XHW_ENV3's
            // download is still running.
            HZCameraEnv.sharedEnv().switchToCamera("XHW_ENV4", this);
            await("onNeedInitCamera XHW_ENV4");
            // Answered after the table.
            HZCameraSettings.sharedSettings().getFirmwareInfo(this);
            await("onFirmwareInfoReceived");
            // Null means no background thread ended with an uncaught exception.
            assertNull(thrown.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
