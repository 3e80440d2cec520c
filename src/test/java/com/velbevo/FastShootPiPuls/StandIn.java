package com.velbevo.FastShootPiPuls;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.velbevo.FastShootPiPuls.activity.LoginActivity;
import com.velbevo.FastShootPiPuls.activity.NewHomeActivity;
import com.velbevo.FastShootPiPuls.ui.java.SmoothCheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/*
 * For the tests: the backend stand-in, the main looper while Fuel and Glide answer, and logging in
 * through the app's own screens.
 */
public final class StandIn {
    private StandIn() {
    }

    static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer(0).start();
        System.setProperty("globalconfig.url", backend.configUrl());
        return backend;
    }

    static void stop(BackendServer backend) {
        backend.stop();
        System.clearProperty("globalconfig.url");
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a dialog's button and lets its click message run.
     */
    static void press(androidx.appcompat.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * The launcher, once it has stored the stand-in's config.
     */
    static NewHomeActivity home() throws InterruptedException {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        idleUntil(() -> home.getCLOUD_APP_API() != null);
        return home;
    }

    /**
     * Fills the login screen and taps the button; returns once the reply is handled, with the
     * record of started screens emptied.
     */
    static LoginActivity logIn(String user, String password, boolean subAccount) throws InterruptedException {
        home();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        ((SmoothCheckBox) login.findViewById(R.id.subCheckBox)).setChecked(subAccount);
        Button button = login.findViewById(R.id.login_btn);
        button.performClick();
        idleUntil(button::isEnabled);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // what the login started is not the caller's concern
        }
        return login;
    }

    /**
     * A stand-in WeChat app in the package manager, signed as the WeChat SDK checks, so that a share
     * goes out to it as an intent.
     */
    static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * A sub-account of the stand-in's company, as the sub-account screen adds one.
     */
    static void addSubAccount(BackendServer backend, String user, String password) {
        backend.record(backend.accounts, "company_id", backend.accounts.get(0).get("id"), "username", user,
                "nickname", user, "password", password, "phone", "", "is_subuser", true, "isenabled", true);
    }
}
