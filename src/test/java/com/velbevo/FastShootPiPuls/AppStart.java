package com.velbevo.FastShootPiPuls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import backend.BackendServer;
import ricoh.RicohCameraServer;

/*
 * The program's start (the README's start command): starts the backend stand-in, then does what
 * Android's host does here under Robolectric: the Application (made by Robolectric from the
 * manifest), then the launcher activity, whose main looper runs a few seconds; then it saves the
 * screen it shows, with any dialog on top, as a PNG (the "start.png" setting, target/start.png).
 * With the "start.ricoh" setting (the API version, 1 or 2) it starts the Ricoh camera stand-in too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(0).start();
        System.setProperty("globalconfig.url", backend.configUrl());
        RicohCameraServer ricoh = null;
        if (System.getProperty("start.ricoh") != null) {
            ricoh = new RicohCameraServer(0, Integer.parseInt(System.getProperty("start.ricoh"))).start();
            System.setProperty("camera.ricoh.host", ricoh.host());
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((png.getWidth() - top.getWidth()) / 2f, (png.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        String path = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + path);
        backend.stop();
        if (ricoh != null) {
            ricoh.stop();
        }
    }
}
