/*
 * Each test gets its own CameraServer, started before HZCameraEnv is set up and the shared
 * connector is bound to the test, and stopped after any open link is disconnected. Subclasses pass
 * the test itself as the callback to library calls. Each callback, on whatever thread it arrives,
 * becomes one text event in a blocking queue. The test thread takes these events in arrival order
 * with await, which parks the events it skips so that later awaits can still find them, or checks
 * for silence with assertNoEvent.
 */
package com.bralelor.camera.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.bralelor.camera.library.cameramanager.HZCameraEnv;
import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZCameraSettings;
import com.bralelor.camera.library.cameramanager.HZCameraStateModel;
import com.bralelor.camera.library.cameramanager.HZCameraStateObserver;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZFirmwareManager;
import com.bralelor.camera.library.cameramanager.HZICommandWithTimeoutResultCallback;
import com.bralelor.camera.library.cameramanager.HZIFileTransferResultCallback;
import com.bralelor.camera.library.cameramanager.HZSystemInfoModel;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;
import com.bralelor.camera.library.previewer.HZICalibratedFrameCallback;
import com.bralelor.camera.library.previewer.HZIFrameCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import hzcamera.CameraServer;

/**
 * Base of the camera library's tests: starts the stand-in camera, points the library at it, sets
 * the library up (with the native stand-ins) on a device with 2 GB free, and records every
 * callback it is handed as a line of text (its values also kept by the callback's name).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraRig implements HZCameraConnector.ICallback, HZCameraManager.HZITakePhotoProgressDelegate,
        HZCameraManager.HZIResetCameraPositionDelegate, HZCameraManager.HZIPhotoNameListCallback,
        HZICommandWithTimeoutResultCallback, HZIFileTransferResultCallback, HZCameraEnv.IInitProgressDelegate,
        HZCameraEnv.ISwitchCameraDelegate, HZCameraSettings.HZIReadSystemInfoCallback,
        HZCameraSettings.HZIReadCameraStateCallback, HZCameraSettings.HZIReadFirmwareInfoCallback,
        HZFirmwareManager.HZIReadFirmwareInfoCallback, HZFirmwareManager.HZIFirmwareStateCallback,
        HZCameraStateObserver.ICallback, HZPhotoProcessor.IProcessorStitchPhotoResult,
        HZPhotoProcessor.IProcessorStitchPreviewPhotoResult, HZIFrameCallback, HZICalibratedFrameCallback {
    protected static final String SSID = "XHW_0001";
    protected CameraServer camera;
    protected Application app;
    /**
     * One shared instance for every test in the JVM, which is why startCamera binds its callback
     * to the current test each time.
     */
    protected final HZCameraConnector connector = HZCameraConnector.sharedConnector();
    /**
     * Filled by record on whichever threads deliver callbacks. Emptied only by the test thread, in
     * await and assertNoEvent.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Holds events already taken from the queue that no await has matched yet, in arrival order.
     * Only the test thread uses it, so it needs no locking.
     */
    private final List<String> pending = new ArrayList<>();
    /**
     * Concurrent because callbacks write it off the test thread. Each name keeps only its latest
     * value.
     */
    protected final Map<String, Object> values = new ConcurrentHashMap<>();

    @Before
    public void startCamera() throws Exception {
        camera = new CameraServer(0).start();
        System.setProperty("camera.hz.host", "127.0.0.1");
        System.setProperty("camera.hz.port", String.valueOf(camera.port()));
        System.setProperty("camera.hz.rtsp", "rtsp://127.0.0.1:" + camera.port() + "/livestream/1");
        app = RuntimeEnvironment.getApplication();
        // Robolectric's ShadowStatFs counts 4096-byte blocks, so 600,000 blocks are 2,457,600,000
        // bytes, all of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 600_000, 600_000, 600_000);
        HZCameraEnv.setup(app);
        // Rebinds the shared connector to this test instance, replacing the previous test's
        // callback.
        connector.setCallback(this);
    }

    @After
    public void stopCamera() throws Exception {
        // Only an open link is closed. The test waits for the disconnect callback so the shared
        // connector is disconnected before the server stops.
        if (connector.isConnected()) {
            connector.disconnectCamera();
            await("onCameraDisconnected");
        }
        camera.stop();
    }

    protected void connect() throws InterruptedException {
        connector.connectCamera(SSID);
        await("onCameraConnected");
    }

    /**
     * Switches to a camera seen for the first time and initialises it (its calibration table
     * downloaded and unpacked).
     */
    protected void initCamera(String cameraId) throws InterruptedException {
        HZCameraEnv.sharedEnv().switchToCamera(cameraId, this);
        // The prefix includes the id, so events for other cameras are skipped. A camera that is
        // already initialised reports onSwitchToCameraSucceed instead, and this await then fails
        // after 20 s.
        await("onNeedInitCamera " + cameraId);
        HZCameraEnv.sharedEnv().initCamera(this);
        await("onInitSucceed");
    }

    /**
     * Takes the first event not taken yet that starts with prefix, waiting for it up to 20 s.
     */
    protected String await(String prefix) throws InterruptedException {
        // One 20 s deadline covers the whole call, not each poll.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Parked events are searched first, oldest first, so an event skipped by an earlier
            // await is still found here.
            for (Iterator<String> it = pending.iterator(); it.hasNext(); ) {
                String event = it.next();
                if (event.startsWith(prefix)) {
                    it.remove();
                    return event;
                }
            }
            // Waits only for the time left. Once the deadline has passed, poll returns at once,
            // with null if the queue is empty.
            String event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (event == null) {
                // fail throws, so a null never reaches pending. The message lists the parked
                // events to show what came instead.
                fail("No " + prefix + " in " + pending);
            }
            // A non-matching event is parked and the loop searches again. For example, with
            // onProgress 10 and then onSucceed kUnknown queued, await("onSucceed") parks the
            // first, then parks and returns the second, and onProgress 10 stays for a later await.
            pending.add(event);
        }
    }

    /**
     * Drops the events so far, then fails if an event starting with prefix comes within 300 ms.
     */
    protected void assertNoEvent(String prefix) throws InterruptedException {
        // Earlier events are thrown away, parked ones included, so only callbacks arriving during
        // the sleep are checked.
        pending.clear();
        events.clear();
        Thread.sleep(300);
        // Everything that arrived in the 300 ms moves to pending and is checked; an empty list
        // passes.
        events.drainTo(pending);
        for (String event : pending) {
            assertFalse(event, event.startsWith(prefix));
        }
    }

    /**
     * Turns one callback into text: the name, then each detail after a space in its toString form,
     * so a null detail prints as null. An onFailed with event kTakePhoto and error 1043 becomes
     * onFailed kTakePhoto 1043.
     */
    private void record(String name, Object value, Object... details) {
        StringBuilder event = new StringBuilder(name);
        for (Object detail : details) {
            event.append(' ').append(detail);
        }
        // ConcurrentHashMap rejects null values, so callbacks with nothing to keep pass null and
        // are left out of the map.
        if (value != null) {
            values.put(name, value);
        }
        // Queued last, so the value is already in the map when the test thread takes the event.
        events.add(event.toString());
    }

    @Override public void onCameraConnected() { record("onCameraConnected", null); }
    @Override public void onCameraConnectFailed(HZCameraConnector.ErrorType reason) { record("onCameraConnectFailed", null, reason); }
    @Override public void onCameraDisconnected(HZCameraConnector.ErrorType reason) { record("onCameraDisconnected", null, reason); }
    @Override public void onSucceed(HZCameraEvent event) { record("onSucceed", null, event); }
    @Override public void onFailed(HZCameraEvent event, int error) { record("onFailed", null, event, error); }
    @Override public void onTimeout(HZCameraEvent event) { record("onTimeout", null, event); }
    @Override public void onProgress(int progress) { record("onProgress", null, progress); }
    @Override public void onValidateLight(HZCameraSettings.HZSteeringEnginePosition pos) { record("onValidateLight", null, pos); }
    @Override public void onTakePhotoStart() { record("onTakePhotoStart", null); }
    /**
     * Keeps the folder id as the value, so a test can read the latest capture's id from values
     * after awaiting it.
     */
    @Override public void onCapture(String photoResId, int index, boolean needValidate) { record("onCapture", photoResId, photoResId, index, needValidate); }
    @Override public void onTakePhotoEnd() { record("onTakePhotoEnd", null); }
    @Override public void onRotateStart() { record("onRotateStart", null); }
    @Override public void onRotateEnd() { record("onRotateEnd", null); }
    @Override public void onPhotoNameListLoaded(ArrayList<String> photoNames) { record("onPhotoNameListLoaded", null, photoNames); }
    @Override public void onInitStart() { record("onInitStart", null); }
    @Override public void onInitFailed(int statusCode) { record("onInitFailed", null, statusCode); }
    @Override public void onInitProgress(int progress) { record("onInitProgress", null, progress); }
    @Override public void onInitSucceed() { record("onInitSucceed", null); }
    @Override public void onSwitchToCameraSucceed(String deviceId) { record("onSwitchToCameraSucceed", null, deviceId); }
    @Override public void onSwitchToCameraFailed(String deviceId) { record("onSwitchToCameraFailed", null, deviceId); }
    @Override public void onNeedInitCamera(String deviceId) { record("onNeedInitCamera", null, deviceId); }
    @Override public void onNeedUpdateCamera(String deviceId) { record("onNeedUpdateCamera", null, deviceId); }
    @Override public void onSystemInfoReceived(HZSystemInfoModel systemInfo) { record("onSystemInfoReceived", systemInfo); }
    @Override public void onCameraStateReceived(HZCameraStateModel model) { record("onCameraStateReceived", model); }
    @Override public void onFirmwareInfoReceived(HZFirmwareInfoModel model) { record("onFirmwareInfoReceived", model); }
    /**
     * Records the target version, with forced appended for a forced upgrade, or null when none is
     * given.
     */
    @Override public void onNeedUpgradeTo(HZFirmwareManager.VersionModel toVersion) { record("onNeedUpgradeTo", null, toVersion == null ? null : toVersion.mVersion + (toVersion.mIsForceUpgrade ? " forced" : "")); }
    @Override public void onSystemStatusChanged(HZSystemInfoModel model, int status) { record("onSystemStatusChanged", null, status); }
    @Override public void onStitchProgress(int progress) { record("onStitchProgress", null, progress); }
    @Override public void onStitchSucceed(String photoPath) { record("onStitchSucceed", null, photoPath); }
    @Override public void onStitchFailed(int errorCode) { record("onStitchFailed", null, errorCode); }
    /**
     * The stitched bytes go to values; the event text holds only type and width.
     */
    @Override public void onPreviewPhotoStitched(byte[] photoData, int type, int width) { record("onPreviewPhotoStitched", photoData, type, width); }
    @Override public void onStitchPreviewPhotoFailed(int errorCode) { record("onStitchPreviewPhotoFailed", null, errorCode); }
    /**
     * Frames are logged by size rather than by content, for example onFrame 1024 640x480.
     */
    @Override public void onFrame(byte[] data, int len, int width, int height) { record("onFrame", null, len, width + "x" + height); }
    @Override public void onCalibratedFrame(byte[] data, int w, int h) { record("onCalibratedFrame", null, data.length, w + "x" + h); }
}
