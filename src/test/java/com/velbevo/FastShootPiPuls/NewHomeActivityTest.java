/*
 * Tests the launcher screen against a local BackendServer whose config URL reaches the app through
 * the "globalconfig.url" system property. Each test starts the server before it runs and stops it
 * afterwards, clearing the property so later tests read no dead URL. The first test follows a
 * fresh start: the config values arrive, the agreement dialog is accepted, and the agreement is
 * not shown on a second launch. The second test logs in through StandIn and drives the avatar menu
 * for a company account and a sub-account. It also checks that a token the server has dropped
 * leaves the screen logged out.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.os.Looper;

import com.velbevo.FastShootPiPuls.activity.LoginActivity;
import com.velbevo.FastShootPiPuls.activity.ManagerActivity;
import com.velbevo.FastShootPiPuls.activity.NewHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server pick a free port. The property is set before any activity is
        // built, so the config the screen stores points at this server, as the asserts on baseUrl
        // below show.
        backend = new BackendServer(0).start();
        System.setProperty("globalconfig.url", backend.configUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("globalconfig.url");
    }

    @Test
    public void firstStartStoresTheConfigAndShowsTheAgreementOnce() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // The config arrives asynchronously, so the loop idles the main looper and sleeps in 25 ms
        // steps until the app API value is set. It runs at most 200 rounds, about five seconds,
        // and a timeout then shows up as an assert mismatch below.
        for (int i = 0; i < 200 && home.getCLOUD_APP_API() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("1.0", home.getVERSION());
        assertEquals(backend.baseUrl(), home.getCLOUD_API());
        assertEquals(backend.baseUrl(), home.getCLOUD_FILE_API());
        assertEquals(backend.baseUrl(), home.getCLOUD_APP_API());

        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", home.getFIRSTENTER());

        // Resetting clears the recorded dialogs, so a null latest dialog after the second launch
        // shows that the agreement stayed hidden once FIRSTENTER was stored.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void whileLoggedInTheAvatarShowsAndItsMenuLogsOutOrManagesSubAccounts() throws Exception {
        StandIn.logIn(BackendServer.COMPANY_USER, BackendServer.COMPANY_PASSWORD, false);
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = controller.get();
        // Waits for both the login and a 64-pixel-wide avatar bitmap, so the width check runs on
        // the image that finished loading.
        StandIn.idleUntil(() -> home.isLogined() && avatarWidth(home) == 64);
        assertEquals(64, avatarWidth(home));

        home.getUserHeaderImageView().performClick();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.press(menu, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A token the server no longer knows counts as logged out on the next resume.
        String token = home.getTOKEN();
        // Emptying the server's token map makes the saved token unknown to the server, and the
        // pause then resume below makes the screen check it again.
        backend.tokens.clear();
        controller.pause().resume();
        StandIn.idleUntil(() -> !home.isLogined());
        assertFalse(home.isLogined());
        home.findViewById(R.id.project_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Mapping the same token back to the first account makes the next resume count as logged
        // in without going through the login screen.
        backend.tokens.put(token, backend.accounts.get(0));
        controller.pause().resume();
        StandIn.idleUntil(home::isLogined);
        home.getUserHeaderImageView().performClick();
        menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.press(menu, DialogInterface.BUTTON_POSITIVE);
        assertNull(home.getTOKEN());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.project_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // For a sub-account, the menu keeps its positive button, which logs out above, and hides
        // the negative one, which opened ManagerActivity for the company account.
        StandIn.addSubAccount(backend, "worker", "pw");
        StandIn.logIn("worker", "pw", true);
        NewHomeActivity subHome = StandIn.home();
        StandIn.idleUntil(subHome::isLogined);
        subHome.getUserHeaderImageView().performClick();
        menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, menu.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * Assumes the avatar drawable is a BitmapDrawable; any other drawable throws
     * ClassCastException and fails the calling test.
     */
    private static int avatarWidth(NewHomeActivity home) {
        return ((BitmapDrawable) home.getUserHeaderImageView().getDrawable()).getBitmap().getWidth();
    }
}
