/*
 * Takes the sub-account manager through a full cycle against the backend. It fills the 3-account
 * limit, then renames, resets and disables one sub-account, then checks logging in as
 * sub-accounts. Each step clicks a view and waits with StandIn.idleUntil for the counter, a toast
 * or the switch to change, then checks the matching JsonObject in backend.accounts. The
 * ManagerActivity controller is kept so that pause and resume can force list reloads. One reload
 * runs after the changes, the other against an unreachable API.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.velbevo.FastShootPiPuls.activity.LoginActivity;
import com.velbevo.FastShootPiPuls.activity.ManagerActivity;
import com.velbevo.FastShootPiPuls.activity.ManagerSubAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest extends LoggedInTest {
    @Test
    public void subAccountsAreAddedUpToTheLimitAndRenamedResetAndDisabled() throws Exception {
        ActivityController<ManagerActivity> controller = Robolectric.buildActivity(ManagerActivity.class).setup();
        ManagerActivity manager = controller.get();
        TextView counts = manager.findViewById(R.id.sub_counts_text);
        // The counter fills in once loading finishes: 0 of 3 sub-accounts.
        StandIn.idleUntil(() -> counts.getText().toString().endsWith("0/3"));
        assertEquals("子账号列表   0/3", counts.getText().toString());

        manager.findViewById(R.id.add_sub_btn).performClick();
        // Adding with empty name and password fields only shows a toast.
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 3; i++) {
            ((EditText) manager.findViewById(R.id.sub_user_name_edit_text)).setText("worker" + i);
            ((EditText) manager.findViewById(R.id.sub_account_pw_edit_text)).setText("pw" + i);
            manager.findViewById(R.id.add_sub_btn).performClick();
            String count = i + "/3";
            StandIn.idleUntil(() -> counts.getText().toString().endsWith(count));
            // Sent once: no second post that the server would refuse as a duplicate.
            assertEquals("已经添加子账号", ShadowToast.getTextOfLatestToast());
            // backend.accounts holds one more account than the sub-accounts added so far, so after
            // i adds it has i + 1.
            assertEquals(i + 1, backend.accounts.size());
        }
        assertEquals("子账号列表   3/3", counts.getText().toString());
        // At 3 of 3, the add button and name field are disabled and the hint states the limit.
        assertFalse(manager.findViewById(R.id.add_sub_btn).isEnabled());
        assertFalse(manager.findViewById(R.id.sub_user_name_edit_text).isEnabled());
        assertEquals("开通子账号数量已达上限", ((EditText) manager.findViewById(R.id.sub_user_name_edit_text)).getHint().toString());

        RecyclerView list = manager.findViewById(R.id.recycle_view);
        // Row 0 is worker1, and tapping it passes the name to the detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertEquals("worker1", open.getStringExtra("name"));
        ManagerSubAccountActivity sub = Robolectric.buildActivity(ManagerSubAccountActivity.class, open).setup().get();
        // Index 1 is worker1's stored account, so the checks below see the changes on it in place.
        JsonObject account = backend.accounts.get(1);

        EditText name = sub.findViewById(R.id.sub_user_name_edit_text);
        name.setText("");
        sub.findViewById(R.id.confirm_sub_account_name_btn).performClick();
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        name.setText("张工");
        sub.findViewById(R.id.confirm_sub_account_name_btn).performClick();
        StandIn.idleUntil(() -> "修改昵称成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张工", account.get("nickname").getAsString());

        sub.findViewById(R.id.reset_sub_account_pw_btn).performClick();
        StandIn.idleUntil(() -> "重置子账户密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BackendServer.RESET_PASSWORD, account.get("password").getAsString());

        SwitchButton enabled = sub.findViewById(R.id.enadble_disable_sub_account_switch);
        enabled.setChecked(false);
        // The wait ends when the switch is enabled again, after the disable request has been
        // answered.
        StandIn.idleUntil(enabled::isEnabled);
        assertEquals("已经禁用此账户", ShadowToast.getTextOfLatestToast());
        assertEquals("当前账户已经禁用", ((TextView) sub.findViewById(R.id.sub_stutae_tv)).getText().toString());
        assertFalse(account.get("isenabled").getAsBoolean());

        // Pause and resume reload the list, which now shows worker1 as 未启用.
        controller.pause().resume();
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && "未启用".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enable_lable)).getText().toString()));
        assertEquals("未启用", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enable_lable)).getText().toString());

        // A reload that fails leaves no row to tap.
        String api = manager.getCLOUD_API();
        // Port 1 on localhost is expected to have no listener, so the reload fails and the list
        // ends with no row 0.
        manager.setCLOUD_API("http://127.0.0.1:1/");
        controller.pause().resume();
        StandIn.idleFor(200);
        assertNull(list.findViewHolderForAdapterPosition(0));
        manager.setCLOUD_API(api);

        // A disabled sub-account cannot log in; an enabled one can, with its reset password.
        LoginActivity login = StandIn.logIn("worker1", BackendServer.RESET_PASSWORD, true);
        assertEquals("该子账号已被禁用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login = StandIn.logIn("worker2", "pw2", true);
        // worker2, still enabled, logs in with its own password and is flagged as a sub-account.
        assertEquals("YES", login.getIS_SUB_ACCOUNT());
        assertEquals("worker2", login.getUSER_NAME());
    }
}
