package com.lannotix.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.evsalor.control.core.jni.JCamera;
import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.Listener.PanoramaCallback;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.MyCamera.CameraType;
import com.lannotix.panorama.MyCamera.MyCamera;
import com.lannotix.panorama.db.CameraSlotSQLite;
import com.lannotix.panorama.ui.activity.ChoosePanoActivity;
import com.lannotix.panorama.ui.activity.CompositeActivity;
import com.lannotix.panorama.ui.activity.ConnectCameraActivity;
import com.lannotix.panorama.ui.activity.PanoramaPreviewActivity;
import com.lannotix.panorama.ui.activity.SavePhotoActivity;
import com.lannotix.panorama.ui.view.IndicatorUtils;
import com.lannotix.panorama.ui.view.IndicatorView;
import com.velbevo.FastShootPiPuls.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/*
 * The panorama module against the stand-in camera (JCamera at camera.pano.ip) and the stitcher
 * stand-in (stubs/c/stitch-lib.c): connect, capture, composite, and the screens around them.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Android's host creates the module's provider with the application; Robolectric does not.
        Robolectric.setupContentProvider(ContextProvider.class);
        System.setProperty("camera.pano.ip", JCamera.ADDRESS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks. 10000 of each leaves
        // plenty of space, and compositeChecks later sets the last two to 0.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // Every media source reports a 300 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Clears any output folder and callback left on the SDK instance by an earlier test.
        PanoramaSDK.getInstance().setOutputFolder(null).setCallback(null);
        IndicatorUtils.setSelectedIndex(1); // the mode the program starts with
        connectCamera();
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.pano.ip");
    }

    /** Connects the current camera to the stand-in and empties it. */
    private static MyCamera connectCamera() {
        // Creates the camera named PanoCam, the name that the SDK, the Wi-Fi SSID and the slot
        // check use. It is at the same address the property points to.
        CameraManager.getInstance().createCamera(CameraType.PANORAMA_CAMERA, "PanoCam", JCamera.ADDRESS, 1);
        MyCamera camera = CameraManager.getInstance().getCurCamera();
        // formatStorage empties the camera, so every test starts capturing from no files.
        assertTrue(camera.connect(true));
        camera.getCameraAction().formatStorage();
        return camera;
    }

    private static boolean isJpeg(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG starts with the bytes FF D8; read returns -1 at the end of a file, so an
            // empty file gives false.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    /** A horizontal swipe over the screen from fromX to toX. */
    private static void swipe(Activity screen, float fromX, float toX) {
        // The three events share down time t and y = 500. The move goes to the midpoint 20 ms
        // later, and the lift comes 40 ms after the down.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    private static boolean mixed(Context context) {
        // Files starting with WL in the external cache show that the photos were mixed.
        for (String name : context.getExternalCacheDir().list()) {
            if (name.startsWith("WL")) return true;
        }
        return false;
    }

    /**
     * Records connect success as connected, failure as failed: plus the message, and each capture
     * as its path, in the order they occur.
     */
    private static PanoramaCallback callback(final List<String> events) {
        return new PanoramaCallback() {
            @Override
            public void onConnectSucceed() {
                events.add("connected");
            }

            @Override
            public void onConnectFailed(String msg) {
                events.add("failed: " + msg);
            }

            @Override
            public void onCapture(String path) {
                events.add(path);
            }
        };
    }

    @Test
    public void sdkConnectsCapturesAndReturnsThePanorama() throws Exception {
        final List<String> events = new ArrayList<>();
        File output = new File(app.getFilesDir(), "panoramas");
        // The settings are chained before connectCamera. Once connected, the module starts
        // PanoramaPreviewActivity from the application.
        PanoramaSDK.getInstance().setOutputFolder(output.getPath()).setCallback(callback(events)).initCfg().connectCamera("PanoCam");
        StandIn.idleUntil(() -> !events.isEmpty());
        assertEquals("connected", events.get(0));
        Intent previewIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PanoramaPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        final PanoramaPreviewActivity preview = Robolectric.buildActivity(PanoramaPreviewActivity.class, previewIntent).setup().get();
        final View captureBtn = preview.findViewById(R.id.panorama_btn_capture);
        shadowOf(preview).getNextStartedActivityForResult(); // the start of the preview itself
        swipe(preview, 100, 500); // to the right: the first mode, with no mix
        assertEquals(0, IndicatorUtils.getCurrentSelectedIndex());
        swipe(preview, 100, 500); // at the first mode: nothing moves
        // The first swipe left index 0, and the second keeps it there, so MIN_INDEX is 0.
        assertEquals(IndicatorUtils.MIN_INDEX, IndicatorUtils.getCurrentSelectedIndex());
        captureBtn.performClick();
        // Capturing ends by starting the composite screen for a result, which is what the wait
        // looks for.
        StandIn.idleUntil(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        // The capture button stays hidden after the capture has started.
        assertEquals(View.INVISIBLE, captureBtn.getVisibility());
        // Capturing raised PICTURE_AMOUNT to TAKE_COUNT.
        assertEquals(CameraConstants.TAKE_COUNT, CameraConstants.PICTURE_AMOUNT);
        Intent compositeIntent = shadowOf(preview).getNextStartedActivityForResult().intent;

        CompositeActivity composite = Robolectric.buildActivity(CompositeActivity.class, compositeIntent).setup().get();
        StandIn.idleUntil(() -> events.size() > 1);
        // The second event is the panorama path. It lies in the output folder, and its name is
        // Pano_ followed by eight digits, an underscore and six digits.
        File panorama = new File(events.get(1));
        assertEquals(output, panorama.getParentFile());
        assertTrue(panorama.getName().matches("Pano_\\d{8}_\\d{6}\\.jpg") && isJpeg(panorama));
        assertTrue(composite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(composite).getResultCode());
        // The composite empties the camera's storage. No WL files appear because mode 0 does not
        // mix.
        assertEquals(0, JCamera.get().getStorage().list().length);
        assertFalse(mixed(app));

        // Handing RESULT_OK back to the preview closes it as well.
        shadowOf(preview).receiveResult(compositeIntent, Activity.RESULT_OK, null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void sdkConnectFailures() throws Exception {
        final List<String> events = new ArrayList<>();
        File notAFolder = new File(app.getFilesDir(), "file");
        assertTrue(notAFolder.createNewFile());
        // The output folder would sit under a regular file, so it cannot be used. The failure is
        // reported before connectCamera returns, which is why events.get(0) is read without
        // waiting.
        PanoramaSDK.getInstance().setOutputFolder(new File(notAFolder, "out").getPath()).setCallback(callback(events)).connectCamera("PanoCam");
        assertEquals("failed: 输出路径不正确", events.get(0));

        System.setProperty("camera.pano.ip", "127.0.0.2");
        PanoramaSDK.getInstance().setOutputFolder(app.getFilesDir().getPath()).connectCamera("PanoCam");
        StandIn.idleUntil(() -> events.size() > 1);
        assertEquals("failed: " + app.getString(R.string.dialog_timeout), events.get(1));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectScreenStoresTheCameraAndOpensThePreview() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID matches the camera name created in setUp.
        shadowOf(wifi).setSSID("PanoCam");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the screen's sound can be checked
        // once the screen is up.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        final ConnectCameraActivity screen = Robolectric.buildActivity(ConnectCameraActivity.class).setup().get();
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(players.get(0).getState()));
        screen.findViewById(R.id.btn_connect).performClick();
        // A successful connect stores the camera in CameraSlotSQLite, starts the preview and
        // finishes the connect screen.
        StandIn.idleUntil(screen::isFinishing);
        assertTrue(CameraSlotSQLite.getInstance().isExisted("PanoCam"));
        assertEquals(PanoramaPreviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        System.setProperty("camera.pano.ip", "127.0.0.2");
        final ConnectCameraActivity failing = Robolectric.buildActivity(ConnectCameraActivity.class).setup().get();
        failing.findViewById(R.id.btn_connect).performClick();
        // A failing connect shows an alert with the timeout text and leaves the screen open.
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_timeout), shadowOf(dialog).getMessage().toString());
        assertFalse(failing.isFinishing());
    }

    @Test
    public void compositeWithoutTheSdkShowsThePanorama() throws Exception {
        // Capturing here goes straight through the camera, and PICTURE_AMOUNT is set so the
        // composite sees a full set. With no SDK callback, the composite opens SavePhotoActivity
        // with the path extra instead of returning a result.
        connectCamera().getCameraAction().triggerCapturePhoto();
        CameraConstants.PICTURE_AMOUNT = CameraConstants.TAKE_COUNT;
        final CompositeActivity composite = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        final ImageView animation = composite.findViewById(R.id.iv_anim);
        // The composite must both finish and show its GIF animation.
        StandIn.idleUntil(() -> composite.isFinishing() && animation.getDrawable() != null);
        assertTrue(animation.getDrawable() instanceof GifDrawable);
        Intent save = shadowOf(composite).getNextStartedActivity();
        assertEquals(SavePhotoActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(isJpeg(new File(save.getStringExtra("path"))));
        assertTrue(mixed(app)); // the mode the program starts with mixes the photos

        SavePhotoActivity screen = Robolectric.buildActivity(SavePhotoActivity.class, save).setup().get();
        final ImageView photo = screen.findViewById(R.id.panorama_iv_photo);
        // The saved panorama is loaded into the image view, which can happen after setup.
        StandIn.idleUntil(() -> photo.getDrawable() != null);
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void compositeChecks() throws Exception {
        // connectCamera has just formatted the storage, so the count claims a full set while the
        // camera holds no files.
        CameraConstants.PICTURE_AMOUNT = CameraConstants.TAKE_COUNT;
        MyCamera camera = connectCamera();
        // too few files: the screen closes without a word
        ActivityController<CompositeActivity> tooFew = Robolectric.buildActivity(CompositeActivity.class).setup();
        assertTrue(tooFew.get().isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // gone before the first animation has played through: its end starts no second one
        final ImageView animation = tooFew.get().findViewById(R.id.iv_anim);
        // The animation is set before destroy, so there is one whose end can fire. Idling the main
        // looper for a second then lets that end run on the destroyed screen.
        StandIn.idleUntil(() -> animation.getDrawable() != null);
        tooFew.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        camera.getCameraAction().triggerCapturePhoto();
        // No free or available blocks makes the composite show the shortage toast and stay open.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 0, 0);
        CompositeActivity noSpace = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        assertEquals(app.getString(R.string.text_sd_card_memory_shortage), ShadowToast.getTextOfLatestToast());
        assertFalse(noSpace.isFinishing());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // One of the captured files is deleted from the camera so that its download fails. The
        // order of File.list is not fixed, so which file goes does not matter.
        assertTrue(new File(JCamera.get().getStorage(), JCamera.get().getStorage().list()[2]).delete());
        CompositeActivity failedDownload = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        StandIn.idleUntil(() -> app.getString(R.string.message_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.message_download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(failedDownload.isFinishing());

        // the SDK's output folder is gone when the panorama is moved there
        final List<String> events = new ArrayList<>();
        PanoramaSDK.getInstance().setOutputFolder(new File(app.getFilesDir(), "gone").getPath()).setCallback(callback(events));
        camera.getCameraAction().formatStorage();
        camera.getCameraAction().triggerCapturePhoto();
        // The output folder gone was never created. The composite finishes with the save-failed
        // toast, sends no callback event and returns RESULT_CANCELED.
        final CompositeActivity notSaved = Robolectric.buildActivity(CompositeActivity.class).setup().get();
        StandIn.idleUntil(notSaved::isFinishing);
        assertEquals(app.getString(R.string.panorama_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(notSaved).getResultCode());
    }

    @Test
    public void choosePanoSelectsAllAndReturnsThePaths() throws Exception {
        // Two empty Pano files are put in the folder that the picker lists.
        File photos = new File(Environment.getExternalStorageDirectory(), "DCIM/720Cam/720photo");
        assertTrue(photos.mkdirs() || photos.isDirectory());
        assertTrue(new File(photos, "Pano_1.jpg").createNewFile() && new File(photos, "Pano_2.jpg").createNewFile());
        // recreate rebuilds the screen once, and the fragment count below shows the rebuild does
        // not add a second fragment.
        ActivityController<ChoosePanoActivity> controller = Robolectric.buildActivity(ChoosePanoActivity.class).setup().recreate();
        ChoosePanoActivity screen = controller.get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        View selectAll = screen.findViewById(R.id.action_select);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        // Select-all marks both files, and the selected-count view confirms the choice and returns
        // their paths under EXTRA_RESULT_SELECTION.
        selectAll.performClick();
        screen.findViewById(R.id.info_selected_num).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<?> paths = (List<?>) shadowOf(screen).getResultIntent().getSerializableExtra("EXTRA_RESULT_SELECTION");
        assertEquals(2, paths.size());
        assertTrue(paths.contains(new File(photos, "Pano_2.jpg").getPath()));
    }

    @Test
    public void indicatorBelowTheTopOfItsParentKeepsItsModesInside() {
        IndicatorView indicator = new IndicatorView(app, null);
        // With 30 of top padding, the scroller starts at 30. Its second child must still span the
        // scroller from 0 to its full height instead of being pushed down by the padding.
        indicator.setPadding(0, 30, 0, 0);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 600, 200);
        ViewGroup scroller = indicator.findViewById(R.id.camera_scroller);
        assertEquals(30, scroller.getTop());
        assertEquals(0, scroller.getChildAt(1).getTop());
        assertEquals(scroller.getHeight(), scroller.getChildAt(1).getBottom());
    }
}
