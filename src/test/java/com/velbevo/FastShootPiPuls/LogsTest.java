/*
 * Drives the log-publishing screens under Robolectric against the test backend and checks what
 * ends up in its lists. Each test opens a screen with a hand-built Intent and clicks its views.
 * Where one screen starts the next, the test reads that Intent back with started and opens the
 * next screen with it. It waits on background work with StandIn.idleUntil before checking toasts,
 * dialogs or backend.logs, panos and images. takeProject picks the project before each test, and
 * stage turns a stage index into a backend progress id. A finished chain of screens closes by
 * returning result code 9, which assertClosed checks.
 */
package com.velbevo.FastShootPiPuls;

import static com.velbevo.FastShootPiPuls.ProjectDetilActivtyTest.text;
import static com.velbevo.FastShootPiPuls.ProjectDetilActivtyTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velbevo.FastShootPiPuls.activity.AddFromAlbumsActivity;
import com.velbevo.FastShootPiPuls.activity.AddPhotosFromAlbumActivity;
import com.velbevo.FastShootPiPuls.activity.CreateLogActivity;
import com.velbevo.FastShootPiPuls.activity.CreateVideoLogActivity;
import com.velbevo.FastShootPiPuls.activity.LocalLogActivity;
import com.velbevo.FastShootPiPuls.activity.LogContentActivity;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;
import com.velbevo.FastShootPiPuls.activity.PublishActivity;
import com.sun.net.httpserver.HttpServer;
import com.werb.pickphotoview.PickPhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Publishing logs from the project detail, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest extends LoggedInTest {
    /**
     * Result code a screen finishes with when a publish is done. Tests feed it back through
     * receiveResult to check that the parent screen finishes as well.
     */
    private static final int RESULT_CLOSE = 9;
    private JsonObject project;

    @Before
    public void takeProject() {
        // Runs before each test, so every test works on the backend's first project. Its id goes
        // into the ids extra of most screens opened here.
        project = backend.projects.get(0);
    }

    private long stage(int index) {
        // Id of the backend's progress stage at this index. For example, stage(2) is the third
        // stage's id, and tests compare it with the progress extra or the progress_id a screen
        // sends on.
        return backend.progresses.get(index).get("id").getAsLong();
    }

    /**
     * Writes a real 40 by 20 RGB JPEG at this path under external storage, creating its folders
     * first, so upload code gets a decodable image. Calling it again on the same name overwrites
     * the file, which the retry test uses to repair a.jpg.
     */
    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Each call removes one started Intent from the activity's queue. Calls must therefore
        // follow the order of the clicks that started the screens, or the class check fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Points the Intent at the screen class and runs setup, so the returned activity has gone
        // through create, start and resume with these extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Waits for a dialog with this title and taps its button. */
    private static void confirm(String title) throws InterruptedException {
        // Polls until the latest dialog is showing with this title. It then asserts again, so if
        // the wait ends without a match the test fails with both titles shown.
        StandIn.idleUntil(() -> title.equals(dialogTitle()));
        assertEquals(title, dialogTitle());
        StandIn.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one was dismissed, so an earlier closed dialog
        // with the same title cannot satisfy confirm. The title view is looked up by the AppCompat
        // alert title id.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    private static void assertClosed(Activity screen) {
        // Finishing alone is not enough: the screen must also have set result code 9, which is
        // what its parent reacts to.
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_CLOSE, shadowOf(screen).getResultCode());
    }

    private static RecyclerView laidOut(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // RecyclerView creates rows only during a layout pass. A fixed 720 by 8000 pixel layout
        // gives findViewHolderForAdapterPosition holders for the first rows the tests touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list;
    }

    private PublishActivity publish(Intent intent) throws InterruptedException {
        // Adds the project id as ids, then waits until both the progress and the industry spinners
        // have adapters. Selections made before that point would have nothing to select from.
        PublishActivity screen = open(PublishActivity.class, intent.putExtra("ids", project.get("id").getAsString()));
        StandIn.idleUntil(() -> ((Spinner) screen.findViewById(R.id.decoration_progress_spinner)).getAdapter() != null
                && ((Spinner) screen.findViewById(R.id.industry_spinner)).getAdapter() != null);
        return screen;
    }

    private static void next(PublishActivity screen, int type) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.type_spinner)).setSelection(type);
        // Gives the type spinner's selection time to take effect before Next reads the chosen
        // type.
        StandIn.idleFor(100);
        screen.findViewById(R.id.next_btn).performClick();
    }

    // ---- job 1 ----

    @Test
    public void publishFillsTheSpinnersChecksAndRoutesEachType() throws Exception {
        // pano_title prefills the log title, and cate_id 7 and is_public are carried on to the
        // panorama screen.
        PublishActivity screen = publish(new Intent().putExtra("cate_id", 7).putExtra("is_public", true).putExtra("pano_title", "阳光花园3栋1201"));
        EditText title = screen.findViewById(R.id.log_title_edit_text);
        assertEquals("阳光花园3栋1201", title.getText().toString());
        // Three industries come from the backend, and the progress spinner starts on 开工交底.
        assertEquals(3, ((Spinner) screen.findViewById(R.id.industry_spinner)).getAdapter().getCount());
        assertEquals("开工交底", ((Spinner) screen.findViewById(R.id.decoration_progress_spinner)).getSelectedItem());
        title.setText("");
        // With an empty title, Next only shows a toast and no screen starts.
        next(screen, 0);
        assertEquals("请输入日志标题！", ShadowToast.getTextOfLatestToast());

        title.setText("客厅");
        ((Spinner) screen.findViewById(R.id.decoration_progress_spinner)).setSelection(2);
        next(screen, 0);
        // Type 0 leads to the album panorama screen. It passes the third stage's id, the first
        // industry's id, cate_id 7 and the typed title.
        Intent panorama = started(screen, AddPhotosFromAlbumActivity.class);
        assertEquals(stage(2), panorama.getIntExtra("progress", 0));
        assertEquals(backend.industries.get(0).get("id").getAsInt(), panorama.getIntExtra("industry_id", 0));
        assertEquals(7, panorama.getIntExtra("cate_id", 0));
        assertEquals("客厅", panorama.getStringExtra("title"));
        next(screen, 1);
        // The picture log screen gets progress as a boxed Integer extra, so it is compared with
        // the int-cast stage id. Type 2 then routes to the video screen.
        assertEquals((int) stage(2), started(screen, CreateLogActivity.class).getSerializableExtra("progress"));
        next(screen, 2);
        Intent video = started(screen, CreateVideoLogActivity.class);
        assertEquals("客厅", video.getStringExtra("title"));
        // Result 9 from the video screen makes the publish screen finish with 9 too.
        shadowOf(screen).receiveResult(video, RESULT_CLOSE, null);
        assertClosed(screen);

        // Editing: the log's stage is preselected and only a picture log can follow.
        PublishActivity edit = publish(new Intent().putExtra("type", "edit").putExtra("content", "旧的").putExtra("log_id", 5L)
                .putExtra("progress", (int) stage(1)).putExtra("jsonData", "{}").putExtra("name", "水电验收"));
        // Progress stage(1) preselects 水电改造, and the disabled type spinner leaves only the picture
        // editor. Next passes it content, log_id, and name as title.
        assertEquals("水电改造", ((Spinner) edit.findViewById(R.id.decoration_progress_spinner)).getSelectedItem());
        assertFalse(edit.findViewById(R.id.type_spinner).isEnabled());
        edit.findViewById(R.id.next_btn).performClick();
        Intent editor = started(edit, CreateLogActivity.class);
        assertEquals("旧的", editor.getStringExtra("content"));
        assertEquals(5L, editor.getLongExtra("log_id", 0));
        assertEquals("水电验收", editor.getStringExtra("title"));

        // A panorama needs a stage and an industry.
        backend.progresses.clear();
        // With no stages the panorama type is refused. In the second check both lists are empty
        // and the industry toast is the one shown last.
        next(publish(new Intent().putExtra("pano_title", "x")), 0);
        assertEquals("必须选择进度！", ShadowToast.getTextOfLatestToast());
        backend.industries.clear();
        next(publish(new Intent().putExtra("pano_title", "x")), 0);
        assertEquals("必须选择行业！", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 2 ----

    @Test
    public void aPictureLogIsPostedShownAndEdited() throws Exception {
        // Opens the picture editor directly with a boxed Integer progress, the same form
        // PublishActivity sends.
        CreateLogActivity screen = open(CreateLogActivity.class, new Intent().putExtra("ids", project.get("id").getAsString())
                .putExtra("progress", (Integer) (int) stage(2)).putExtra("title", "吊顶完成"));
        // The 发布 button is found by its text in the title bar. Without content, the click only
        // shows a toast.
        withText(screen.findViewById(R.id.title_bar), "发布").performClick();
        assertEquals("请填写日志内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.content_edit)).setText("石膏板吊顶已完成。");
        screen.findViewById(R.id.add_picture_btn).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Answers the photo picker's Intent as the picker would, with one real JPEG path in
        // PickPhotoView's selected-list extra.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, new ArrayList<>(Arrays.asList(file("DCIM/ceiling.jpg").getPath()))));
        withText(screen.findViewById(R.id.title_bar), "发布").performClick();
        // Waits for the success dialog after upload and posting, then accepts it. That closes the
        // editor with result 9.
        confirm("图文日志已经发布");
        assertClosed(screen);

        // The newest backend log is the one just posted. Type 2 marks it as a picture log, with
        // the title as name and the stage as progress_id.
        JsonObject log = backend.logs.get(backend.logs.size() - 1);
        assertEquals("吊顶完成", log.get("name").getAsString());
        assertEquals(2, log.get("type").getAsInt());
        assertEquals(stage(2), log.get("progress_id").getAsLong());
        JsonObject rich = log.getAsJsonObject("rich_content");
        assertEquals("石膏板吊顶已完成。", rich.get("content").getAsString());
        // The first image id must be a key under which the backend stored the uploaded picture.
        assertTrue(backend.images.containsKey(rich.getAsJsonArray("image_ids").get(0).getAsString()));

        // The detail shows it under its stage; its edit button leads back to the editor.
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(project.get("id").getAsString());
        RecyclerView logs = detail.findViewById(R.id.recycler_view1);
        // Row 2 of the detail's log list holds the new log once the list has loaded.
        StandIn.idleUntil(() -> logs.findViewHolderForAdapterPosition(2) != null);
        View cell = logs.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("吊顶完成", text(cell, R.id.name_tv));
        cell.findViewById(R.id.edittv).performClick();
        // The edit button starts PublishActivity, and publish adds the project id to that same
        // Intent.
        PublishActivity publish = publish(started(detail, PublishActivity.class));
        publish.findViewById(R.id.next_btn).performClick();
        // Next in edit mode opens the editor with the stored content and its single picture.
        CreateLogActivity editor = open(CreateLogActivity.class, started(publish, CreateLogActivity.class));
        assertEquals("石膏板吊顶已完成。", text(editor, R.id.content_edit));
        assertEquals(1, ((LinearLayout) editor.findViewById(R.id.picture_list)).getChildCount());
        ((EditText) editor.findViewById(R.id.content_edit)).setText("吊顶已验收。");
        withText(editor.findViewById(R.id.title_bar), "发布").performClick();
        confirm("图文日志已经发布");
        // log is the same JsonObject the backend keeps, so the edit appears on it in place. The
        // image ids stay equal because no picture was added or removed.
        assertEquals("吊顶已验收。", log.getAsJsonObject("rich_content").get("content").getAsString());
        assertEquals(rich.get("image_ids"), log.getAsJsonObject("rich_content").get("image_ids"));

        // A tap on a log opens its content list.
        cell.performClick();
        LogContentActivity content = open(LogContentActivity.class, started(detail, LogContentActivity.class));
        RecyclerView list = laidOut(content);
        // The adapter holds 13 items: a header row reading 日志内容, followed by 12 more.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        assertEquals("日志内容", ((TextView) list.getChildAt(0)).getText().toString());
    }

    // ---- job 3 ----

    @Test
    public void aVideoLogUploadsOnlyAnAcceptableMp4() throws Exception {
        // Four media entries, one per rule: a small mp4, a file one byte over the size limit, an
        // avi, and a path that is never created.
        File ok = new File(Environment.getExternalStorageDirectory(), "Movies/ok.mp4");
        ok.getParentFile().mkdirs();
        Files.write(ok.toPath(), "mp4 video".getBytes("UTF-8"));
        File big = new File(ok.getParentFile(), "big.mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // setLength makes a sparse file of 104857601 bytes without writing data, just over 100
            // * 1048576.
            sparse.setLength(100 * 1048576L + 1);
        }
        File avi = new File(ok.getParentFile(), "clip.avi");
        Files.write(avi.toPath(), new byte[16]);
        String[] paths = {ok.getPath(), big.getPath(), avi.getPath(), new File(ok.getParentFile(), "gone.mp4").getPath()};
        // Static so that the provider instance Robolectric creates reads the same paths.
        Videos.paths = paths;
        // Registers Videos under the media store authority, so the screen's video query returns
        // these four rows.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);

        CreateVideoLogActivity screen = open(CreateVideoLogActivity.class, new Intent().putExtra("ids", project.get("id").getAsString())
                .putExtra("progress", (Integer) (int) stage(4)).putExtra("title", "竣工视频"));
        RecyclerView grid = laidOut(screen);
        RecyclerView.Adapter videoCells = ((HeaderViewAdapter) grid.getAdapter()).getAdapter();
        // Finds each file's adapter position from its displayed name instead of assuming query
        // order. at[i] is the position of the i-th name in the list below.
        int[] at = new int[4];
        for (int position = 0; position < 4; position++) {
            String name = text(grid.findViewHolderForAdapterPosition(position).itemView, R.id.tv_main_title);
            at[Arrays.asList("ok.mp4", "big.mp4", "clip.avi", "gone.mp4").indexOf(name)] = position;
        }
        // Expected status text per file, in the same order: empty for ok.mp4, then too large, not
        // mp4, and file missing.
        String[] why = {"", "大于100M", "非mp4视频", "文件不存在"};
        for (int i = 0; i < 4; i++) {
            assertEquals(why[i], text(grid.findViewHolderForAdapterPosition(at[i]).itemView, R.id.statue_text));
        }

        // A cell recycled from the good video keeps neither its look nor its button.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(at[0]);
        // Binds the good file's holder to big.mp4 and taps select. The upload that follows leaves
        // the mask hidden, so the rejected file was not taken.
        videoCells.onBindViewHolder(holder, at[1]);
        holder.itemView.findViewById(R.id.select_btn).performClick();
        screen.findViewById(R.id.upload_btn).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.mask_view).getVisibility());
        videoCells.onBindViewHolder(holder, at[0]);
        // Rebinding to ok.mp4 must restore full alpha and clear the status text left over from
        // big.mp4.
        assertEquals(1f, holder.itemView.findViewById(R.id.iv).getAlpha(), 0);
        assertEquals("", text(holder.itemView, R.id.statue_text));

        // Selects the good video for the two uploads that follow.
        holder.itemView.findViewById(R.id.select_btn).performClick();
        // An upload answered with code 200 but no file ends in the error dialog.
        HttpServer noFile = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Listens on a free local port and answers every request with code 200 and an empty data
        // array.
        noFile.createContext("/", exchange -> {
            byte[] reply = "{\"code\":200,\"msg\":\"ok\",\"data\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        noFile.start();
        // Saves the real file API so it can be restored once the failure path is checked.
        String files = screen.getCLOUD_FILE_API();
        screen.setCLOUD_FILE_API("http://127.0.0.1:" + noFile.getAddress().getPort() + "/");
        screen.findViewById(R.id.upload_btn).performClick();
        confirm("上传出错！");
        noFile.stop(0);
        // After the error, the mask is hidden again so the user can retry.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.mask_view).getVisibility());
        screen.setCLOUD_FILE_API(files);

        screen.findViewById(R.id.upload_btn).performClick();
        // The mask shows while the real upload runs.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask_view).getVisibility());
        confirm("视频日志已经发布");
        assertClosed(screen);
        JsonObject log = backend.logs.get(backend.logs.size() - 1);
        assertEquals(3, log.get("type").getAsInt());
        assertEquals("竣工视频", log.get("name").getAsString());
        // content holds the uploaded file's id. The backend kept exactly the bytes written above,
        // and video_url is that id's URL.
        assertEquals("mp4 video", new String(backend.images.get(log.get("content").getAsString()), "UTF-8"));
        assertEquals(backend.imageUrl(log.get("content").getAsString()), log.get("video_url").getAsString());
    }

    /** The device's media store, holding these videos. */
    public static class Videos extends ContentProvider {
        /**
         * Set by the test before setupContentProvider.
         */
        static String[] paths;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns come from the caller's projection. Each row supplies exactly two values,
            // path then file name, so the query must ask for exactly two columns in that order or
            // addRow throws.
            MatrixCursor videos = new MatrixCursor(projection);
            for (String path : paths) {
                videos.addRow(new Object[]{path, new File(path).getName()});
            }
            return videos;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- jobs 4 and 5 ----

    @Test
    public void albumPhotosBecomeAPanoramaLogAfterARetry() throws Exception {
        // Saved albums are written to this JSON file with Gson, for the album screens to read.
        File albums = new File(Environment.getExternalStorageDirectory(), "paijiaDecorate/SaveAlbumList.json");
        albums.getParentFile().mkdirs();
        SaveAlbumList list = new SaveAlbumList();
        // Kept so the test can later overwrite a.jpg with non-image bytes.
        File broken = file("a.jpg");
        list.getData().add(new Album(0, "一楼", "", new ArrayList<>(Arrays.asList(new Photo("客厅", broken.getPath(), ""),
                new Photo("餐厅", file("b.jpg").getPath(), ""))), ""));
        list.getData().add(new Album(1, "二楼", "", new ArrayList<>(Arrays.asList(new Photo("主卧", file("c.jpg").getPath(), ""),
                new Photo("次卧", file("d.jpg").getPath(), ""))), ""));
        Files.write(albums.toPath(), new Gson().toJson(list).getBytes("UTF-8"));

        AddPhotosFromAlbumActivity photos = open(AddPhotosFromAlbumActivity.class, new Intent().putExtra("ids", project.get("id").getAsString())
                .putExtra("progress", (int) stage(0)).putExtra("title", "全屋全景").putExtra("industry_id", backend.industries.get(1).get("id").getAsInt())
                .putExtra("cate_id", 7).putExtra("is_public", true));
        // Save is hidden while nothing is picked, yet a direct click still gives the
        // empty-selection toast.
        assertEquals(View.GONE, photos.findViewById(R.id.save_btn).getVisibility());
        photos.findViewById(R.id.save_btn).performClick();
        assertEquals("还没有选择任何照片", ShadowToast.getTextOfLatestToast());

        // The whole first album and one photo of the second.
        photos.findViewById(R.id.selelse_from_album_btn).performClick();
        Intent pickAlbums = started(photos, AddFromAlbumsActivity.class);
        AddFromAlbumsActivity picker = open(AddFromAlbumsActivity.class, pickAlbums);
        RecyclerView grid = laidOut(picker);
        // Selecting the first album takes both of its photos, so the count reads 2.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_btn).performClick();
        assertEquals("已经选择 2 张", text(picker, R.id.selected_photos_tv));
        // Tapping the second album's image opens the fragment that lists its photos.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performClick();
        StandIn.idleFor(100);
        RecyclerView inside = picker.getSupportFragmentManager().findFragmentByTag("selectAlbumInsideFragment").getView().findViewById(R.id.recycle_view);
        // Lays out the fragment's list so its rows exist, for the same reason as laidOut.
        inside.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        inside.layout(0, 0, 720, 4000);
        // Row 1 inside the second album is 次卧, and selecting it brings the total to 3.
        inside.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_btn).performClick();
        assertEquals("已经选择 3 张", text(picker, R.id.selected_photos_tv));
        // Back leaves the fragment, and the second album's cell then shows 1 selected.
        picker.onBackPressed();
        StandIn.idleFor(100);
        assertEquals("1", text(laidOut(picker).findViewHolderForAdapterPosition(1).itemView, R.id.select_count_tv));
        picker.findViewById(R.id.confirm_select_btn).performClick();
        // Passes the picker's result code and Intent to the album screen as its activity result.
        shadowOf(photos).receiveResult(pickAlbums, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Rename the first, remove the second.
        RecyclerView picked = laidOut(photos);
        // Three photos are picked. The inner adapter sits inside the header wrapper.
        assertEquals(3, ((HeaderViewAdapter) picked.getAdapter()).getAdapter().getItemCount());
        // Tapping a title opens the rename panel, which renames 客厅 to 大客厅. Row 1, 餐厅, is then
        // deleted, leaving 大客厅 and 次卧.
        picked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv).performClick();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.mod_view).getVisibility());
        ((EditText) photos.findViewById(R.id.title_edittext)).setText("大客厅");
        photos.findViewById(R.id.confirm_title_btn).performClick();
        laidOut(photos).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.del_btn).performClick();
        StandIn.idleFor(100);
        assertEquals("大客厅", photos.getAlbumPhotos().get(0).getName());
        assertEquals("次卧", photos.getAlbumPhotos().get(1).getName());
        photos.findViewById(R.id.save_btn).performClick();
        // Save opens the upload screen, which counts the 2 remaining photos.
        Intent upload = started(photos, LocalLogActivity.class);
        LocalLogActivity local = open(LocalLogActivity.class, upload);
        assertEquals("共 2 张", text(local, R.id.statue_tv));

        // The stand-in refuses a photo that is no picture; the retry sends both again.
        Files.write(broken.toPath(), "no picture".getBytes("UTF-8"));
        // With a.jpg no longer an image, the first upload fails. The button turns into a retry
        // button and the mask hides.
        local.findViewById(R.id.upload_btn).performClick();
        confirm("上传出错！");
        assertEquals("重新上传", text(local, R.id.upload_btn));
        assertEquals(View.INVISIBLE, local.findViewById(R.id.mask_view).getVisibility());
        // Rewrites a.jpg as a real JPEG before the retry.
        file("a.jpg");
        local.findViewById(R.id.upload_btn).performClick();
        confirm("全景日志已经发布");
        assertClosed(local);
        // Result 9 from the upload screen closes the album screen too.
        shadowOf(photos).receiveResult(upload, RESULT_CLOSE, null);
        assertClosed(photos);

        // The new pano carries the title, cate_id 7 and the second industry. The new log has type
        // 1 and points to the pano.
        JsonObject pano = backend.panos.get(backend.panos.size() - 1);
        assertEquals("全屋全景", pano.get("name").getAsString());
        assertEquals(7, pano.get("cate_id").getAsInt());
        assertEquals(backend.industries.get(1).get("id"), pano.get("industry_id"));
        JsonObject log = backend.logs.get(backend.logs.size() - 1);
        assertEquals(1, log.get("type").getAsInt());
        assertEquals(pano.get("id"), log.get("pano_id"));
        // Scenes are counted only after the backend marks the pano as created; there is one scene
        // per uploaded photo.
        StandIn.idleUntil(() -> pano.get("iscreated").getAsBoolean());
        assertEquals(2, pano.getAsJsonArray("scenes").size());
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(project.get("id").getAsString());
        RecyclerView logs = detail.findViewById(R.id.recycler_view1);
        StandIn.idleUntil(() -> logs.findViewHolderForAdapterPosition(1) != null);
        assertEquals("全屋全景", text(logs.findViewHolderForAdapterPosition(1).itemView, R.id.name_tv));
        // A panorama log's edit button reads 添加 rather than an edit label.
        assertEquals("添加", text(logs.findViewHolderForAdapterPosition(1).itemView, R.id.edittv));
    }

    @Test
    public void photosAddedToAPanoramaBecomeScenesNamedAfterTheirPhotos() throws Exception {
        // Adds photos to the first existing pano with upload_type add. The album, with id -1, is
        // passed as Gson JSON.
        JsonObject pano = backend.panos.get(0);
        Album album = new Album(-1, "", "", new ArrayList<>(Arrays.asList(new Photo("书房[]", file("e.jpg").getPath(), ""),
                new Photo("客卫", file("f.jpg").getPath(), ""))), "");
        LocalLogActivity local = open(LocalLogActivity.class, new Intent().putExtra("upload_type", "add")
                .putExtra("add_pano_id", pano.get("id").getAsLong()).putExtra("jsonString", new Gson().toJson(album)));
        // Tasks take longer than the scene step's 2 s delay; a "[]" in a task's name is no empty list.
        backend.taskMillis = 3000;
        local.findViewById(R.id.upload_btn).performClick();
        // Waits until the screen reports panorama generation. At that point the pano has no scenes
        // yet.
        StandIn.idleUntil(() -> text(local, R.id.upload_state_tv).startsWith("生成全景中"));
        assertFalse(pano.has("scenes"));
        confirm("全景日志已经发布");
        assertClosed(local);
        assertEquals(2, pano.getAsJsonArray("scenes").size());
        // Each scene's name must equal the name of the material its material_id refers to, plus
        // .jpg.
        for (JsonElement scene : pano.getAsJsonArray("scenes")) {
            JsonObject material = backend.materials.stream()
                    .filter(m -> m.get("id").equals(scene.getAsJsonObject().get("material_id"))).findFirst().get();
            assertEquals(material.get("name").getAsString() + ".jpg", scene.getAsJsonObject().get("name").getAsString());
        }
    }
}
