/*
 * Checks panorama stitching, thumbnails and logo placement through the shared photo processor.
 * Each test connects, initialises a camera by name, and builds a folder of blank 400x300 JPEGs
 * with photos. It then calls the processor with the test as the callback and awaits the events.
 * The stitch calls return at once whether the request was taken, and later report progress,
 * success with the output path, or a failure code. The timeout case registers an entry with
 * TimeoutMonitor directly.
 */
package com.bralelor.camera.library.photoprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.exifinterface.media.ExifInterface;

import com.bralelor.camera.library.CameraRig;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.connector.TimeoutMonitor;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class HZPhotoProcessorTest extends CameraRig {

    /**
     * A folder holding the photos 0.jpg to count-1.jpg, as they are downloaded.
     */
    private File photos(String name, int count) throws Exception {
        // The return of mkdirs is ignored, so an existing folder is reused and its numbered files
        // are overwritten.
        File dir = new File(app.getCacheDir(), name);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // A new BufferedImage is zero-filled, so every photo is plain black.
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, i + ".jpg"));
        }
        return dir;
    }

    @Test
    public void stitchWritesTheMosaicWithItsExif() throws Exception {
        connect();
        initCamera("XHW_STITCH");
        HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
        File dir = photos("pano", 4);
        assertTrue(processor.genPanoramaPhoto(dir.getPath(), this));
        assertEquals("onStitchProgress 20", await("onStitchProgress"));
        // The full mosaic is written into the photo folder itself as mosaic_8k.jpg.
        assertEquals("onStitchSucceed " + dir + "/mosaic_8k.jpg", await("onStitchSucceed"));
        ExifInterface exif = new ExifInterface(dir + "/mosaic_8k.jpg");
        // The EXIF written with the mosaic must hold a width of 8000 and an f-number of 2.3.
        assertEquals("8000", exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
        assertEquals("2.3", exif.getAttribute(ExifInterface.TAG_F_NUMBER));

        assertTrue(processor.genPanoramaPhoto2k(dir.getPath(), this));
        assertEquals("onStitchSucceed " + dir + "/mosaic_2k.jpg", await("onStitchSucceed"));
        // The 2k variant writes mosaic_2k.jpg with an EXIF height of 1000.
        assertEquals("1000", new ExifInterface(dir + "/mosaic_2k.jpg").getAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION));
        assertTrue(processor.genPanoramaPhotoWithFastMode(dir.getPath(), this));
        // Fast mode writes to the same mosaic_8k.jpg name, replacing the earlier output.
        assertEquals("onStitchSucceed " + dir + "/mosaic_8k.jpg", await("onStitchSucceed"));
    }

    @Test
    public void stitchFailuresAreReported() throws Exception {
        connect();
        initCamera("XHW_STITCH_FAIL");
        HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
        // An empty path or a null callback is refused at once with false, even when the folder is
        // valid.
        assertFalse(processor.genPanoramaPhoto("", this));
        assertFalse(processor.genPanoramaPhoto(photos("unused", 4).getPath(), null));
        // A folder that does not exist is still accepted, and the failure, 3005, comes later. The
        // await matches on the shorter prefix onStitch.
        processor.genPanoramaPhoto(new File(app.getCacheDir(), "missing").getPath(), this);
        assertEquals("onStitchFailed 3005", await("onStitch"));
        // Two photos where the camera takes four give 3004.
        processor.genPanoramaPhoto(photos("half", 2).getPath(), this);
        assertEquals("onStitchFailed 3004", await("onStitchFailed"));

        // A camera whose calibration table was never unpacked.
        HZCameraEnv.sharedEnv().switchToCamera("XHW_RAW", this);
        await("onNeedInitCamera");
        HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(photos("raw", 4).getPath(), this);
        assertEquals("onStitchFailed 3001", await("onStitchFailed"));
    }

    /**
     * A stitch not yet over time at the monitor's first check is reported once it is (3006).
     */
    @Test
    public void aStitchRunningPastItsTimeIsReported() throws Exception {
        // The start is set 58.5 s in the past, which is not yet over time at the monitor's first
        // check. The test therefore covers an entry that times out on a later check. onTimeout
        // reports 3006 on the test itself, and that is what await sees.
        long start = System.currentTimeMillis() - 58_500;
        TimeoutMonitor.getInstance().register(new TimeoutMonitor.TimedEntry() {
            @Override public int getRetryCount() { return 0; }
            @Override public void onTimeout() { onStitchFailed(3006); }
            @Override public long getStartTime() { return start; }
        });
        assertEquals("onStitchFailed 3006", await("onStitchFailed"));
    }

    @Test
    public void thumbnailsAndLogos() throws Exception {
        connect();
        initCamera("XHW_LOGO");
        HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
        File dir = photos("logo", 2);
        byte[] jpeg = Files.readAllBytes(new File(dir, "0.jpg").toPath());
        // The thumbnail event reports index 1 and 1000, and the bytes it carries, kept in values,
        // are the same JPEG bytes that went in.
        assertTrue(processor.genThumbnail(jpeg, 1, this));
        assertEquals("onPreviewPhotoStitched 1 1000", await("onPreviewPhotoStitched"));
        assertArrayEquals(jpeg, (byte[]) values.get("onPreviewPhotoStitched"));
        // A null image is refused with false.
        assertFalse(processor.genThumbnail(null, 1, this));

        File logo = new File(dir, "logo.jpg");
        // transferLogo turns 1.jpg into logo.jpg, and that file then marks 0.jpg.
        assertTrue(processor.transferLogo(new File(dir, "1.jpg").getPath(), logo.getPath()));
        assertTrue(processor.addLogoForPanoramaImage(new File(dir, "0.jpg").getPath(), logo.getPath(), dir + "/marked.jpg"));
        assertTrue(new File(dir, "marked.jpg").length() > 0);
        // A logo path with no file behind it makes the call return false.
        assertFalse(processor.addLogoForPanoramaImage(new File(dir, "0.jpg").getPath(), dir + "/none.jpg", dir + "/unmarked.jpg"));
    }
}
