/*
 * Tests sharing from the project detail screen to WeChat, and WeChat's reply arriving through
 * WXEntryActivity. The test opens the first project from the inherited backend and clicks share,
 * then WeChat share. It checks the toast shown when WeChat is absent, installs WeChat and checks
 * the outgoing requests for chat and timeline. It then builds WXEntryActivity from a reply intent,
 * first with a success code and then with an error code. The helper sent() waits for each outgoing
 * request, returns it and removes it from the started-activity queue.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;
import com.velbevo.FastShootPiPuls.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends LoggedInTest {
    @Test
    public void theDetailSharesToAChatAndTheTimelineWithTheCoverAndWeChatsAnswerClosesTheCallback() throws Exception {
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(backend.projects.get(0).get("id").getAsString());
        detail.findViewById(R.id.share_btn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.alert_view).getVisibility());
        detail.findViewById(R.id.share_wechat).performClick();
        // Waits until the toast is the latest one, since the check may land only after further
        // looper work.
        StandIn.idleUntil(() -> "没有检测到微信或者微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有检测到微信或者微信版本过低", ShadowToast.getTextOfLatestToast());

        StandIn.installWeChat();
        detail.findViewById(R.id.share_wechat).performClick();
        // The request is read only after the cover has been fetched, so the thumbnail extra below
        // is filled in.
        Intent chat = sent(detail);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(backend.baseUrl() + "business/decoration/" + backend.projects.get(0).get("id"), chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("阳光花园3栋1201", chat.getStringExtra("_wxobject_title"));
        // A non-empty thumbnail shows the project's cover went into the message.
        assertTrue(chat.getByteArrayExtra("_wxobject_thumbdata").length > 0);
        detail.findViewById(R.id.share_monent).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent(detail).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // WeChat answers through the callback activity, which closes on success.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // An errCode of 0 is the success case, which should close the callback screen.
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        Intent back = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 2);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, back).setup().get().isFinishing());
        // The same bundle is rewritten with errCode 5, and putExtras on the same intent overwrites
        // the earlier code, so the second screen sees only the failure and stays open.
        resp.errCode = 5;
        resp.toBundle(answer);
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class, back.putExtras(answer)).setup().get().isFinishing());
    }

    /**
     * The request the share sent to WeChat, once the cover has been fetched for its thumbnail.
     */
    private static Intent sent(ProjectDetilActivty detail) throws InterruptedException {
        // A one-element array lets the lambda store the intent, because a lambda can only capture
        // effectively final locals.
        Intent[] sent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to sent() yields the
        // next share request.
        StandIn.idleUntil(() -> (sent[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", sent[0].getComponent().getPackageName());
        return sent[0];
    }
}
