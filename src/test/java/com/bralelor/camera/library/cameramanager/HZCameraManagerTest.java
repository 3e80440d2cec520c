/*
 * Tests HZCameraManager's photo commands against a CameraServer. It covers a four-shot panorama
 * with light checks and per-shot downloads, refusals while charging or low on battery, and
 * listing, whole-folder download and deleting. It also feeds a crafted file packet straight to
 * ImageDownloadCallback. Results are read from the events and values that CameraRig records.
 */
package com.bralelor.camera.library.cameramanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.exifinterface.media.ExifInterface;

import com.bralelor.camera.library.CameraRig;
import com.bralelor.camera.library.protocol.FileResponse;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class HZCameraManagerTest extends CameraRig {
    private final HZCameraManager manager = HZCameraManager.sharedManager();

    /**
     * Takes a panorama as the shooting screen does: each photo reported is downloaded with
     * requestPhotoResFile.
     */
    private String takePanorama(File dest) throws Exception {
        manager.takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, this);
        await("onTakePhotoStart");
        // The four light checks must arrive in this position order.
        for (HZCameraSettings.HZSteeringEnginePosition position : Arrays.asList(HZCameraSettings.HZSteeringEnginePosition.kPosition1,
                HZCameraSettings.HZSteeringEnginePosition.kPosition2, HZCameraSettings.HZSteeringEnginePosition.kPosition3,
                HZCameraSettings.HZSteeringEnginePosition.kPosition4)) {
            assertEquals("onValidateLight " + position, await("onValidateLight"));
        }
        for (int index = 0; index < 4; index++) {
            String capture = await("onCapture");
            // values holds the latest capture's id, so this check passes only if the event names
            // that same id, with indexes 0 to 3 in order and true for needValidate.
            String folder = (String) values.get("onCapture");
            assertEquals("onCapture " + folder + " " + index + " true", capture);
            // Each photo is downloaded before the next capture is awaited, and lands in
            // dest/folder/index.jpg.
            manager.requestPhotoResFile(folder, index, dest.getPath(), this);
            assertEquals("onSucceed kRequestPhotoResFile", await("onSucceed"));
        }
        await("onTakePhotoEnd");
        return (String) values.get("onCapture");
    }

    @Test
    public void takePhotoSendsItsProgressAndThePhotosDownloadWithExif() throws Exception {
        connect();
        File dest = new File(app.getCacheDir(), "pictures");
        String folder = takePanorama(dest);
        for (int i = 0; i < 4; i++) {
            File photo = new File(dest, folder + "/" + i + ".jpg");
            assertEquals("1.0.45-HW2", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_ARTIST));
        }
    }

    @Test
    public void takePhotoIsRefusedWhileChargingOrLowOnBattery() throws Exception {
        connect();
        camera.setCharging(true);
        manager.takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, this);
        // Charging is cleared before the battery is lowered, so each refusal, 1043 and then 1039,
        // follows from one changed state.
        assertEquals("onFailed kTakePhoto 1043", await("onFailed"));
        camera.setCharging(false);
        camera.setBattery(5);
        manager.takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, this);
        assertEquals("onFailed kTakePhoto 1039", await("onFailed"));
    }

    @Test
    public void photosAreListedDownloadedAndDeleted() throws Exception {
        connect();
        String folder = takePanorama(new File(app.getCacheDir(), "first"));
        File dest = new File(app.getCacheDir(), "again");
        // Fetches the whole folder in one call, which ends in the same kRequestPhotoResFile
        // success.
        manager.requestPhotoRes(folder, dest.getPath(), this);
        assertEquals("onSucceed kRequestPhotoResFile", await("onSucceed"));
        assertEquals(4, new File(dest, folder).list().length);

        manager.requestPhotoResNameList(this);
        assertEquals("onPhotoNameListLoaded [" + folder + "]", await("onPhotoNameListLoaded"));
        // The list arrives before the command's own success, which is then taken by its full
        // prefix.
        await("onSucceed kRequestPhotoResNameList");
        manager.deletePhotoResList(new ArrayList<>(Collections.singletonList(folder)), this);
        assertEquals("onSucceed kDeletePhotoResByNameList", await("onSucceed"));
        // Deleting a folder that is already gone fails with 1008, while the empty list below
        // succeeds.
        manager.deletePhotoResList(new ArrayList<>(Collections.singletonList(folder)), this);
        assertEquals("onFailed kDeletePhotoResByNameList 1008", await("onFailed"));
        manager.deletePhotoResList(new ArrayList<>(), this);
        assertEquals("onSucceed kDeletePhotoResByNameList", await("onSucceed"));
        manager.deleteAllPhotoResList(this);
        assertEquals("onSucceed kDeleteAllPhotoRes", await("onSucceed"));
        manager.requestPhotoResNameList(this);
        assertEquals("onPhotoNameListLoaded []", await("onPhotoNameListLoaded"));
        manager.requestPhotoResFile(folder, 0, dest.getPath(), this);
        assertEquals("onFailed kRequestPhotoResFile 1001", await("onFailed"));
    }

    /**
     * A file packet naming a folder outside the destination is not written.
     */
    @Test
    public void aDownloadEscapingItsFolderFails() throws Exception {
        File dest = new File(app.getCacheDir(), "dest");
        // A 6-byte header, then a 1024-byte group of four zero-padded 128-byte text fields, a
        // 3-byte body and a 6-byte trailer. Field i starts at i times 128, so ../outside sits at
        // offset 256, and each field must fit in 128 bytes.
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[]{2, 2, 2, 2, 7, 6});
        byte[] group = new byte[1024];
        String[] fields = {"getOnePicture", "1", "../outside", "IMG_1"};
        for (int i = 0; i < fields.length; i++) {
            byte[] field = fields[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(field, 0, group, i * 128, field.length);
        }
        packet.write(group);
        packet.write(new byte[]{1, 2, 3});
        packet.write(new byte[]{15, 15, 15, 15, 7, 7});
        FileResponse response = new FileResponse(packet.toByteArray());
        response.parse();
        // The packet goes straight to the download callback, with no camera link involved.
        new ImageDownloadCallback(this, HZCameraManager.PhotoFileHelper.FileType.kImage, dest.getPath(), this).onRespond(response);
        assertEquals("onFailed kRequestPhotoResFile 2001", await("onFailed"));
        // dest is cacheDir/dest, so ../outside would resolve to cacheDir/outside; its absence
        // shows nothing was written there.
        assertFalse(new File(app.getCacheDir(), "outside").exists());

        // Calls with an empty string argument or a null list must raise no callback within 300 ms.
        // The prefix "on" matches every name that record uses.
        manager.requestPhotoResFile("PANO_0001", 0, "", this);
        manager.requestPhotoRes("", dest.getPath(), this);
        manager.requestCalibrationTable("", "littleChart_v1.hz", this);
        manager.deletePhotoResList(null, this);
        assertNoEvent("on");
    }
}
