/*
 * Checks the home screen's project list against BackendServer. It covers paging by 15, a retry
 * after a failed page, keyword search and cancelling it, and opening a project or the new-project
 * form. The list shows backend.projects, here the seeded project plus twenty added ones, and
 * loaded() reports when a row's cover picture has arrived.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.velbevo.FastShootPiPuls.activity.CreatNewProjectActivity;
import com.velbevo.FastShootPiPuls.activity.HomeActivity;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends LoggedInTest {
    @Test
    public void theListPagesSearchesAndOpensProjects() throws Exception {
        JsonObject company = backend.accounts.get(0);
        // The 19 added projects, plus the one added next and the seeded one, make 21. The first
        // page of 15 therefore leaves 6 for the second page.
        for (int i = 1; i <= 19; i++) {
            backend.addProject(company, BackendServer.obj("name", "项目" + i));
        }
        // This public project has the seeded cover and is added last, so it is listed first; its
        // name holds a space and an ampersand for the search below.
        JsonObject searched = backend.addProject(company, BackendServer.obj("name", "客厅 改造&翻新", "is_public", true,
                "cover_image_id", backend.projects.get(0).get("cover_image_id")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.idleUntil(() -> home.getDatas().size() == 15);
        RecyclerView list = home.findViewById(R.id.recycle_view);
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && loaded(row(list, 0).findViewById(R.id.cover_iv)));
        View first = row(list, 0);
        assertEquals("客厅 改造&翻新", text(first, R.id.name_tv));
        assertEquals("施工中", text(first, R.id.statue_tv));
        assertEquals("公开", text(first, R.id.is_open_tv));
        assertEquals("不公开", text(row(list, 1), R.id.is_open_tv));
        // created is split at "T" and then on "-", and the row shows its year, month and day
        // joined with 年, 月 and 日.
        String[] day = searched.get("created").getAsString().split("T")[0].split("-");
        assertEquals(day[0] + "年" + day[1] + "月" + day[2] + "日", text(first, R.id.time_tv));
        assertTrue(loaded(first.findViewById(R.id.cover_iv)));

        // A page that fails is told and asked for again by the next scroll.
        String api = home.getCLOUD_APP_API();
        // Nothing listens on local port 1, so the next page request fails and a toast is shown.
        home.setCLOUD_APP_API("http://127.0.0.1:1/");
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> "网络错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        home.setCLOUD_APP_API(api);
        // With the address restored, scrolling up and down again asks for the failed page once
        // more.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> home.getDatas().size() == 21);
        assertEquals(21, home.getDatas().size());
        // The oldest project, the seeded one, ends the list at index 20.
        assertEquals("阳光花园3栋1201", home.getDatas().get(20).getName());

        // Enter sends one search (key down and key up), with the keyword intact.
        EditText search = home.findViewById(R.id.search_bar);
        // The keyword keeps its space and ampersand; the search must still match the full name.
        search.setText("客厅 改造&");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StandIn.idleUntil(() -> home.getDatas().size() == 1);
        // The extra idle time gives a second search from the key up a chance to show; the count
        // must still be 1.
        StandIn.idleFor(300);
        assertEquals(1, home.getDatas().size());
        assertEquals("客厅 改造&翻新", home.getDatas().get(0).getName());

        // Cancelling clears the box and brings back the first page of 15.
        home.findViewById(R.id.search_btn_cancel).performClick();
        StandIn.idleUntil(() -> home.getDatas().size() == 15);
        assertEquals("", search.getText().toString());

        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        row(list, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectDetilActivty.class.getName(), open.getComponent().getClassName());
        assertEquals(searched.get("id").getAsString(), open.getStringExtra("id"));

        home.findViewById(R.id.creat_log_btn).performClick();
        assertEquals(CreatNewProjectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Whether Glide has shown the downloaded picture (cross-fading from the placeholder).
     */
    static boolean loaded(ImageView view) {
        // While the cross-fade runs, the shown drawable is a TransitionDrawable whose layer 1 is
        // the new picture.
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return shown instanceof GlideBitmapDrawable;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
