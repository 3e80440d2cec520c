/*
 * Checks firmware upgrade detection and firmware upload against the connected camera, which
 * reports version 1.0.45. check wraps a list of version entries in the JSON object that
 * checkFirmwareState takes, and each result comes back through onNeedUpgradeTo. In the cases
 * shown, 2.0.1 is never chosen, a higher 1.0.x version is, and the same version as the camera
 * yields null. Uploads must deliver every byte unchanged, whether they come from a file path or
 * from a stream, and a missing file must fail.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralelor.camera.library.CameraRig;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class HZFirmwareManagerTest extends CameraRig {
    private final HZFirmwareManager manager = HZFirmwareManager.sharedManager();

    private void check(String versions) {
        // Wraps the entries as {"xhw_firmware_version":[...]} and passes the result as UTF-8
        // bytes.
        manager.checkFirmwareState(("{\"xhw_firmware_version\":[" + versions + "]}").getBytes(StandardCharsets.UTF_8), this);
    }

    @Test
    public void upgradesAreFoundForTheCamerasFirmware() throws Exception {
        connect();
        check("{\"firmware_version\":\"1.0.40\"}, {\"firmware_version\":\"1.0.50\", \"is_compatible_version\":true},"
                + " {\"firmware_version\":\"1.0.48\", \"is_force_upgrade\":true}, {\"firmware_version\":\"2.0.1\"}");
        // 1.0.50 is chosen over 1.0.48 and 1.0.40, and it is marked forced; the list holds a
        // forced 1.0.48 between it and the camera's 1.0.45.
        assertEquals("onNeedUpgradeTo 1.0.50 forced", await("onNeedUpgradeTo"));
        check("{\"firmware_version\":\"1.0.60\"}, {\"firmware_version\":\"2.0.1\"}");
        assertEquals("onNeedUpgradeTo 1.0.60", await("onNeedUpgradeTo"));
        check("{\"firmware_version\":\"1.0.45\"}, {\"firmware_version\":\"2.0.1\"}");
        // An entry equal to the camera's version is not an upgrade, so null is reported.
        assertEquals("onNeedUpgradeTo null", await("onNeedUpgradeTo"));
    }

    @Test
    public void firmwareIsUploadedAsAStream() throws Exception {
        connect();
        byte[] firmware = new byte[10_000];
        for (int i = 0; i < firmware.length; i++) {
            // (byte)(i * 31) wraps modulo 256, so i = 9 gives 279, which is stored as 23. The
            // resulting pattern makes a shifted or dropped chunk show up in the array comparison.
            firmware[i] = (byte) (i * 31);
        }
        File file = new File(app.getCacheDir(), "firmware.tar.gz");
        Files.write(file.toPath(), firmware);
        HZCameraManager.sharedManager().sendFirmware(file.getPath(), this);
        // Progress is reported up to 100 before success, and success carries kUnknown instead of a
        // command key.
        await("onProgress 100");
        assertEquals("onSucceed kUnknown", await("onSucceed"));
        assertArrayEquals(firmware, camera.firmware());

        // A stream that has only its first part ready at the start.
        byte[] next = new byte[12_000];
        Arrays.fill(next, (byte) 7);
        // The first part holds only 4000 of the 12000 bytes. The comparison below passes only if
        // the upload keeps reading past that part to the end of the stream.
        manager.sendFirmware(new SequenceInputStream(new ByteArrayInputStream(next, 0, 4_000),
                new ByteArrayInputStream(next, 4_000, 8_000)), this);
        assertEquals("onSucceed kUnknown", await("onSucceed"));
        assertArrayEquals(next, camera.firmware());

        // A path with no file behind it fails with 2005, the same code as a command that was never
        // sent.
        manager.sendFirmware(new File(app.getCacheDir(), "none.tar.gz").getPath(), this);
        assertEquals("onFailed kUnknown 2005", await("onFailed"));
    }
}
