/*
 * Exercises the SDK wrapper's public API in two tests. The first covers session setup and
 * teardown, listeners, image updates, the video stream, stream control with movie record info,
 * config and file logging. The second covers the argument and state checks. The session id from
 * getSessionID ties the static listener calls, the stream provider and the stream control to one
 * session. Destroying the session clears its image and playback and stops the provider's stream.
 */
package com.evsalor.pancam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.evsalor.control.core.jni.JCamera;
import com.evsalor.control.core.util.type.NativeFile;
import com.evsalor.pancam.core.VrImageRAW;
import com.evsalor.pancam.core.feature.stream.ICatchStreamControl;
import com.evsalor.pancam.core.feature.stream.ICatchStreamProvider;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.pancam.customer.ICatchPancamLog;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.pancam.customer.type.ICatchGLEventID;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/*
 * The camera SDK wrapper's public API against the stand-in camera (JCamera).
 */
@RunWith(RobolectricTestRunner.class)
public class PancamSdkTest {
    /**
     * Every prepareSession call gets the same opaque black colour and 160 by 160 PPI.
     */
    private static final ICatchGLColor BLACK = new ICatchGLColor(0f, 0f, 0f, 1f);
    private static final ICatchGLDisplayPPI PPI = new ICatchGLDisplayPPI(160f, 160f);

    @Test
    public void sessionListenersImageStreamsConfigAndLog() throws Exception {
        ICatchPancamSession session = ICatchPancamSession.createSession();
        assertTrue(session.prepareSession(new ICatchINETTransport(JCamera.ADDRESS), BLACK, PPI));
        int id = session.getSessionID();
        ICatchIPancamListener listener = new ICatchIPancamListener() {
        };
        // Listeners can be added and removed statically by session id, or through the control for
        // one event id.
        assertTrue(ICatchPancamSession.addEventListener(id, listener, false));
        assertTrue(ICatchPancamSession.delEventListener(id, listener, false));
        session.getControl().addEventListener(ICatchGLEventID.ICH_GL_EVENT_RENDER_STATUS, listener);
        session.getControl().removeEventListener(ICatchGLEventID.ICH_GL_EVENT_RENDER_STATUS, listener);

        // A 2x2 raw image with 16 bytes, four per pixel, and a 2x2 bitmap are both accepted, and
        // clear succeeds afterwards.
        assertTrue(session.getImage().update(new ICatchGLImageRaw(149, 2, 2, new byte[16])));
        assertTrue(session.getImage().update(new ICatchGLImage(Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565))));
        assertTrue(session.getImage().clear());

        ICatchStreamProvider provider = new ICatchStreamProvider(id);
        assertTrue(provider.containsVideoStream());
        ICatchVideoFormat format = provider.getVideoFormat();
        // The buffer is sized at four bytes per pixel of the format the provider reports.
        ICatchFrameBuffer frame = new ICatchFrameBuffer(format.getVideoW() * format.getVideoH() * 4);
        assertTrue(provider.getNextVideoFrame(frame));
        // The first byte of the frame from JCamera is 0x80.
        assertEquals((byte) 0x80, frame.getBuffer()[0]);

        ICatchStreamControl control = new ICatchStreamControl(id);
        assertTrue(control.setImageSize(control.getSupportedImageSize().get(0)));
        assertTrue(control.snapImage(new ICatchFrameBuffer(frame.getBuffer().length), 1));
        File movie = File.createTempFile("movie", ".txt");
        assertTrue(control.startMovieRecord(movie.getPath(), false));
        assertTrue(control.addMovieRecordInfo("gps 1,2"));
        assertTrue(control.stopMovieRecord());
        // The record info string is what ends up in the movie file, followed by a newline.
        assertEquals("gps 1,2\n", new String(Files.readAllBytes(movie.toPath()), "UTF-8"));
        // a released control, collected later, leaves alone the control that took its id
        control.releaseResource();
        ICatchStreamControl next = new ICatchStreamControl(id);
        assertTrue(next.startMovieRecord(movie.getPath(), false));
        // finalize is called by hand to do what the collector would do, after next has taken the
        // same id and begun recording.
        control.finalize();
        assertTrue(next.addMovieRecordInfo("gps 3,4"));
        assertTrue(next.stopMovieRecord());

        ICatchPancamConfig config = ICatchPancamConfig.getInstance();
        // The second argument of setPreviewCacheParam is what getPreviewCacheTime returns.
        assertTrue(config.setPreviewCacheParam(0, 200));
        assertEquals(200, config.getPreviewCacheTime());
        config.setExtHeadCheck(true);
        assertTrue(config.getExtHeadCheck());

        File logFolder = Files.createTempDirectory("log").toFile();
        ICatchPancamLog log = ICatchPancamLog.getInstance();
        // The log path is set before file output is turned on. The line written to sdk.log holds a
        // level number, the tag and the message.
        log.setFileLogPath(logFolder.getPath());
        log.setFileLogOutput(true);
        log.logW("camera", "battery low");
        // File output is turned off before the file is read.
        log.setFileLogOutput(false);
        assertEquals("3 camera: battery low\n", new String(Files.readAllBytes(new File(logFolder, "sdk.log").toPath()), "UTF-8"));

        // After destroySession, getImage and getVideoPlayback return null, and the provider throws
        // IchStreamNotRunningException.
        assertTrue(session.destroySession());
        assertNull(session.getImage());
        assertNull(session.getVideoPlayback());
        try {
            provider.getNextVideoFrame(frame);
            fail("the stream runs without a session");
        } catch (IchStreamNotRunningException expected) {
        }
    }

    @Test
    public void checks() throws Exception {
        ICatchPancamSession session = ICatchPancamSession.createSession();
        // An unreachable address gives false, while a transport type the session does not know
        // throws IchTransportException.
        assertFalse(session.prepareSession(new ICatchINETTransport("127.0.0.2"), BLACK, PPI));
        try {
            session.prepareSession(new ICatchITransport() {
            }, BLACK, PPI);
            fail("an unknown transport was taken");
        } catch (IchTransportException expected) {
        }

        assertTrue(session.prepareSession(new ICatchINETTransport(JCamera.ADDRESS), BLACK, PPI));
        try {
            // The cast selects the ICatchGLImage overload of update, which refuses null with
            // IchInvalidArgumentException.
            session.getImage().update((ICatchGLImage) null);
            fail("a null image was taken");
        } catch (IchInvalidArgumentException expected) {
        }
        try {
            // A zero width counts as an invalid argument, while format 7 with a valid size counts
            // as unsupported.
            new VrImageRAW().init(149, 0, 10);
            fail("a zero width was taken");
        } catch (IchInvalidArgumentException expected) {
        }
        try {
            new VrImageRAW().init(7, 2, 2);
            fail("an unknown format was taken");
        } catch (IchGLFormatNotSupportedException expected) {
        }

        ICatchIPancamListener listener = new ICatchIPancamListener() {
        };
        session.getControl().addEventListener(ICatchGLEventID.ICH_GL_EVENT_RENDER_STATUS, listener);
        try {
            // Adding the same listener for the same event a second time throws
            // IchListenerExistsException.
            session.getControl().addEventListener(ICatchGLEventID.ICH_GL_EVENT_RENDER_STATUS, listener);
            fail("a listener was added twice");
        } catch (IchListenerExistsException expected) {
        }
        session.destroySession();

        // The file is sent through NativeFile's string form and read back, and the frame rate must
        // survive exactly, with a delta of 0.
        ICatchFile file = new ICatchFile(1, 2, "/DCIM/MOV1.MP4", "MOV1.MP4", 10, "", 29.97, 64, 32, 0, 5);
        assertEquals(29.97, NativeFile.toICatchFile(NativeFile.toString(file)).getFrameRate(), 0);
    }
}
