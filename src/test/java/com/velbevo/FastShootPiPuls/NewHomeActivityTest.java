package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.velbevo.FastShootPiPuls.activity.NewHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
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

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
