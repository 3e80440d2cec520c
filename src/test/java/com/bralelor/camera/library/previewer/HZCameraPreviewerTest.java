/*
 * Checks that the previewer needs GLES 2, and that once resumed it delivers raw and calibrated
 * frames to the test until it is paused. The first previewer takes the test as its frame callback
 * and also as its calibrated callback. The second is built with only the application, so only
 * calibrated frames are awaited from it. Each previewer is paused and then released before the
 * test moves on.
 */
package com.bralelor.camera.library.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.bralelor.camera.library.CameraRig;

import org.junit.Test;

public class HZCameraPreviewerTest extends CameraRig {

    @Test
    public void previewHandsOverFramesUntilPaused() throws Exception {
        // At the start the Robolectric device reports no GLES 2, so the constructor must throw.
        try {
            new HZCameraPreviewer(app);
            fail("GLES 2 is needed");
        } catch (RuntimeException expected) {
            // No GLES 2 on this device yet.
        }
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means GLES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        connect();
        // Calibrated frames need the camera's unpacked calibration table.
        initCamera("XHW_PREVIEW");
        HZCameraPreviewer previewer = new HZCameraPreviewer(app, this);
        previewer.setCalibratedFrameCallback(this);
        previewer.onResume();
        // 345600 bytes is 640x360 at 1.5 bytes per pixel. The calibrated frame reports the same
        // byte count at 500x676.
        assertEquals("onFrame 345600 640x360", await("onFrame"));
        assertEquals("onCalibratedFrame 345600 500x676", await("onCalibratedFrame"));
        previewer.onPause();
        // The pause lets any frame that would still follow onPause arrive, so assertNoEvent can
        // catch it.
        Thread.sleep(200);
        assertNoEvent("onFrame");
        previewer.releasePreview();

        // Calibrated frames alone.
        previewer = new HZCameraPreviewer(app);
        previewer.setCalibratedFrameCallback(this);
        previewer.onResume();
        assertEquals("onCalibratedFrame 345600 500x676", await("onCalibratedFrame"));
        previewer.onPause();
        previewer.releasePreview();
    }
}
