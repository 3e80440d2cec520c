/*
 * Runs the login screen against a fresh BackendServer with no session, which StandIn starts before
 * each test and stops after it. It covers form checks, a failed and then a successful login that
 * stores the session, downloading the region list when the cached copy is short, and the Wi-Fi
 * prompt that the login and home screens show for certain network names.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.velbevo.FastShootPiPuls.activity.HomeActivity;
import com.velbevo.FastShootPiPuls.activity.LoginActivity;
import com.velbevo.FastShootPiPuls.activity.NewHomeActivity;
import com.velbevo.FastShootPiPuls.ui.MyRegionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void stopBackend() {
        StandIn.stop(backend);
    }

    @Test
    public void logInFromTheHomeScreenStoresTheSessionAndFillsTheFormNextTime() throws Exception {
        NewHomeActivity home = StandIn.home();
        home.findViewById(R.id.project_btn).performClick();
        // Without a session, the project button opens the login screen; its Intent is kept so the
        // result can be returned to home later.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Button button = login.findViewById(R.id.login_btn);
        EditText name = login.findViewById(R.id.user_name_edit_text);
        EditText password = login.findViewById(R.id.password_edit_text);
        button.performClick();
        // The checks run in order: the user name is checked first, then the password. Neither
        // check disables the button.
        assertEquals("请输入用户名。", ShadowToast.getTextOfLatestToast());
        name.setText(BackendServer.COMPANY_USER);
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        password.setText("wrong");
        button.performClick();
        // While the request is pending, the button is disabled and lv_block is shown; the button
        // is enabled again once the reply is handled.
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.lv_block).getVisibility());
        StandIn.idleUntil(button::isEnabled);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login stores no token.
        assertNull(login.getTOKEN());

        password.setText(BackendServer.COMPANY_PASSWORD);
        button.performClick();
        StandIn.idleUntil(button::isEnabled);
        // After one successful login, the backend has issued exactly one token, and the screen
        // must hold that token.
        assertEquals(backend.tokens.keySet().iterator().next(), login.getTOKEN());
        assertEquals("示例装修公司", login.getUSER_NAME());
        assertEquals("13800000000", login.getPHONE());
        // The avatar address points at the backend's images path.
        assertTrue(login.getAVATAR().startsWith(backend.baseUrl() + "images/"));
        assertEquals(3, login.getMAX_APPUSER_COUNT());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.lv_block).getVisibility());
        // Success sets result code 2020, starts HomeActivity and finishes the login screen.
        assertEquals(2020, shadowOf(login).getResultCode());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Home gets the same code back against its request and then counts as logged in.
        shadowOf(home).receiveResult(toLogin, 2020, null);
        assertTrue(home.isLogined());

        // A second login screen fills both fields from what the successful login saved.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(BackendServer.COMPANY_USER, ((EditText) again.findViewById(R.id.user_name_edit_text)).getText().toString());
        assertEquals(BackendServer.COMPANY_PASSWORD, ((EditText) again.findViewById(R.id.password_edit_text)).getText().toString());
    }

    @Test
    public void aMissingOrShortRegionListIsDownloadedWholeForTheRegionPicker() throws Exception {
        NewHomeActivity home = StandIn.home();
        File file = new File(home.getDiskCachePath(home) + "/RegionList.json");
        // Overwriting the cached list with "{}" leaves it too short, so starting the login screen
        // downloads the whole list again.
        Files.write(file.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(LoginActivity.class).setup();
        StandIn.idleUntil(() -> file.length() > 200_000);
        // More idle time passes after the size check before the file is read back.
        StandIn.idleFor(200);

        Region region = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Region.class);
        // The downloaded list must give MyRegionData 34 provinces, and the first province's second
        // city is checked by name.
        assertEquals(34, new MyRegionData(region).getMProvinceListData().size());
        assertEquals("城市01-02", region.getData().getList().get(0).getChildren().get(1).getName());
    }

    @Test
    public void aCameraWifiOffersTheWifiPickerOnLoginAndHome() throws Exception {
        StandIn.home();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network location provider is turned on before the SSID is set. On recent Android
        // versions the connected SSID is reported only with location on.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("THETAYL0123");
        shadowOf(wifi).setConnectionInfo(info);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.idleFor(100);
        // The dialog appears without any click, on the login screen's start; its positive button
        // opens the system's Wi-Fi picker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StandIn.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(login).getNextStartedActivity().getAction());

        // Resetting clears the login screen's dialog, so the latest dialog below is the one the
        // home screen shows.
        ShadowDialog.reset();
        // A second network name is tested on the home screen, which must give the same prompt.
        shadowOf(info).setSSID("XHW-720");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.idleFor(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(home).getNextStartedActivity().getAction());
    }
}
