/*
 * Drives the Hongwu connect screen and the XiaoHongWu shoot screen through their UI, starting from
 * AddScenceWaySelectActivity. A local CameraServer listens on a free port, and its host, port and
 * RTSP URL reach the camera library through system properties set in startCamera. connectScreen
 * feeds shootScreen, which also calls initialise, and every dialog and status change is awaited by
 * polling the main looper in waitFor or answer. Each test ends in stopCamera, which disconnects
 * the shared connector before the server goes down.
 */
package com.velbevo.FastShootPiPuls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralelor.camera.library.cameramanager.HZCameraConnector;
import com.velbevo.FastShootPiPuls.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import hzcamera.CameraServer;

/**
 * The Hongwu connect screen and the XiaoHongWu shoot screen as a user drives them, from the
 * capture-way screen, against the stand-in camera and the native stand-ins. Each test uses a
 * camera name of its own: the camera library keeps its state across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class HongwuCameraScreensTest {
    /**
     * Replaced mid-test when the camera is restarted, so stopCamera stops whichever server is
     * current.
     */
    private CameraServer camera;
    private Application app;
    /**
     * A shared singleton, so the same connector object is used by every test in the class.
     */
    private final HZCameraConnector connector = HZCameraConnector.sharedConnector();

    @Before
    public void startCamera() throws Exception {
        // Port 0 lets the server pick a free port, which is why the port properties are read back
        // from camera.port() after start.
        camera = new CameraServer(0).start();
        System.setProperty("camera.hz.host", "127.0.0.1");
        System.setProperty("camera.hz.port", String.valueOf(camera.port()));
        System.setProperty("camera.hz.rtsp", "rtsp://127.0.0.1:" + camera.port() + "/livestream/1");
        app = RuntimeEnvironment.getApplication();
        // Registers 600,000 total, free and available blocks for the data directory, so free-space
        // queries there see storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 600_000, 600_000, 600_000);
        // Enables the GPS provider for the location checks on these screens.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopCamera() throws Exception {
        connector.disconnectCamera();
        // Waits for the disconnect to take effect before the server stops, so the next test starts
        // with a disconnected connector.
        waitFor(() -> !connector.isConnected());
        camera.stop();
    }

    @Test
    public void connectInitialisesTheCameraThenOpensTheShootScreenAndUpdatesIt() throws Exception {
        // The SSID, shootType and albumID given here are checked again on the shoot intent below.
        ActivityController<HongwuCameraConectActivity> screen = connectScreen("XHW_CONNECT", "添加", 3);
        HongwuCameraConectActivity connect = screen.get();
        assertEquals("当前wifi：XHW_CONNECT", text(connect, R.id.wifi_tv));
        waitFor(() -> text(connect, R.id.statue_textview).equals("相机连接成功!"));
        initialise(connect);

        // Back on the screen the camera is ready: the first time it goes straight on to shoot.
        screen.pause().resume();
        Intent shoot = waitFor(() -> shadowOf(connect).getNextStartedActivity());
        assertEquals(XiaoHongWuShootActivity.class.getName(), shoot.getComponent().getClassName());
        assertEquals("添加", shoot.getStringExtra("shootType"));
        assertEquals(3, shoot.getIntExtra("albumID", -1));

        // The camera's calibration changed: it is initialised again.
        camera.setCalibrationVersion("littleChart_v2.hz");
        connector.disconnectCamera();
        // The status label confirms the disconnect before resume, so the reconnect happens on
        // resume.
        waitFor(() -> text(connect, R.id.statue_textview).equals("相机已经断开..."));
        screen.pause().resume();
        initialise(connect);
    }

    @Test
    public void testShotDownloadsStitchesAndShowsThePhotoOrItsErrors() throws Exception {
        // A null shootType leaves that extra out, and -1 stands for no album.
        HongwuCameraConectActivity connect = connectScreen("XHW_TESTSHOT", null, -1).get();
        initialise(connect);
        connect.findViewById(R.id.ok_btn).performClick();
        ImageView preview = connect.findViewById(R.id.mPhotoPreviewIv);
        waitFor(() -> preview.getDrawable());
        // The stand-in's stitch is its first photo, 800x600, shown at a quarter.
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals("点击按钮拍照", text(connect, R.id.statueTextView));

        // Charging, low battery and a blocked download each fail the test shot with their own
        // dialog, closed with the negative button before the next case.
        camera.setCharging(true);
        connect.findViewById(R.id.ok_btn).performClick();
        answer("相机充电中，暂时无法拍照", Dialog.BUTTON_NEGATIVE);
        camera.setCharging(false);
        camera.setBattery(5);
        connect.findViewById(R.id.ok_btn).performClick();
        answer("相机电量低，暂时无法拍照", Dialog.BUTTON_NEGATIVE);
        // The battery is raised back to 80 so that only the blocked download can fail the next
        // shot.
        camera.setBattery(80);
        blockDownloadOf("PANO_0002");
        connect.findViewById(R.id.ok_btn).performClick();
        answer("图片下载失败，请重试", Dialog.BUTTON_NEGATIVE);

        // Not connected: the button does nothing.
        connector.disconnectCamera();
        waitFor(() -> text(connect, R.id.statue_textview).equals("相机已经断开..."));
        // The label is captured before the click so the test can prove the click changed nothing.
        String status = text(connect, R.id.statueTextView);
        connect.findViewById(R.id.ok_btn).performClick();
        assertEquals(status, text(connect, R.id.statueTextView));
    }

    @Test
    public void shootAddsThePhotoToTheAlbumAndFinishesInTheAlbumManager() throws Exception {
        File albums = new File(Environment.getExternalStorageDirectory(), "paijiaDecorate/SaveAlbumList.json");
        albums.getParentFile().mkdirs();
        // Seeds the album file with album id 3, matching the albumID passed to the shoot screen,
        // so the new photo has an album to join.
        Files.write(albums.toPath(), "{\"name\":\"\",\"data\":[{\"id\":3,\"name\":\"家\",\"datas\":[]}]}".getBytes(StandardCharsets.UTF_8));
        XiaoHongWuShootActivity shoot = shootScreen("XHW_ALBUM", "添加", 3).get();
        assertEquals("当前wifi：XHW_ALBUM", text(shoot, R.id.wifi_statue_text_view));

        shoot.findViewById(R.id.button0).performClick();
        // button0 fills the title field with a preset room name, which is later stored as the
        // photo's name.
        assertEquals("客厅", text(shoot, R.id.title_edittext));
        shoot.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, shoot.findViewById(R.id.mask_view).getVisibility());
        // The main looper is held while the photos come and are stitched: Back is refused.
        File mosaic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PANO_0001/mosaic_8k.jpg");
        // Polls the file system without idling the looper for up to 400 × 50 ms = 20 s, so Back is
        // pressed while the stitch result is still undelivered.
        for (int i = 0; i < 400 && !mosaic.exists(); i++) {
            Thread.sleep(50);
        }
        shoot.onBackPressed();
        assertEquals("请等待拼接完成！放弃请点击\"返回\"", ShadowToast.getTextOfLatestToast());
        assertFalse(shoot.isFinishing());
        // waitFor idles the looper, which lets the stitch result through and sets the count to +1.
        waitFor(() -> text(shoot, R.id.shooted_count).equals("+1"));
        assertEquals(View.INVISIBLE, shoot.findViewById(R.id.mask_view).getVisibility());
        String saved = new String(Files.readAllBytes(albums.toPath()), StandardCharsets.UTF_8);
        // The album file must now hold the photo under the chosen name with the mosaic's full
        // path.
        assertTrue(saved, saved.contains("\"name\":\"客厅\",\"path\":\"" + mosaic + "\""));
        // The stitched file (800x600) is shown at a quarter.
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) shoot.findViewById(R.id.mPhotoPreviewIv)).getDrawable();
        // 800x600 at a quarter gives 200 by 150.
        assertEquals(200, preview.getBitmap().getWidth());
        assertEquals(150, preview.getBitmap().getHeight());

        // The album card shows the album's photo.
        shoot.findViewById(R.id.album_btn).performClick();
        idle();
        View card = shoot.getSupportFragmentManager().findFragmentByTag("albumFragment").getView();
        // One item: the photo just added to album 3.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) card.findViewById(R.id.recycle_view)).getAdapter().getItemCount());

        ArrayList<View> done = new ArrayList<>();
        shoot.findViewById(R.id.titleBar).findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertEquals(NewAlbumActivity.class.getName(), shadowOf(shoot).getNextStartedActivity().getComponent().getClassName());
        // The screen sets result code 9 before finishing.
        assertEquals(9, shadowOf(shoot).getResultCode());
        assertTrue(shoot.isFinishing());
    }

    @Test
    public void shootScreenReportsItsErrorsAndADroppedCameraReconnects() throws Exception {
        ActivityController<HongwuCameraConectActivity> screen = connectScreen("XHW_DROP", null, -1);
        initialise(screen.get());
        // The connect screen is paused after opening the shoot screen, so its later resume
        // triggers the reconnect.
        screen.get().findViewById(R.id.next_btn).performClick();
        screen.pause();
        XiaoHongWuShootActivity shoot = Robolectric.buildActivity(XiaoHongWuShootActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        View mask = shoot.findViewById(R.id.mask_view);

        camera.setCharging(true);
        shoot.findViewById(R.id.next_btn).performClick();
        // These messages use a different comma from the connect screen's, and answer matches each
        // text as written.
        answer("相机充电中,暂时无法拍照", Dialog.BUTTON_NEGATIVE);
        // The mask must be hidden again after each refused shot.
        assertEquals(View.INVISIBLE, mask.getVisibility());
        camera.setCharging(false);
        camera.setBattery(5);
        shoot.findViewById(R.id.next_btn).performClick();
        answer("相机电量低,暂时无法拍照", Dialog.BUTTON_NEGATIVE);
        camera.setBattery(80);
        blockDownloadOf("PANO_0001");
        shoot.findViewById(R.id.next_btn).performClick();
        answer("图片下载失败，请重试", Dialog.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, mask.getVisibility());

        // Stopping the server drops the connection without a call from the test.
        camera.stop();
        waitFor(() -> !connector.isConnected());
        // Not connected: shooting does nothing.
        shoot.findViewById(R.id.next_btn).performClick();
        assertEquals(View.INVISIBLE, mask.getVisibility());
        // The positive button of the disconnect dialog finishes the shoot screen.
        answer("相机断开连接，请注意。", Dialog.BUTTON_POSITIVE);
        assertTrue(shoot.isFinishing());

        // The camera is back: the connect screen connects again and, at its first ready switch,
        // opens the shoot screen.
        camera = new CameraServer(0).start();
        System.setProperty("camera.hz.port", String.valueOf(camera.port()));
        screen.resume();
        Intent again = waitFor(() -> shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(XiaoHongWuShootActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(screen.get().findViewById(R.id.next_btn).isEnabled());
    }

    /**
     * Joins the camera's Wi-Fi, opens the capture-way screen with the given extras and picks the
     * XiaoHongWu camera, then opens the connect screen it asks for.
     */
    private ActivityController<HongwuCameraConectActivity> connectScreen(String ssid, String shootType, int albumID) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // albumID is always put, but shootType only when given, so a null exercises the screen
        // without that extra.
        Intent start = new Intent().putExtra("albumID", albumID);
        if (shootType != null) {
            start.putExtra("shootType", shootType);
        }
        AddScenceWaySelectActivity way = Robolectric.buildActivity(AddScenceWaySelectActivity.class, start).setup().get();
        way.findViewById(R.id.xiaohongwu_shoot_btn).performClick();
        // Builds the connect screen from the intent the capture-way screen started, carrying its
        // extras through.
        return Robolectric.buildActivity(HongwuCameraConectActivity.class, shadowOf(way).getNextStartedActivity()).setup();
    }

    /**
     * The shoot screen of a camera that the connect screen has initialised.
     */
    private ActivityController<XiaoHongWuShootActivity> shootScreen(String ssid, String shootType, int albumID) throws Exception {
        HongwuCameraConectActivity connect = connectScreen(ssid, shootType, albumID).get();
        initialise(connect);
        connect.findViewById(R.id.next_btn).performClick();
        return Robolectric.buildActivity(XiaoHongWuShootActivity.class, shadowOf(connect).getNextStartedActivity()).setup();
    }

    /**
     * Answers the connect screen's prompt to initialise the camera and waits for the success.
     */
    private void initialise(HongwuCameraConectActivity connect) throws Exception {
        // Two dialogs in order: the positive button starts initialisation, the negative closes the
        // completion notice.
        answer("相机需要初始化才能使用", Dialog.BUTTON_POSITIVE);
        answer("相机已经完成初始化", Dialog.BUTTON_NEGATIVE);
        assertTrue(connect.findViewById(R.id.next_btn).isEnabled());
    }

    /**
     * A file where the camera's folder of photos would go: its first photo cannot be saved.
     */
    private static void blockDownloadOf(String folder) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // createNewFile returns false if the path already exists, so the assertion also catches a
        // leftover from an earlier run.
        assertTrue(new File(pictures, folder).createNewFile());
    }

    /**
     * Waits for a dialog that shows the message and presses its button.
     */
    private static void answer(String message, int button) throws Exception {
        // Scans every dialog shown so far, not just the latest, and takes a showing one whose
        // message contains the text.
        androidx.appcompat.app.AlertDialog shown = waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && text != null && text.getText().toString().contains(message)) {
                    return (androidx.appcompat.app.AlertDialog) dialog;
                }
            }
            return null;
        });
        shown.getButton(button).performClick();
        // Idling lets the click's handlers run before the caller goes on.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition gives true or a value, for up to 20 s.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // 400 passes of 50 ms bound the wait at 20 s, and each pass idles the looper first.
        for (int i = 0; i < 400; i++) {
            idle();
            T value = condition.call();
            // Any non-null value other than Boolean.FALSE ends the wait, so the same helper serves
            // Boolean conditions and ones that return a view or intent.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("Timed out");
        return null;
    }
}
