/*
 * Exercises the project detail screen against a local BackendServer started through StandIn, using
 * the server's first project. The company-account test adds three logs, then checks the text
 * fields, the progress and log lists, each log's edit button, and the screens the buttons open. It
 * then deletes a log, marks the project finished and recycles it, each step through a confirm
 * dialog. The sub-account test checks the hidden delete controls, that a missing project clears
 * the spinner and leaves the fields empty, and that a removed company account leads to
 * ChooseCompanyActivity. There, relogin clears the token. The helpers open, text and withText are
 * also used by other tests.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velbevo.FastShootPiPuls.activity.AddPhotosFromAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.ChooseCompanyActivity;
import com.velbevo.FastShootPiPuls.activity.CreatNewProjectActivity;
import com.velbevo.FastShootPiPuls.activity.LoginActivity;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;
import com.velbevo.FastShootPiPuls.activity.PublishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectDetilActivtyTest {
    private BackendServer backend;
    private JsonObject project;

    @Before
    public void startBackend() throws Exception {
        backend = StandIn.start();
        project = backend.projects.get(0);
    }

    @After
    public void stopBackend() {
        StandIn.stop(backend);
    }

    @Test
    public void theDetailShowsEveryFieldAndItsLogsAndFinishesAndDeletes() throws Exception {
        StandIn.logIn(BackendServer.COMPANY_USER, BackendServer.COMPANY_PASSWORD, false);
        JsonObject company = backend.accounts.get(0);
        // A panorama record with iscreated false and an empty cover image; the log that points at
        // it must show a disabled edit button (cell 1 below).
        JsonObject making = backend.record(backend.panos, "company_id", company.get("id"), "name", "卧室全景", "cover_image_id", "", "iscreated", false);
        backend.addLog(project, BackendServer.obj("name", "卧室全景", "progress_id", backend.progresses.get(0).get("id"), "type", 1, "pano_id", making.get("id")));
        // Pano id 999 matches no panorama record, which gives the log whose panorama is gone (cell
        // 2 below).
        backend.addLog(project, BackendServer.obj("name", "已删除的全景", "progress_id", backend.progresses.get(0).get("id"), "type", 1, "pano_id", 999));
        backend.addLog(project, BackendServer.obj("name", "完工视频", "progress_id", backend.progresses.get(1).get("id"), "type", 3,
                "content", "v1", "video_url", backend.baseUrl() + "files/v1.mp4"));
        ProjectDetilActivty detail = open(project.get("id").getAsString());
        RecyclerView logs = detail.findViewById(R.id.recycler_view1);

        assertEquals("建筑面积 ： 89.5平", text(detail, R.id.floor_area_tv));
        assertEquals("项目房型： 3室2厅1卫1厨房1阳台", text(detail, R.id.rome_num_tv));
        assertEquals("项目负责人： 王工", text(detail, R.id.leader_tv));
        assertEquals("负责人电话： 13900000000", text(detail, R.id.leader_phone_tv));
        assertEquals("项目地址： 省份01 城市01-01 区县01-01-01 幸福路1号", text(detail, R.id.address_tv));
        assertEquals("三室两厅，现代简约风格。", text(detail, R.id.rich_remark_tv));
        assertEquals("施工中", text(detail, R.id.statue_tv));
        assertEquals(1 + 1, ((RecyclerView) detail.findViewById(R.id.recycler_view0)).getAdapter().getItemCount());
        // Raw ids 3030 and 3031 are looked up directly, so the screen must give exactly these ids
        // to the two progress name views.
        assertEquals("开工交底", text(detail, 3030));
        assertEquals("水电改造", text(detail, 3031));
        // Five cells in all, including the three logs added above; deleting one below brings the
        // count to 4.
        assertEquals(5, logs.getAdapter().getItemCount());
        // Cells get view holders only after layout, so the test waits until position 4 has one
        // before it reads any cell.
        StandIn.idleUntil(() -> logs.findViewHolderForAdapterPosition(4) != null);
        assertEquals("添加", text(cell(logs, 0), R.id.edittv));
        assertEquals("正在生成", text(cell(logs, 1), R.id.edittv));
        assertFalse(cell(logs, 1).findViewById(R.id.edittv).isEnabled());
        assertEquals("编辑", text(cell(logs, 3), R.id.edittv));
        assertEquals(View.INVISIBLE, cell(logs, 4).findViewById(R.id.edittv).getVisibility());
        // Cells rebound to other logs keep no disabled or hidden edit button.
        RecyclerView.Adapter cells = logs.getAdapter();
        // Binding holder 1 with log 0 and holder 4 with log 3 checks that binding resets the
        // enabled state and visibility rather than keeping them. The last two calls bind each
        // holder back to its own log, so later clicks reach the right cells.
        cells.onBindViewHolder(logs.findViewHolderForAdapterPosition(1), 0);
        assertTrue(cell(logs, 1).findViewById(R.id.edittv).isEnabled());
        cells.onBindViewHolder(logs.findViewHolderForAdapterPosition(4), 3);
        assertEquals(View.VISIBLE, cell(logs, 4).findViewById(R.id.edittv).getVisibility());
        cells.onBindViewHolder(logs.findViewHolderForAdapterPosition(1), 1);
        cells.onBindViewHolder(logs.findViewHolderForAdapterPosition(4), 4);

        // An empty json_data (its panorama is gone) opens nothing.
        cell(logs, 2).findViewById(R.id.edittv).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        cell(logs, 0).findViewById(R.id.edittv).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddPhotosFromAlbumActivity.class.getName(), add.getComponent().getClassName());
        // The panorama id travels as a long extra; if it were missing, the default 0 would fail
        // the comparison.
        assertEquals(backend.panos.get(0).get("id").getAsLong(), add.getLongExtra("add_pano_id", 0));
        detail.findViewById(R.id.new_log_btn).performClick();
        Intent publish = shadowOf(detail).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(project.get("id").getAsString(), publish.getStringExtra("ids"));
        // The edit action is found by its text with withText, searching the title bar.
        withText(detail.findViewById(R.id.titleBar), "编辑").performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreatNewProjectActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("type"));
        assertTrue(edit.getStringExtra("data").contains("阳光花园3栋1201"));

        // The record is kept before the delete so that contains() afterwards proves the server
        // removed that exact log, the one shown in cell 3.
        JsonObject pictureLog = backend.logs.get(1);
        cell(logs, 3).findViewById(R.id.deltv).performClick();
        confirm();
        // The delete completes asynchronously, so the test waits for the adapter to drop to 4
        // items before it checks the toast and the server.
        StandIn.idleUntil(() -> logs.getAdapter().getItemCount() == 4);
        assertEquals("已经删除此日志", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.logs.contains(pictureLog));

        detail.findViewById(R.id.button2).performClick();
        confirm();
        StandIn.idleUntil(() -> "已经设为完工。".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 300 ms after the toast gives the later UI updates time to run before the
        // status text and the hidden button are checked.
        StandIn.idleFor(300);
        assertTrue(project.get("is_finish").getAsBoolean());
        assertEquals("已完工", text(detail, R.id.statue_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.button2).getVisibility());

        detail.findViewById(R.id.del_btn).performClick();
        confirm();
        // Deleting marks the project isrecyled on the server instead of removing it, and closes
        // the screen, which the wait detects through isFinishing.
        StandIn.idleUntil(detail::isFinishing);
        assertEquals("删除成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(project.get("isrecyled").getAsBoolean());
    }

    @Test
    public void aSubAccountSeesNoDeleteAndErrorsStopTheSpinner() throws Exception {
        StandIn.addSubAccount(backend, "worker", "pw");
        StandIn.logIn("worker", "pw", true);
        ProjectDetilActivty detail = open(project.get("id").getAsString());
        RecyclerView logs = detail.findViewById(R.id.recycler_view1);
        StandIn.idleUntil(() -> logs.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.del_btn).getVisibility());
        assertEquals(View.INVISIBLE, cell(logs, 0).findViewById(R.id.deltv).getVisibility());
        assertEquals(View.INVISIBLE, cell(logs, 1).findViewById(R.id.deltv).getVisibility());

        // Project id 999 does not exist, yet the spinner must still be hidden and the name field
        // left empty.
        ProjectDetilActivty missing = Robolectric.buildActivity(ProjectDetilActivty.class,
                new Intent().putExtra("id", "999")).setup().get();
        StandIn.idleUntil(() -> missing.findViewById(R.id.lv_block).getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, missing.findViewById(R.id.lv_block).getVisibility());
        assertEquals("", text(missing, R.id.name_tv));

        // With the company account removed, loading the detail must start ChooseCompanyActivity in
        // a fresh task, with both CLEAR_TASK and NEW_TASK set.
        backend.accounts.remove(0);
        ProjectDetilActivty gone = Robolectric.buildActivity(ProjectDetilActivty.class,
                new Intent().putExtra("id", project.get("id").getAsString())).setup().get();
        StandIn.idleUntil(() -> gone.findViewById(R.id.lv_block).getVisibility() != View.VISIBLE);
        Intent choose = shadowOf(gone).getNextStartedActivity();
        assertEquals(ChooseCompanyActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, choose.getFlags());
        ChooseCompanyActivity company = Robolectric.buildActivity(ChooseCompanyActivity.class, choose).setup().get();
        company.findViewById(R.id.relogin_btn).performClick();
        assertNull(company.getTOKEN());
        assertEquals(LoginActivity.class.getName(), shadowOf(company).getNextStartedActivity().getComponent().getClassName());
        assertTrue(company.isFinishing());
    }

    /**
     * The detail screen as the project list opens it, once loaded.
     */
    static ProjectDetilActivty open(String id) throws InterruptedException {
        ProjectDetilActivty detail = Robolectric.buildActivity(ProjectDetilActivty.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectDetilActivty.class).putExtra("id", id)).setup().get();
        // Waits for the first project's name, so open suits only that project; any other id waits
        // out the full ten seconds of idleUntil.
        StandIn.idleUntil(() -> "阳光花园3栋1201".equals(text(detail, R.id.name_tv)));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.lv_block).getVisibility());
        return detail;
    }

    private static void confirm() {
        // The latest dialog is cast to the androidx AlertDialog; a platform dialog here would
        // throw ClassCastException.
        StandIn.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static View cell(RecyclerView logs, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers wait first or get a NullPointerException.
        return logs.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Object screen, int id) {
        // The search root may be a View or an Activity; anything else throws ClassCastException. A
        // missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        View view = screen instanceof View ? ((View) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The view under root that shows this text (a title bar's action).
     */
    static View withText(View root, String text) {
        // Depth-first search: a TextView whose text matches is returned, otherwise children are
        // tried in order and the first match wins. contentEquals compares content, so styled text
        // matches too; for a bar holding a back icon and a TextView reading "编辑", that TextView is
        // returned.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The loop condition also tests instanceof, so a view that is not a group ends the search
        // with null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
