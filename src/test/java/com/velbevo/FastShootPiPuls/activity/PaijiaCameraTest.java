/*
 * Tests the Paijia connect and shoot screens through their UI and through the panorama module's
 * capture callback. setUp registers the panorama ContextProvider, points camera.pano.ip at
 * JCamera.ADDRESS, mounts external storage with disk stats and gives MediaPlayer a fixed duration.
 * It also sets the SSID and grants fine location. Every screen started with start() is recorded in
 * screens, and tearDown pauses, stops and destroys each one before clearing the camera address.
 * The tests change permissions, location and SSID between screens to reach each prompt.
 */
package com.velbevo.FastShootPiPuls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evsalor.control.core.jni.JCamera;
import com.google.gson.Gson;
import com.lannotix.panorama.ContextProvider;
import com.lannotix.panorama.Application.PanoramaSDK;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.MyCamera.CameraType;
import com.lannotix.panorama.MyCamera.MyCamera;
import com.lannotix.panorama.ui.activity.CompositeActivity;
import com.lannotix.panorama.ui.activity.PanoramaPreviewActivity;
import com.velbevo.FastShootPiPuls.Photo;
import com.velbevo.FastShootPiPuls.R;
import com.velbevo.FastShootPiPuls.SaveAlbumList;
import com.velbevo.FastShootPiPuls.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/*
 * The Paijia connect and shoot screens against the panorama module's stand-in camera (JCamera at
 * camera.pano.ip) and stitcher: SSID and location come from Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PaijiaCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller kept here is torn down in tearDown; a screen left running would keep its
     * SSID timer going into the next test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The album list the shoot screen saves into; tests seed it and read it back.
     */
    private final File albumFile = new File(Environment.getExternalStorageDirectory(), "paijiaDecorate/SaveAlbumList.json");

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContextProvider.class);
        System.setProperty("camera.pano.ip", JCamera.ADDRESS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives external storage 10,000 blocks of each kind, so free-space queries there see
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // Any media source reports a duration of 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        setSsid("Paijia720");
        // Fine location is granted by default, and tests deny it only where they check the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy(); // stops the shoot screen's SSID timer
        }
        // Clears the address, including the unreachable one set in shootChecks, so each test
        // starts from setUp's value.
        System.clearProperty("camera.pano.ip");
    }

    private void setSsid(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Puts both extras and registers the controller for teardown.
     */
    private <T extends android.app.Activity> T start(Class<T> type, String shootType, int albumID) {
        ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent().putExtra("shootType", shootType).putExtra("albumID", albumID)).setup();
        screens.add(controller);
        return controller.get();
    }

    private static AlertDialog dialog() {
        // Only the most recent dialog is read, so each check must follow the action that shows it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        // The title is read through the AppCompat alertTitle id because these dialogs are
        // AppCompat ones.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void connectScreenOpensTheShootScreenOnceThenOffersIt() throws Exception {
        AddScenceWaySelectActivity way = start(AddScenceWaySelectActivity.class, "添加", 3);
        way.findViewById(R.id.from_paijia_camera_btn).performClick();
        ActivityController<PaijiaCameraConentActivity> controller =
                Robolectric.buildActivity(PaijiaCameraConentActivity.class, shadowOf(way).getNextStartedActivity()).setup();
        screens.add(controller);
        PaijiaCameraConentActivity screen = controller.get();
        // After one idle the connect screen has already started the shoot screen, without a click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前连接wifi名为: Paijia720", text(screen, R.id.wifi_statue_text_view));
        Intent shoot = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaijiaCameraShootActivtiy.class.getName(), shoot.getComponent().getClassName());
        assertEquals("添加", shoot.getStringExtra("shootType"));
        assertEquals(3, shoot.getIntExtra("albumID", -1));
        assertTrue(screen.findViewById(R.id.next_btn).isEnabled());
        assertEquals("已经连接相机", text(screen, R.id.next_btn));

        // The second resume shows a dialog instead of opening the shoot screen, and its positive
        // button opens it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经连接相机", dialogTitle());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaijiaCameraShootActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.seting_wifi_btn).performClick();
        // The Wi-Fi button starts the system Wi-Fi picker action.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(screen).getNextStartedActivity().getAction());

        // location on without its permission: the prompt
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is still on here, so the missing permission alone makes the prompt appear and
        // leaves next disabled.
        PaijiaCameraConentActivity noPermission = start(PaijiaCameraConentActivity.class, "创建", -1);
        assertEquals("连接相机需要读取wifi名称。", dialogTitle());
        assertFalse(noPermission.findViewById(R.id.next_btn).isEnabled());

        // location off: the prompt, then the permission request
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        PaijiaCameraConentActivity noLocation = start(PaijiaCameraConentActivity.class, "创建", -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接相机需要读取wifi名称。", dialogTitle());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(noLocation).getLastRequestedPermission().requestCode);
        // A denied first entry in the results gives the warning toast and leaves next disabled.
        noLocation.onRequestPermissionsResult(1, noLocation.getPermissions(), new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("您有未授予的权限，可能影响使用", ShadowToast.getTextOfLatestToast());
        assertFalse(noLocation.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void shootAddsThePanoramaToTheAlbum() throws Exception {
        // The camera is created and connected through CameraManager before the shoot screen opens,
        // and its storage is formatted.
        CameraManager.getInstance().createCamera(CameraType.PANORAMA_CAMERA, "Paijia720", JCamera.ADDRESS, 1);
        MyCamera camera = CameraManager.getInstance().getCurCamera();
        assertTrue(camera.connect(true));
        camera.getCameraAction().formatStorage();
        albumFile.getParentFile().mkdirs();
        Files.write(albumFile.toPath(), "{\"name\":\"\",\"data\":[{\"id\":3,\"name\":\"家\",\"datas\":[]}]}".getBytes(StandardCharsets.UTF_8));

        final PaijiaCameraShootActivtiy shoot = start(PaijiaCameraShootActivtiy.class, "添加", 3);
        // Waits for the screen's timer to read the SSID, which the label below then shows.
        StandIn.idleUntil(() -> shoot.getWIFISSID() != null);
        assertEquals("当前连接wifi名为: Paijia720", text(shoot, R.id.wifi_statue_text_view));
        shoot.findViewById(R.id.button0).performClick();
        shoot.findViewById(R.id.next_btn).performClick();
        // The preview is looked for on the application, so a start made through the application
        // context is still seen.
        StandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent previewIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PanoramaPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        final PanoramaPreviewActivity preview = Robolectric.buildActivity(PanoramaPreviewActivity.class, previewIntent).setup().get();
        // Drops the preview's own start-for-result entry, so the next one taken is the composite
        // screen.
        shadowOf(preview).getNextStartedActivityForResult(); // the start of the preview itself
        preview.findViewById(com.lannotix.panorama.R.id.panorama_btn_capture).performClick();
        StandIn.idleUntil(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        // Running CompositeActivity completes the capture, which reaches the shoot screen through
        // the panorama callback.
        Robolectric.buildActivity(CompositeActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent).setup();
        StandIn.idleUntil(() -> !shoot.getShootedPhotos().isEmpty());

        assertEquals("拍摄成功", dialogTitle());
        assertEquals("+1", text(shoot, R.id.shooted_count));
        assertEquals(View.VISIBLE, shoot.findViewById(R.id.shooted_count).getVisibility());
        // The saved photo is the first entry of the first album, the seeded album 3.
        Photo photo = new Gson().fromJson(new String(Files.readAllBytes(albumFile.toPath()), StandardCharsets.UTF_8),
                SaveAlbumList.class).getData().get(0).getDatas().get(0);
        assertEquals("客厅", photo.getName());
        // The photo is written into the screen's picture folder, and its size above 10 bytes shows
        // real content.
        assertEquals(shoot.getPicture_path(), new File(photo.getPath()).getParent());
        assertTrue(new File(photo.getPath()).length() > 10);
        assertTrue(shoot.getShooted_Photos_Cache().contains(photo.getPath()));

        // the album card opens over the screen and Back closes it
        shoot.findViewById(R.id.album_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shoot.getSupportFragmentManager().findFragmentByTag("albumFragment"));
        // Back closes the album card and leaves the shoot screen open.
        shoot.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shoot.getSupportFragmentManager().findFragmentByTag("albumFragment"));

        ArrayList<View> done = new ArrayList<>();
        // The done button is found by its text anywhere in the window.
        shoot.getWindow().getDecorView().findViewsWithText(done, "完成", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertEquals(NewAlbumActivity.class.getName(), shadowOf(shoot).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shoot.isFinishing());
    }

    @Test
    public void shootChecks() throws Exception {
        // location off: one prompt, not one a second; with no SSID read, next refuses
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        PaijiaCameraShootActivtiy noSsid = start(PaijiaCameraShootActivtiy.class, "创建", -1);
        // Five seconds of a one-second timer still give one dialog, so the timer does not repeat
        // the prompt.
        StandIn.idleFor(5000); // five seconds of the one-second timer
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("连接相机需要读取wifi名称。", dialogTitle());
        // With no SSID read, next shows the cannot-connect dialog.
        noSsid.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法连接相机", dialogTitle());

        // a wrong SSID
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // An SSID other than the camera's gives the possible-connection-error dialog.
        setSsid("HomeNet");
        start(PaijiaCameraShootActivtiy.class, "创建", -1);
        StandIn.idleUntil(() -> "相机连接可能出错".equals(dialogTitle()));
        assertEquals("相机连接可能出错", dialogTitle());

        // a failed connect
        setSsid("Paijia720");
        System.setProperty("camera.pano.ip", "127.0.0.2");
        final PaijiaCameraShootActivtiy shoot = start(PaijiaCameraShootActivtiy.class, "创建", -1);
        StandIn.idleUntil(() -> shoot.getWIFISSID() != null);
        shoot.findViewById(R.id.next_btn).performClick();
        // next is disabled during the attempt and enabled again after the failure toast.
        assertFalse(shoot.findViewById(R.id.next_btn).isEnabled());
        StandIn.idleUntil(() -> "连接相机的wifi不正确，请退出重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接相机的wifi不正确，请退出重试", ShadowToast.getTextOfLatestToast());
        assertTrue(shoot.findViewById(R.id.next_btn).isEnabled());

        // an empty file is no photo; a new album's photo is kept in the cache only
        File empty = new File(app.getFilesDir(), "empty.jpg");
        assertTrue(empty.createNewFile());
        // Calls the capture callback directly with a zero-length file, which gives the error
        // dialog and adds no photo.
        PanoramaSDK.getInstance().getCallback().onCapture(empty.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拍摄错误", dialogTitle());
        assertTrue(shoot.getShootedPhotos().isEmpty());
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // A 64-byte file passes, and with no name chosen the photo gets the default name.
        Files.write(photo.toPath(), new byte[64]);
        PanoramaSDK.getInstance().getCallback().onCapture(photo.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拍摄成功", dialogTitle());
        assertEquals("未命名", shoot.getShootedPhotos().get(0).getName());
        assertTrue(shoot.getShooted_Photos_Cache().contains(photo.getPath()));
        // With shootType set to create a new album, the photo is only cached, never written to the
        // album file.
        assertFalse(albumFile.exists() && new String(Files.readAllBytes(albumFile.toPath()), StandardCharsets.UTF_8).contains(photo.getPath()));

        // started without a shootType; after a pause the SSID is read again, and a missing location permission prompts
        ActivityController<PaijiaCameraShootActivtiy> plain = Robolectric.buildActivity(PaijiaCameraShootActivtiy.class).setup();
        screens.add(plain);
        StandIn.idleUntil(() -> plain.get().getWIFISSID() != null);
        // Pausing and resuming with a new SSID shows that the SSID is read again on resume.
        plain.pause();
        setSsid("Paijia720B");
        plain.resume();
        StandIn.idleUntil(() -> "Paijia720B".equals(plain.get().getWIFISSID()));
        assertEquals("当前连接wifi名为: Paijia720B", text(plain.get(), R.id.wifi_statue_text_view));
        plain.pause();
        // Denying the permission before resume makes the next read bring up the permission prompt.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        plain.resume();
        StandIn.idleUntil(() -> "连接相机需要读取wifi名称。".equals(dialogTitle()));
        assertEquals("连接相机需要读取wifi名称。", dialogTitle());
    }
}
