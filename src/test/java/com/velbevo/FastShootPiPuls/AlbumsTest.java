/*
 * Drives the album screens under Robolectric, seeding a JSON album list on the emulated external
 * storage and reading it back after each action to check what a screen saved. store writes albums
 * before a screen is built, stored re-parses the file, and the view helpers lay out, find and
 * click cells and then flush the main looper so posted work and dialogs take effect. Chained
 * screens are checked through the queue of started intents, and a RESULT_CLOSE result is fed back
 * to confirm that a screen finishes and passes the same code on.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velbevo.FastShootPiPuls.activity.AddScenceWaySelectActivity;
import com.velbevo.FastShootPiPuls.activity.AlbumActivity;
import com.velbevo.FastShootPiPuls.activity.AlbumInsideActivity;
import com.velbevo.FastShootPiPuls.activity.NewAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.PaijiaCameraConentActivity;
import com.velbevo.FastShootPiPuls.activity.RicohConectActivity;
import com.velbevo.FastShootPiPuls.activity.SaveAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.SaveToAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.XiaoHongWuShootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

/** The album screens through SaveAlbumList.json on Robolectric's external storage. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    /**
     * Result code that unwinds a chain of screens: assertClosesOnResultClose expects a screen that
     * receives it to finish and set it as its own result.
     */
    private static final int RESULT_CLOSE = 9;

    // ---- albums on the device ----

    private static File albumsFile() {
        // store and stored both use this one path, so whatever a screen writes here is what the
        // assertions read.
        return new File(Environment.getExternalStorageDirectory(), "paijiaDecorate/SaveAlbumList.json");
    }

    /**
     * Writes a real 8 by 8 JPEG so a photo path points at an existing file, unlike
     * /sdcard/none.jpg in the contents test, which the screen reports as lost; returns the
     * absolute path for a Photo.
     */
    private static String jpeg(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /**
     * The photos are copied into an ArrayList because Arrays.asList is fixed-size, and the
     * contents test later calls getDatas().add on a stored album.
     */
    private static Album album(int id, String name, Photo... photos) {
        return new Album(id, name, "", new ArrayList<>(Arrays.asList(photos)), "2024-01-01 00:00:00");
    }

    /**
     * mkdirs is needed before the first write because the directory may not exist yet; the whole
     * file is replaced, keeping albums in the order given, which later index-based reads rely on.
     */
    private static void store(Album... albums) throws IOException {
        albumsFile().getParentFile().mkdirs();
        SaveAlbumList list = new SaveAlbumList();
        list.getData().addAll(Arrays.asList(albums));
        java.nio.file.Files.write(albumsFile().toPath(), new Gson().toJson(list).getBytes("UTF-8"));
    }

    /**
     * Parses the file with the same Gson mapping, so stored().get(i) is the album at position i
     * exactly as the screen last wrote it.
     */
    private static List<Album> stored() throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(albumsFile().toPath()), "UTF-8");
        return new Gson().fromJson(text, SaveAlbumList.class).getData();
    }

    // ---- the screens ----

    private static void idle() {
        // Runs the tasks queued on the main looper, so dialogs, adapter updates and posted work
        // exist before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 720 by 8000 layout binds far more rows than any test uses;
     * findViewHolderForAdapterPosition returns null for unbound positions, so the tall layout
     * keeps the itemView call from failing. Laying out again on every call picks up adapter
     * changes made by earlier clicks.
     */
    private static View cell(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls a one-row window over the grid: each album cell that is bound on the way shows its name. */
    private static void assertNamesShowWhileScrolling(RecyclerView rv, int titleId) {
        // A 200-pixel window shows about one row, and with a cache size of zero every cell that
        // scrolls out is pooled and rebound to a new position. A cell whose title was hidden for
        // one item must therefore show it again when reused for an album. The loop scrolls 30
        // steps of 50 pixels, 1500 pixels in all.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 200);
        rv.setItemViewCacheSize(0); // cells that leave go straight to the pool
        for (int step = 0; step < 30; step++) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View title = rv.getChildAt(i).findViewById(titleId);
                // Position 0 is skipped because in both grids it is the create cell rather than an
                // album; NO_POSITION (-1) for a detached child is also excluded by the > 0 test.
                if (rv.getChildAdapterPosition(rv.getChildAt(i)) > 0 && title != null) {
                    assertEquals(View.VISIBLE, title.getVisibility());
                }
            }
            rv.scrollBy(0, 50);
        }
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly; contentEquals
     * compares against any CharSequence, including styled text. It returns null when nothing
     * matches.
     */
    private static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searching from the decor view reaches the toolbar labels as well as the content; a missing
     * label makes performClick throw a NullPointerException, and idle lets the click's posted work
     * finish.
     */
    private static void tap(Activity activity, String text) {
        byText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * android.R.id.message is the standard message view of an alert dialog layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so successive calls check
        // launches in order; the tests that must keep an intent for later first take it with
        // peekNextStartedActivity, which leaves it queued.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertOpensShoot(Activity activity, int albumId) {
        Intent intent = started(activity, AddScenceWaySelectActivity.class);
        assertEquals("添加", intent.getStringExtra("shootType"));
        // The -1 default makes a missing albumID fail instead of matching a real album id.
        assertEquals(albumId, intent.getIntExtra("albumID", -1));
    }

    private static void assertClosesOnResultClose(Activity activity, Intent started) {
        // Delivers the result as if the started screen had returned it.
        shadowOf(activity).receiveResult(started, RESULT_CLOSE, null);
        assertTrue(activity.isFinishing());
        assertEquals(RESULT_CLOSE, shadowOf(activity).getResultCode());
    }

    // ---- job 1 ----

    @Test
    public void albumManagerCreatesRenamesDeletesAndOpens() throws Exception {
        // The ids 0, 1, 3, 4 leave a gap, so a new album's id of 5 shows it is one above the
        // highest id, not the count (4). The grid holds five cells: the create cell plus four
        // albums.
        store(album(0, "A", new Photo("p", jpeg("a.jpg"), "")), album(1, "B"), album(3, "C"), album(4, "D"));
        NewAlbumActivity screen = Robolectric.buildActivity(NewAlbumActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycle_view);
        TextView rename = screen.findViewById(R.id.edit_title_btn);
        EditText name = screen.findViewById(R.id.edit_title_et);
        assertEquals(5, grid.getAdapter().getItemCount());

        tap(screen, "编辑");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tools_bar).getVisibility());
        // Rename with no album selected must not open the name overlay.
        rename.performClick(); // nothing selected: the index guard keeps the overlay closed
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.edit_title_view).getVisibility());
        // Position 2 is album B, because position 0 is the create cell and A is at position 1.
        cell(grid, 2).findViewById(R.id.select_mask).performClick();
        idle();
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.did_select_iv).getVisibility());

        // A new album with an empty name, made while B is selected: named by the time, first, no check mark left.
        cell(grid, 0).findViewById(R.id.iv).performClick();
        idle();
        assertEquals("创建相册", ((TextView) screen.findViewById(R.id.option_title)).getText().toString());
        screen.findViewById(R.id.confirm_btn).performClick();
        idle();
        // The new album is stored first, and since its name was empty it takes its creation time.
        // Every album moves down one cell: A to position 2 and B to 3, which the later clicks
        // depend on.
        Album made = stored().get(0);
        assertEquals(5, made.getId());
        assertEquals(made.getCreated(), made.getName());
        // Creating clears the selection, so rename is disabled and no cell in positions 1 to 5
        // keeps its check mark.
        assertFalse(rename.isEnabled());
        for (int position = 1; position <= 5; position++) {
            assertNotEquals(View.VISIBLE, cell(grid, position).findViewById(R.id.did_select_iv).getVisibility());
        }
        assertNamesShowWhileScrolling(grid, R.id.title);

        // Rename B: prefilled, an empty name becomes "未命名".
        cell(grid, 3).findViewById(R.id.select_mask).performClick();
        idle();
        rename.performClick();
        assertEquals("B", name.getText().toString());
        name.setText("");
        screen.findViewById(R.id.confirm_btn).performClick();
        // Index 2 in the file is B, after the new album at 0 and A at 1.
        assertEquals("未命名", stored().get(2).getName());

        // Delete A after the confirm dialog.
        cell(grid, 2).findViewById(R.id.select_mask).performClick();
        idle();
        screen.findViewById(R.id.del_album_btn).performClick();
        idle();
        assertEquals("真的要删除此相册吗？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With A gone the stored order is the new album (5), B (1), C (3), D (4).
        assertEquals(Arrays.asList(5, 1), Arrays.asList(stored().get(0).getId(), stored().get(1).getId()));

        // Out of edit mode a cover opens the album.
        tap(screen, "完成");
        // Position 2 is now B: create cell, new album, B. The album is passed as a JSON extra.
        cell(grid, 2).findViewById(R.id.iv).performClick();
        Intent open = started(screen, AlbumInsideActivity.class);
        assertEquals(1, new Gson().fromJson(open.getStringExtra("album"), Album.class).getId());
    }

    // ---- job 2 ----

    @Test
    public void olderAlbumManagerRenamesDeletesAndOpens() throws Exception {
        // This older grid has no create cell, so A is at position 0, and the count of 3 covers the
        // footer as well.
        store(album(0, "A"), album(1, "B", new Photo("p", jpeg("b.jpg"), "")));
        AlbumActivity screen = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycle_view);
        assertEquals(3, grid.getAdapter().getItemCount()); // two albums and the footer

        tap(screen, "编辑");
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.del_btn).getVisibility());
        // In edit mode, tapping a title opens the rename field filled with the current name.
        cell(grid, 1).findViewById(R.id.title).performClick();
        EditText name = screen.findViewById(R.id.edit_title_et);
        assertEquals("B", name.getText().toString());
        name.setText("Bee");
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("Bee", stored().get(1).getName());

        // Deleting position 0 removes A, which leaves only the renamed B, and B then sits at
        // position 0.
        cell(grid, 0).findViewById(R.id.del_btn).performClick();
        idle();
        assertEquals("真的要删除此相册吗？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().size());

        cell(grid, 0).findViewById(R.id.iv).performClick();
        Intent open = started(screen, AlbumInsideActivity.class);
        assertEquals("Bee", new Gson().fromJson(open.getStringExtra("album"), Album.class).getName());
    }

    // ---- job 3 ----

    @Test
    public void albumContentsDropLostFilesRenameDeleteAndAddPhotos() throws Exception {
        // The third photo points at a file that does not exist, so the screen lists it in a dialog
        // on opening, with a leading "-".
        Album trip = album(3, "Trip", new Photo("one", jpeg("1.jpg"), ""),
                new Photo("two", jpeg("2.jpg"), ""), new Photo("gone", "/sdcard/none.jpg", ""));
        store(album(1, "X"), trip);
        Intent intent = new Intent().putExtra("album", new Gson().toJson(trip));
        ActivityController<AlbumInsideActivity> controller = Robolectric.buildActivity(AlbumInsideActivity.class, intent).setup();
        AlbumInsideActivity screen = controller.get();
        idle();
        assertTrue(message(dialog()).contains("-gone"));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "自动删除"
        idle();
        // Index 1 is Trip because X was stored first; only the two existing photos are kept.
        assertEquals(2, stored().get(1).getDatas().size());

        RecyclerView list = screen.findViewById(R.id.recycle_view);
        EditText name = screen.findViewById(R.id.title_edittext);
        // Tapping a photo's title fills the edit field with its name; confirming saves it.
        cell(list, 0).findViewById(R.id.mian_title).performClick();
        assertEquals("one", name.getText().toString());
        name.setText("uno");
        screen.findViewById(R.id.confirm_title_btn).performClick();
        cell(list, 1).findViewById(R.id.mian_title).performClick();
        screen.findViewById(R.id.confirm_title_btn).performClick(); // untouched: the name stays
        assertEquals(Arrays.asList("uno", "two"), Arrays.asList(
                stored().get(1).getDatas().get(0).getName(), stored().get(1).getDatas().get(1).getName()));

        cell(list, 1).findViewById(R.id.del_btn).performClick();
        idle();
        assertEquals("真的要删除此照片吗？", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().get(1).getDatas().size());
        // Deleting a photo changes only album 3; album X stays empty.
        assertEquals(0, stored().get(0).getDatas().size());

        screen.findViewById(R.id.add_photos_btn).performClick();
        // Peeking keeps the intent queued for assertOpensShoot to consume, while add is kept for
        // the close check at the end.
        Intent add = shadowOf(screen).peekNextStartedActivity();
        assertOpensShoot(screen, 3);
        // The shoot stores two photos in the album while this screen is paused; a rename after it
        // resumes keeps them.
        controller.pause();
        // The file is changed behind the paused screen; storing X again first keeps Trip at index
        // 1.
        Album shot = stored().get(1);
        shot.getDatas().add(new Photo("new1", jpeg("3.jpg"), ""));
        shot.getDatas().add(new Photo("new2", jpeg("4.jpg"), ""));
        store(stored().get(0), shot);
        controller.resume();
        cell(list, 1).findViewById(R.id.mian_title).performClick();
        name.setText("tres");
        screen.findViewById(R.id.confirm_title_btn).performClick();
        List<String> names = new ArrayList<>();
        for (Photo photo : stored().get(1).getDatas()) names.add(photo.getName());
        // Worked example: after the deletion Trip is [uno], the shoot makes it [uno, new1, new2],
        // and renaming position 1 gives [uno, tres, new2]. This proves the rename was applied to
        // the list reloaded on resume.
        assertEquals(Arrays.asList("uno", "tres", "new2"), names);
        assertClosesOnResultClose(screen, add);
    }

    @Test
    public void albumContentsWithoutAnAlbumToastAndClose() {
        // Without an "album" extra the screen shows a toast and finishes.
        AlbumInsideActivity screen = Robolectric.buildActivity(AlbumInsideActivity.class).setup().get();
        assertEquals("无此相册", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    // ---- job 4 ----

    @Test
    public void newAlbumThenShootFromEachWay() throws Exception {
        // The highest stored id is 5, so the first new album gets 6, and each later one gets the
        // next number.
        store(album(5, "Five"), album(2, "Two"));
        ActivityController<SaveToAlbumActivity> controller = Robolectric.buildActivity(SaveToAlbumActivity.class).setup();
        SaveToAlbumActivity screen = controller.get();
        EditText name = screen.findViewById(R.id.editText);
        RecyclerView grid = screen.findViewById(R.id.recycle_view);

        screen.findViewById(R.id.next_btn).performClick(); // empty name: the time
        assertFalse(screen.findViewById(R.id.next_btn).isEnabled());
        // New albums are stored at the front, so index 0 is always the latest one made here.
        assertEquals(6, stored().get(0).getId());
        assertEquals(stored().get(0).getCreated(), stored().get(0).getName());
        assertOpensShoot(screen, 6);

        name.setText("Trip");
        // The editor's done action creates and stores a named album (id 7) and opens the shoot for
        // it, just as next_btn does.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Trip", stored().get(0).getName());
        assertOpensShoot(screen, 7);
        // confirm_btn makes a third album, id 8.
        screen.findViewById(R.id.confirm_btn).performClick();
        assertOpensShoot(screen, 8);

        // The grid still holds the list loaded at start (create cell, Five, Two, footer), so
        // position 2 is Two; albums made since appear only after the resume below.
        cell(grid, 2).findViewById(R.id.iv).performClick(); // the album "Two"
        Intent shoot = shadowOf(screen).peekNextStartedActivity();
        assertOpensShoot(screen, 2);

        // The create cell opens the album manager instead of making an album here.
        cell(grid, 0).performClick();
        started(screen, NewAlbumActivity.class);
        name.setText("");
        screen.findViewById(R.id.ok_btn).performClick(); // an empty name saves nothing
        // Five albums: 8, 7, 6, 5, 2.
        assertEquals(5, stored().size());
        name.setText("Last");
        screen.findViewById(R.id.ok_btn).performClick();
        List<Album> albums = stored();
        // Unlike the albums above, the one saved with ok_btn is appended at the end as index 5,
        // with id 9, and Two stays at index 4; six distinct ids show that none was reused.
        assertEquals("Last", albums.get(5).getName());
        assertEquals(9, albums.get(5).getId());
        assertEquals(2, albums.get(4).getId());
        HashSet<Integer> ids = new HashSet<>();
        for (Album album : albums) ids.add(album.getId());
        assertEquals(6, ids.size());

        controller.pause().resume(); // back from another screen: the grid is reloaded
        // 8 cells = create cell + six albums + footer.
        assertEquals(8, grid.getAdapter().getItemCount()); // new cell, six albums, footer
        assertNamesShowWhileScrolling(grid, R.id.main_title);
        // shoot is the intent that opened album Two, taken with peek earlier.
        assertClosesOnResultClose(screen, shoot);
    }

    @Test
    public void saveAlbumClosesTheChainOrOpensTheAlbums() throws Exception {
        store(album(5, "Trip"));
        Intent add = new Intent().putExtra("shootType", "添加").putExtra("albumID", 5);
        SaveAlbumActivity adding = Robolectric.buildActivity(SaveAlbumActivity.class, add).setup().get();
        // When adding to an album, the name field shows that album's name.
        assertEquals("Trip", ((EditText) adding.findViewById(R.id.editText)).getText().toString());
        adding.findViewById(R.id.next_btn).performClick();
        assertTrue(adding.isFinishing());
        assertEquals(RESULT_CLOSE, shadowOf(adding).getResultCode());
        // In the add case, next only closes the chain and starts no other screen.
        assertNull(shadowOf(adding).getNextStartedActivity());

        SaveAlbumActivity creating = Robolectric.buildActivity(SaveAlbumActivity.class).setup().get();
        // Without extras, next opens the album list and still finishes with RESULT_CLOSE.
        creating.findViewById(R.id.next_btn).performClick();
        started(creating, AlbumActivity.class);
        assertTrue(creating.isFinishing());
        assertEquals(RESULT_CLOSE, shadowOf(creating).getResultCode());
    }

    // ---- job 5 ----

    @Test
    public void captureWayOpensEachCameraWithTheAlbum() {
        Intent intent = new Intent().putExtra("shootType", "添加").putExtra("albumID", 4);
        AddScenceWaySelectActivity screen = Robolectric.buildActivity(AddScenceWaySelectActivity.class, intent).setup().get();
        screen.findViewById(R.id.from_paijia_camera_btn).performClick();
        Intent paijia = started(screen, PaijiaCameraConentActivity.class);
        screen.findViewById(R.id.from_ricoh_camera_btn).performClick();
        Intent ricoh = started(screen, RicohConectActivity.class);
        // Both cameras receive the same shootType and albumID as the screen got.
        for (Intent camera : Arrays.asList(paijia, ricoh)) {
            assertEquals("添加", camera.getStringExtra("shootType"));
            assertEquals(4, camera.getIntExtra("albumID", -1));
        }
        assertClosesOnResultClose(screen, ricoh);
    }

    // ---- job 6 ----

    @Test
    public void albumCardInTheShootScreenRenamesDeletesAndBackLeaves() throws Exception {
        store(album(2, "Trip", new Photo("one", jpeg("1.jpg"), ""), new Photo("two", jpeg("2.jpg"), "")));
        Intent intent = new Intent().putExtra("shootType", "添加").putExtra("albumID", 2);
        XiaoHongWuShootActivity screen = Robolectric.buildActivity(XiaoHongWuShootActivity.class, intent).setup().get();
        // album_btn shows a card fragment tagged "albumFragment" that lists the photos of album 2.
        screen.findViewById(R.id.album_btn).performClick();
        idle();
        Fragment card = screen.getSupportFragmentManager().findFragmentByTag("albumFragment");
        RecyclerView photos = card.requireView().findViewById(R.id.recycle_view);
        assertEquals(2, photos.getAdapter().getItemCount());

        byText(card.requireView(), "编辑").performClick();
        // In edit mode, tapping a photo's title shows the edit view; okBtn saves the new name to
        // the file.
        cell(photos, 0).findViewById(R.id.main_title_tv).performClick();
        assertEquals(View.VISIBLE, card.requireView().findViewById(R.id.edit_view).getVisibility());
        ((EditText) card.requireView().findViewById(R.id.name_edit_text)).setText("uno");
        card.requireView().findViewById(R.id.okBtn).performClick();
        assertEquals("uno", stored().get(0).getDatas().get(0).getName());

        cell(photos, 1).findViewById(R.id.del_btn).performClick();
        idle();
        // The delete dialog names the photo being deleted.
        assertTrue(message(dialog()).contains("two"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().get(0).getDatas().size());

        // Back first removes the card fragment without finishing the activity.
        screen.onBackPressed(); // closes the card
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("albumFragment"));
        assertFalse(screen.isFinishing());
        screen.onBackPressed(); // then leaves the screen
        assertTrue(screen.isFinishing());
    }
}
