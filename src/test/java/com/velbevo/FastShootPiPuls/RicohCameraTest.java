/*
 * Drives the Ricoh connect and shoot screens against a local RicohCameraServer whose host reaches
 * the app through the "camera.ricoh.host" system property. For API version 2, the shoot screen
 * opens at once, and reconnecting offers it through a dialog. For version 1, a session is started
 * and the camera ends on version 2. The shoot tests write an album list file, open the shoot
 * screen on album 3, and follow the live view, HDR, two captures with their downloads, and failed
 * capture, download and connection. Whatever screen and camera a test started are torn down after
 * it through the fields screen and camera.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.velbevo.FastShootPiPuls.activity.NewAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.RicohConectActivity;
import com.velbevo.FastShootPiPuls.activity.RiochCameraShootActivity;
import com.velbevo.FastShootPiPuls.view.MJpegView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ricoh.RicohCameraServer;

/*
 * The Ricoh screens against the stand-in camera: connect (both API versions), then the shoot screen
 * with its live view, HDR switch, capture, download into the album, and its checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RicohCameraTest {
    private RicohCameraServer camera;
    private ActivityController<?> screen;

    private void startCamera(int apiVersion) throws Exception {
        // Port 0 picks a free port; the property is set before a screen is built, so the screen
        // reaches this server.
        camera = new RicohCameraServer(0, apiVersion).start();
        System.setProperty("camera.ricoh.host", camera.host());
    }

    @After
    public void stop() {
        // Either field may still be null if a test failed early. The screen goes through pause,
        // stop and destroy before the server stops.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (camera != null) {
            camera.stop();
        }
        System.clearProperty("camera.ricoh.host");
    }

    /**
     * idleUntil returns quietly after ten seconds, so the assert turns a timeout into a test
     * failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        StandIn.idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    private static boolean opened(android.app.Activity from, Class<?> to) {
        // Peeking leaves the recorded start in place, so opened can be polled in a loop and
        // asserted again afterwards.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(to.getName());
    }

    @Test
    public void connectToVersion2OpensTheShootScreenFirstThenOffersIt() throws Exception {
        startCamera(2);
        ActivityController<RicohConectActivity> controller = Robolectric.buildActivity(RicohConectActivity.class).setup();
        screen = controller;
        RicohConectActivity connect = controller.get();
        waitFor(() -> opened(connect, RiochCameraShootActivity.class));
        // With version 2, no session may be started, so startSession must not have been received.
        assertEquals(0, camera.received("camera.startSession"));

        // Clearing the record and cycling the lifecycle makes the screen connect again. This time
        // it must not open the shoot screen by itself; it enables the next button and shows a
        // dialog whose positive button opens it.
        shadowOf(connect).clearNextStartedActivities();
        controller.pause().stop().start().resume();
        Button next = connect.findViewById(R.id.next_btn);
        waitFor(next::isEnabled);
        assertEquals("去拍摄", next.getText().toString());
        assertEquals("已经连接到相机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(connect).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opened(connect, RiochCameraShootActivity.class));
    }

    @Test
    public void connectToVersion1StartsASessionAndSetsClientVersion2() throws Exception {
        startCamera(1);
        screen = Robolectric.buildActivity(RicohConectActivity.class).setup();
        waitFor(() -> opened((android.app.Activity) screen.get(), RiochCameraShootActivity.class));
        assertEquals(1, camera.received("camera.startSession"));
        assertEquals(2, camera.apiVersion());
    }

    private RiochCameraShootActivity shootScreen(File albums) throws Exception {
        albums.mkdirs();
        // Album id 3 matches the albumID extra below, so downloaded photos land in this album's
        // data list, which albumFile reads back.
        Album album = new Album(3, "客厅相册", "", new ArrayList<>(), "");
        ArrayList<Album> list = new ArrayList<>();
        list.add(album);
        Files.write(new File(albums, "SaveAlbumList.json").toPath(),
                new Gson().toJson(new SaveAlbumList("", list)).getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent().putExtra("shootType", "添加").putExtra("albumID", 3);
        ActivityController<RiochCameraShootActivity> controller =
                Robolectric.buildActivity(RiochCameraShootActivity.class, intent).setup();
        screen = controller;
        return controller.get();
    }

    private static int centre(View view) {
        // Draws the view into an ARGB bitmap and returns the centre pixel. This needs the class's
        // NATIVE graphics mode and a laid-out view, since a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static SaveAlbumList albumFile(File albums) throws Exception {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(albums, "SaveAlbumList.json").toPath()),
                StandardCharsets.UTF_8), SaveAlbumList.class);
    }

    @Test
    public void shootShowsTheLiveViewSetsHdrAndDownloadsEachPhotoIntoTheAlbum() throws Exception {
        startCamera(2);
        File albums = new File(Environment.getExternalStorageDirectory(), "paijiaDecorate");
        RiochCameraShootActivity shoot = shootScreen(albums);
        MJpegView live = shoot.findViewById(R.id.live_view_image);
        // The stand-in's frames are green: a frame read from the stream is drawn over the grey.
        waitFor(() -> Color.green(centre(live)) > 120);

        SwitchButton hdr = shoot.findViewById(R.id.is_hdr_switch);
        hdr.setChecked(true);
        waitFor(() -> "修改成功  开启暗房亮拍模式".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hdr.isEnabled());
        // The _filter option reads "hdr" after exactly one setOptions call, so toggling the switch
        // sent a single request.
        assertEquals("hdr", camera.option("_filter"));
        assertEquals(1, camera.received("camera.setOptions"));

        Button ok = shoot.findViewById(R.id.ok_btn);
        TextView count = shoot.findViewById(R.id.shooted_count);
        ProgressBar progress = shoot.findViewById(R.id.progress_bar);
        waitFor(ok::isEnabled);
        ok.performClick();
        // The capture spans a state check, which must leave the button off until the file is known.
        for (int i = 0; i < 400 && progress.getVisibility() != View.VISIBLE && !"+1".contentEquals(count.getText()); i++) {
            // In every round before the progress bar shows or the count reads +1, the button must
            // be disabled; there are at most 400 rounds of 25 ms.
            assertFalse(ok.isEnabled());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        waitFor(() -> "+1".contentEquals(count.getText()));
        ((Button) shoot.findViewById(R.id.button1)).performClick();
        waitFor(ok::isEnabled);
        ok.performClick();
        waitFor(() -> "+2".contentEquals(count.getText()));
        assertEquals(2, camera.received("camera.takePicture"));
        // Three live preview requests: the first start plus one restart after each of the two
        // captures.
        waitFor(() -> camera.received("camera.getLivePreview") == 3);

        ArrayList<Photo> photos = albumFile(albums).getData().get(0).getDatas();
        assertEquals(2, photos.size());
        assertEquals("未命名", photos.get(0).getName());
        assertEquals("餐厅", photos.get(1).getName());
        File picture = new File(photos.get(1).getPath());
        // The second photo lies under the screen's picture folder and holds more than 1000 bytes,
        // so a real download was written.
        assertTrue(picture.getPath().startsWith(shoot.getPicture_path()));
        assertTrue(picture.length() > 1000);

        // A pause and resume starts the live view again, raising the preview request count to 4.
        screen.pause().resume();
        waitFor(() -> camera.received("camera.getLivePreview") == 4);

        shoot.findViewById(R.id.finish_btn).performClick();
        assertTrue(opened(shoot, NewAlbumActivity.class));
        // Finishing opens NewAlbumActivity and sets result code 9, which is checked exactly.
        assertEquals(9, shadowOf(shoot).getResultCode());
    }

    @Test
    public void shootChecks() throws Exception {
        startCamera(2);
        RiochCameraShootActivity shoot = shootScreen(new File(Environment.getExternalStorageDirectory(), "paijiaDecorate"));
        // Setting the error count to 2 checks that the screen brings it back to 0 on its way to a
        // ready state.
        shoot.setStatuteErrorCount(2);
        waitFor(() -> shoot.getStatuteErrorCount() == 0 && shoot.findViewById(R.id.ok_btn).isEnabled());

        // an empty file name downloads nothing
        Message message = Message.obtain();
        // The URL ends at the folder with no file name, so handling it must leave the progress bar
        // hidden.
        message.obj = "http://" + camera.host() + "/files/100RICOH/";
        shoot.getHandle().handleMessage(message);
        ProgressBar progress = shoot.findViewById(R.id.progress_bar);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // a capture that fails, then a download that fails: the screen is ready with its live view again
        camera.setStorageFull(true);
        waitFor(() -> camera.received("camera.getLivePreview") == 1);
        shoot.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> camera.received("camera.getLivePreview") == 2);
        assertEquals(View.INVISIBLE, shoot.findViewById(R.id.lv_block).getVisibility());
        assertEquals("拍摄就绪", ((TextView) shoot.findViewById(R.id.shoot_staute_text_view)).getText().toString());
        message = Message.obtain();
        // The camera holds no file of this name, so the download fails. The live view restarts
        // (count 3) and a retry dialog shows.
        message.obj = "http://" + camera.host() + "/files/100RICOH/R0099999.JPG";
        shoot.getHandle().handleMessage(message);
        waitFor(() -> camera.received("camera.getLivePreview") == 3);
        assertEquals("照片回传失败，是否重试拍摄？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Resetting clears the recorded dialogs, so the wait below sees only a dialog raised after
        // the camera stops.
        ShadowDialog.reset();

        camera.stop();
        // Nulling the field keeps the @After method from stopping the server a second time.
        camera = null;
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("相机连接可能出错", title.getText().toString());
    }
}
