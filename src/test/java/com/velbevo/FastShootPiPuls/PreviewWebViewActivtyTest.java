/*
 * Checks the project preview screen opened from a project's detail screen, with the login done by
 * LoggedInTest. The web view's shadow runs no page, so the test fetches the HTML itself through
 * plain URL reads and fires the progress and page-finished callbacks by hand. It also calls the
 * "Android" JavaScript interface's open method directly. It follows the loading cover, the login
 * cookie, and the share action, which shows only once a panorama is opened. It ends with the share
 * intent, sent only after a matching package is installed.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.velbevo.FastShootPiPuls.activity.PreviewWebViewActivty;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/*
 * Robolectric has no browser: the X5 WebView falls back to Android's WebView, whose Robolectric
 * shadow records what is loaded and runs no page. The test reads the page from the stand-in itself,
 * reports the load to the clients, and calls the page's window.open the way the injected script
 * routes it, through Android.open.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewWebViewActivtyTest extends LoggedInTest {
    @Test
    public void thePreviewLoadsTheProjectPageWithTheLoginCookieAndSharesAPanorama() throws Exception {
        String id = backend.projects.get(0).get("id").getAsString();
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(id);
        detail.findViewById(R.id.preview_btn).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        PreviewWebViewActivty preview = Robolectric.buildActivity(PreviewWebViewActivty.class, intent).setup().get();

        com.tencent.smtt.sdk.WebView x5 = preview.findViewById(R.id.webview);
        // A false getIsX5Core confirms the fallback to the platform WebView, whose Robolectric
        // shadow the rest of the test reads through getView().
        assertFalse(x5.getIsX5Core());
        ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
        String page = backend.baseUrl() + "business/decoration/" + id;
        assertEquals(page, web.getLastLoadedUrl());
        // The page loads over http, while an https page would load no http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((android.webkit.WebView) x5.getView()).getSettings().getMixedContentMode());
        // The cookie is read back for the exact page URL and must carry the same token the
        // activity holds.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("login_company_ticket=" + preview.getTOKEN()));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lv_block).getVisibility());

        String panorama = backend.baseUrl() + "panoview/" + backend.panos.get(0).get("id").getAsString();
        String html = read(page);
        assertTrue(html.contains("<title>阳光花园3栋1201</title>"));
        assertTrue(html.contains("window.open('" + panorama + "')"));
        assertTrue(html.contains("水电管线已验收。"));

        // What a finished page load reports to the clients.
        android.webkit.WebView system = (android.webkit.WebView) x5.getView();
        // A real load reports progress 100 and then page-finished. After both, the evaluated
        // script must route window.open to Android.open and the loading cover must be hidden.
        web.getWebChromeClient().onProgressChanged(system, 100);
        web.getWebViewClient().onPageFinished(system, page);
        StandIn.idleFor(100);
        assertTrue(web.getLastEvaluatedJavascript().contains("Android.open(url)"));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.lv_block).getVisibility());
        View share = ProjectDetilActivtyTest.withText(preview.findViewById(R.id.titlebar), "分享");
        assertEquals(View.INVISIBLE, share.getVisibility());

        Object android = web.getJavascriptInterface("Android");
        // The interface object has no usable static type here, so open(String) is looked up and
        // invoked by reflection, the same call page JavaScript makes through Android.open.
        android.getClass().getMethod("open", String.class).invoke(android, panorama);
        StandIn.idleFor(100);
        assertEquals(panorama, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(read(panorama).contains("<title>客厅全景</title>"));

        // The first tap finds no matching app and only shows a toast. installWeChat then registers
        // a package with the signature the SDK checks, so the second tap starts an activity
        // carrying the panorama URL in the webpage extra.
        share.performClick();
        assertEquals("没有检测到微信或者微信版本过低", ShadowToast.getTextOfLatestToast());
        StandIn.installWeChat();
        share.performClick();
        Intent toWeChat = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(panorama, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    /**
     * With the "\\A" delimiter, Scanner reads the whole stream as one token. next() throws
     * NoSuchElementException on an empty body, and try-with-resources closes both the scanner and
     * the stream.
     */
    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }
}
