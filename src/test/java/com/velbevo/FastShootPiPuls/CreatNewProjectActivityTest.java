/*
 * Drives the project form from start to finish against the BackendServer that LoggedInTest starts
 * and logs into. It creates a project from the home screen, edits one from its detail screen,
 * checks the form's validation, and tests the cover crop screen. Nothing launches activities here,
 * so each flow builds its activities itself and passes results between them by hand through
 * Robolectric's shadows. Pictures are temporary JPEG files that pick() lists to the photo picker
 * through a media-store provider. Afterwards the test reads backend fields such as projects,
 * images and cates to see what the form sent.
 */
package com.velbevo.FastShootPiPuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.velbevo.FastShootPiPuls.activity.CreatNewProjectActivity;
import com.velbevo.FastShootPiPuls.activity.HomeActivity;
import com.velbevo.FastShootPiPuls.activity.NewProjectCoverClipActivity;
import com.velbevo.FastShootPiPuls.activity.ProjectDetilActivty;
import com.velbevo.FastShootPiPuls.activity.photoselecter.PhotoClipActivity;
import com.velbevo.FastShootPiPuls.activity.photoselecter.XXSelectPhotoActivity;
import com.werb.pickphotoview.PickPhotoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatNewProjectActivityTest extends LoggedInTest {
    /**
     * A fresh folder for each test holds the JPEGs that jpeg() writes, and JUnit deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createsAProjectWithItsRegionCoverAndPictures() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen writes the region list into its cache, and the location dialog needs it.
        // The test waits until the file passes 200,000 bytes, the same threshold the region-list
        // download test in LoginActivityTest uses for a whole list.
        File regions = new File(home.getCache_path(), "RegionList.json");
        StandIn.idleUntil(() -> regions.length() > 200_000);
        home.findViewById(R.id.creat_log_btn).performClick();
        // The Intent the home button started is used to build the form, so it opens as it would
        // from home.
        CreatNewProjectActivity form = open(shadowOf(home).getNextStartedActivity());
        Spinner cates = form.findViewById(R.id.p_cate_spinner);
        // Position 0 of the spinner is an extra entry ahead of the categories. Selecting position
        // 2 therefore picks backend.cates.get(1), which the saved cate_id checks further down.
        assertEquals("全部", cates.getAdapter().getItem(0));
        assertEquals("工装", cates.getAdapter().getItem(2));
        cates.setSelection(2);
        type(form, R.id.project_name_edit, "新建的项目");
        type(form, R.id.built_area_edit, "120.5");
        type(form, R.id.room_edit, "4");
        type(form, R.id.balcony_room_edit, "2");
        type(form, R.id.p_manager_name_edit, "李工");
        type(form, R.id.p_manager_phone_edit, "13700000000");
        type(form, R.id.p_loacation_edit, "和平路8号");
        form.findViewById(R.id.location_button).performClick();
        // The location dialog is confirmed without changing it, which keeps the first entry at
        // each level, as the button text then shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleFor(100);
        assertEquals("省份01/城市01-01/区县01-01-01", ProjectDetilActivtyTest.text(form, R.id.location_button));
        // The form holds the district id 10101, while the project is saved with city_id 10100, as
        // checked below.
        assertEquals(10101, form.getDEFAULT_AERA_ID());
        ((SwitchButton) form.findViewById(R.id.is_open_switch)).setChecked(true);

        // The cover: picked, cropped to 2.5:1, shown and uploaded.
        form.findViewById(R.id.cover_imgv).performClick();
        // The cover click starts the photo selector. Its Intent is kept because the selector's
        // result must be delivered against that same request.
        Intent select = shadowOf(form).getNextStartedActivity();
        // The controller keeps the selector reachable across the pick and the clip steps that
        // follow.
        ActivityController<XXSelectPhotoActivity> selector = Robolectric.buildActivity(XXSelectPhotoActivity.class, select).setup();
        pick(selector.get(), jpeg(800, 600));
        Intent clipRequest = shadowOf(selector.get()).getNextStartedActivity();
        // The clip screen is built from the request the selector started and gets a second of idle
        // time before its crop button is pressed.
        PhotoClipActivity clip = Robolectric.buildActivity(PhotoClipActivity.class, clipRequest).setup().get();
        StandIn.idleFor(1000);
        ProjectDetilActivtyTest.withText(clip.getWindow().getDecorView(), "裁剪").performClick();
        // Results are passed back by hand, in order: first clip to selector, then selector to
        // form. The selector forwards the clip's CLIPED code, as the next line checks.
        shadowOf(selector.get()).receiveResult(clipRequest, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertEquals(PhotoClipActivity.RESULT.getCLIPED(), shadowOf(selector.get()).getResultCode());
        shadowOf(form).receiveResult(select, shadowOf(selector.get()).getResultCode(), shadowOf(selector.get()).getResultIntent());
        // Cropping the 800x600 source to 2.5:1 gives, for example, 800x320; assertRatio allows
        // 0.05 either way.
        assertRatio(2.5, shadowOf(clip).getResultIntent().getStringExtra("path"));
        // The cover uploads in the background. The form's file id is non-empty only after the
        // upload, and the backend's images map must then hold that id.
        StandIn.idleUntil(() -> !form.getCoverFileID().isEmpty());
        assertTrue(backend.images.containsKey(form.getCoverFileID()));
        assertTrue(((ImageView) form.findViewById(R.id.cover_imgv)).getDrawable() instanceof BitmapDrawable);

        // Three pictures, thumbnailed in their shape and uploaded; the first is removed.
        form.findViewById(R.id.add_describe_picture_btn).performClick();
        // Shapes differ on purpose: two are landscape at 4:3 and the last is portrait at 1:2.
        pick(form, jpeg(800, 600), jpeg(400, 300), jpeg(300, 600));
        StandIn.idleUntil(() -> form.getUploadDescribeDataList().size() == 3);
        // The progress bar has reached 100 once all three uploads are listed.
        assertEquals(100, ((ProgressBar) form.findViewById(R.id.progressBar)).getProgress());
        // The 300x600 picture is entered at 150x300: half on each side, keeping its 1:2 shape.
        assertEquals(Integer.valueOf(150), form.getUploadDescribeDataList().get(2).getWidth());
        assertEquals(Integer.valueOf(300), form.getUploadDescribeDataList().get(2).getHeight());
        String kept = form.getUploadDescribeDataList().get(2).getFile_id();
        RecyclerView pictures = form.findViewById(R.id.describe_pic_recycle_view);
        // Position 0 of this list is the add tile, so position 1 is the first picture. Its holder
        // exists only after layout, hence the wait.
        StandIn.idleUntil(() -> pictures.findViewHolderForAdapterPosition(1) != null);
        pictures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_btn).performClick();
        StandIn.idleFor(100);
        // Deleting the first picture leaves two paths, so the kept third picture becomes the
        // second image id checked below.
        assertEquals(2, form.getDescribePicturePaths().size());

        form.findViewById(R.id.creat_project_btn).performClick();
        confirm("创建成功！");
        assertTrue(form.isFinishing());
        // The most recently added backend project is the one this save created.
        JsonObject created = backend.projects.get(backend.projects.size() - 1);
        assertEquals("新建的项目", created.get("name").getAsString());
        assertEquals(form.getCoverFileID(), created.get("cover_image_id").getAsString());
        assertEquals(backend.cates.get(1).get("id").getAsInt(), created.get("cate_id").getAsInt());
        assertTrue(created.get("is_public").getAsBoolean());
        // The saved city_id is 10100, not the district id 10101 that the form holds.
        assertEquals(10100, created.get("city_id").getAsInt());
        JsonArray images = created.getAsJsonObject("rich_remark").getAsJsonArray("image_ids");
        assertEquals(2, images.size());
        assertEquals(kept, images.get(1).getAsString());

        // A new home screen lists the seeded project plus the new one, with the new one first.
        HomeActivity list = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.idleUntil(() -> list.getDatas().size() == 2);
        assertEquals("新建的项目", list.getDatas().get(0).getName());
        ProjectDetilActivty detail = Robolectric.buildActivity(ProjectDetilActivty.class,
                new Intent().putExtra("id", created.get("id").getAsString())).setup().get();
        StandIn.idleUntil(() -> "新建的项目".equals(ProjectDetilActivtyTest.text(detail, R.id.name_tv)));
        assertEquals("建筑面积 ： 120.5平", ProjectDetilActivtyTest.text(detail, R.id.floor_area_tv));
        // Only rooms (4) and balconies (2) were typed; the other room counts were left empty and
        // show as 0.
        assertEquals("项目房型： 4室0厅0卫0厨房2阳台", ProjectDetilActivtyTest.text(detail, R.id.rome_num_tv));
        assertEquals("项目地址： 省份01 城市01-01 区县01-01-01 和平路8号", ProjectDetilActivtyTest.text(detail, R.id.address_tv));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recycler_view0)).getAdapter().getItemCount());
    }

    @Test
    public void editsAProjectFromItsDetailAndKeepsItsPublicSwitch() throws Exception {
        // The seeded project is given cates.get(2), so the spinner should open at position 3, one
        // past the extra first entry.
        JsonObject project = backend.projects.get(0);
        String cover = project.get("cover_image_id").getAsString();
        project.add("cate_id", backend.cates.get(2).get("id"));
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(project.get("id").getAsString());
        // The edit button is found by its text in the detail screen's title bar.
        ProjectDetilActivtyTest.withText(detail.findViewById(R.id.titleBar), "编辑").performClick();
        CreatNewProjectActivity form = open(shadowOf(detail).getNextStartedActivity());
        // Idle time lets the form fill itself from the project before its fields are read.
        StandIn.idleFor(100);
        assertEquals(3, ((Spinner) form.findViewById(R.id.p_cate_spinner)).getSelectedItemPosition());
        assertEquals("阳光花园3栋1201", ProjectDetilActivtyTest.text(form, R.id.project_name_edit));
        assertEquals("13900000000", ProjectDetilActivtyTest.text(form, R.id.p_manager_phone_edit));
        assertEquals("省份01 / 城市01-01 / 区县01-01-01", ProjectDetilActivtyTest.text(form, R.id.location_button));
        assertTrue(((SwitchButton) form.findViewById(R.id.is_open_switch)).isChecked());
        // The picture list has two items: the add tile plus the project's single picture, which
        // matches the one image id still there after saving.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.describe_pic_recycle_view)).getAdapter().getItemCount());

        type(form, R.id.project_name_edit, "阳光花园3栋1202");
        type(form, R.id.room_edit, "4");
        form.findViewById(R.id.creat_project_btn).performClick();
        confirm("修改成功！");
        assertTrue(form.isFinishing());
        // project is the backend's own object, and the save changes it, so it is read again
        // directly without another request.
        assertEquals("阳光花园3栋1202", project.get("name").getAsString());
        assertTrue(project.get("is_public").getAsBoolean());
        // The cover was not touched, so its id must survive the save.
        assertEquals(cover, project.get("cover_image_id").getAsString());
        assertEquals(1, project.getAsJsonObject("rich_remark").getAsJsonArray("image_ids").size());
        ProjectDetilActivty again = Robolectric.buildActivity(ProjectDetilActivty.class,
                new Intent().putExtra("id", project.get("id").getAsString())).setup().get();
        StandIn.idleUntil(() -> "阳光花园3栋1202".equals(ProjectDetilActivtyTest.text(again, R.id.name_tv)));
        // Only the room count was typed; the halls, bathrooms, kitchens and balcony keep their
        // stored values.
        assertEquals("项目房型： 4室2厅1卫1厨房1阳台", ProjectDetilActivtyTest.text(again, R.id.rome_num_tv));
    }

    @Test
    public void theFormChecksNameCoverPhoneAndTwentyPicturesAndReopensSaveAfterAnError() throws Exception {
        // An empty Intent opens the form for a new project with nothing filled in.
        CreatNewProjectActivity form = open(new Intent());
        form.findViewById(R.id.creat_project_btn).performClick();
        // The name is checked first; only once a name is present does the cover check give its
        // toast.
        assertEquals("请填写项目名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.project_name_edit, "无封面");
        form.findViewById(R.id.creat_project_btn).performClick();
        assertEquals("请选择一张图片作为封面", ShadowToast.getTextOfLatestToast());
        // A save stopped by a check leaves the button enabled.
        assertTrue(form.findViewById(R.id.creat_project_btn).isEnabled());
        // Each setText runs the phone check as it is typed: "12" and "1-" get the error
        // background, while "13" gets the normal one.
        assertPhone(form, "12", R.drawable.error_edit_text_bg);
        assertPhone(form, "1-", R.drawable.error_edit_text_bg);
        assertPhone(form, "13", R.drawable.new_edit_bg);

        // Pictures that cannot be uploaded are taken off the list again, with a notice.
        String files = form.getCLOUD_FILE_API();
        // Nothing listens on local port 1, so every upload fails. The real address is restored
        // right after, so the later picks can upload.
        form.setCLOUD_FILE_API("http://127.0.0.1:1/");
        form.findViewById(R.id.add_describe_picture_btn).performClick();
        pick(form, jpeg(40, 30), jpeg(40, 30));
        // Failed pictures are removed again, so the wait ends when the path list is empty.
        StandIn.idleUntil(() -> form.getDescribePicturePaths().isEmpty());
        assertEquals("图片上传失败，请重新选择", ShadowToast.getTextOfLatestToast());
        form.setCLOUD_FILE_API(files);

        // The add tile opens the picker, which takes 20 of 21 pictures.
        RecyclerView pictures = form.findViewById(R.id.describe_pic_recycle_view);
        StandIn.idleUntil(() -> pictures.findViewHolderForAdapterPosition(0) != null);
        // With the list empty, position 0 holds only the add tile, and its image opens the picker.
        pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_view).performClick();
        StandIn.idleFor(50);
        File[] many = new File[21];
        for (int i = 0; i < many.length; i++) {
            many[i] = jpeg(40, 30);
        }
        pick(form, many);
        StandIn.idleUntil(() -> form.getUploadDescribeDataList().size() == 20);
        assertEquals(20, form.getDescribePicturePaths().size());
        // Scrolled to the end, every picture cell has its delete button, the add tile's old cell too.
        StandIn.idleFor(100);
        // A horizontal scroll of 5000 pixels is enough to reach the end of the row of 20 cells.
        pictures.scrollBy(5000, 0);
        StandIn.idleFor(100);
        // Only cells attached after the scroll are children, so these are the ones checked.
        for (int i = 0; i < pictures.getChildCount(); i++) {
            assertEquals(View.VISIBLE, pictures.getChildAt(i).findViewById(R.id.delete_btn).getVisibility());
        }

        // A save that cannot reach the server gives the button back.
        JsonObject project = backend.projects.get(0);
        ProjectDetilActivty detail = ProjectDetilActivtyTest.open(project.get("id").getAsString());
        ProjectDetilActivtyTest.withText(detail.findViewById(R.id.titleBar), "编辑").performClick();
        CreatNewProjectActivity edit = open(shadowOf(detail).getNextStartedActivity());
        // Only this form's app API is pointed at the closed port; the detail screen has already
        // loaded.
        edit.setCLOUD_APP_API("http://127.0.0.1:1/");
        edit.findViewById(R.id.creat_project_btn).performClick();
        // The button is disabled while the save is pending, and the error dialog's confirmation
        // gives it back.
        assertFalse(edit.findViewById(R.id.creat_project_btn).isEnabled());
        confirm("创建出错，服务器错误。");
        assertTrue(edit.findViewById(R.id.creat_project_btn).isEnabled());
    }

    @Test
    public void theRatioButtonsSetTheCropAndItComesBackAsAClip() throws Exception {
        File photo = jpeg(800, 600);
        // The clip screen takes the photo's path as an extra and is given idle time to load it
        // before any button is pressed.
        ActivityController<NewProjectCoverClipActivity> clip = Robolectric.buildActivity(NewProjectCoverClipActivity.class,
                new Intent().putExtra("photo_path", photo.getPath())).setup();
        StandIn.idleFor(1200);
        // The btn5 button selects 16:9, as the assertion checks; from 800x600 this gives, for
        // example, 800x450.
        clip.get().findViewById(R.id.btn5).performClick();
        clip.get().findViewById(R.id.doneBtn).performClick();
        assertEquals(PhotoClipActivity.RESULT.getCLIPED(), shadowOf(clip.get()).getResultCode());
        assertRatio(16 / 9.0, shadowOf(clip.get()).getResultIntent().getStringExtra("path"));
    }

    /**
     * The categories fill the spinner asynchronously, so every form is returned only after its
     * adapter exists.
     */
    private static CreatNewProjectActivity open(Intent intent) throws InterruptedException {
        CreatNewProjectActivity form = Robolectric.buildActivity(CreatNewProjectActivity.class, intent).setup().get();
        Spinner cates = form.findViewById(R.id.p_cate_spinner);
        StandIn.idleUntil(() -> cates.getAdapter() != null);
        return form;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The check compares the resource id the edit's background drawable was created from, not its
     * pixels.
     */
    private static void assertPhone(Activity form, String phone, int background) {
        EditText edit = form.findViewById(R.id.p_manager_phone_edit);
        edit.setText(phone);
        assertEquals(background, shadowOf(edit.getBackground()).getCreatedFromResId());
    }

    /**
     * A file that does not decode fails at assertNotNull. Otherwise width divided by height must
     * be within 0.05 of the ratio; for example, 800x320 gives 2.5.
     */
    private static void assertRatio(double ratio, String path) {
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        assertEquals(ratio, cropped.getWidth() / (double) cropped.getHeight(), 0.05);
    }

    /**
     * Waits for the dialog with this title and confirms it.
     */
    private static void confirm(String title) throws InterruptedException {
        // getLatestDialog is null until the first dialog appears, and an older dialog may still be
        // the latest, so the wait checks both before searching for the title.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProjectDetilActivtyTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(ProjectDetilActivtyTest.withText(dialog.getWindow().getDecorView(), title));
        // The dialog is an androidx AlertDialog here, and its positive button is what is pressed.
        StandIn.press((AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The device's pictures are these files; the picker the caller opened takes each in turn and
     * returns its choice to the caller.
     */
    private static void pick(Activity caller, File... photos) {
        // The picker's request is taken from the caller's started activities, so pick must follow
        // the click that opened the picker.
        Intent request = shadowOf(caller).getNextStartedActivity();
        ActivityController<PickPhotoActivity> controller = Robolectric.buildActivity(PickPhotoActivity.class, request);
        // The provider is registered before the picker is built so that its media-store query
        // returns these files.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures(photos));
        Activity picker = Robolectric.buildActivity(PickPhotoActivity.class, request).setup().get();
        // The picker's layout root is the first child of the content view. Its child 1 is the
        // photo grid, and its child 0 is clicked after the grid clicks to end the pick.
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) page.getChildAt(1);
        for (int i = 0; i < photos.length; i++) {
            // Each click passes position i and id i, taking the photos in the order given.
            grid.performItemClick(null, i, i);
        }
        page.getChildAt(0).performClick();
        // The picker's result is delivered against the caller's own request, just as the system
        // would do.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * The device's pictures, as the media store lists them.
     */
    private static final class Pictures extends ContentProvider {
        /**
         * These are the files listed as the device's pictures, in the order they appear in the
         * grid.
         */
        private final File[] photos;

        Pictures(File[] photos) {
            this.photos = photos;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor's addRow needs one value per column, so each single-value row fits a
            // one-column projection holding the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File photo : photos) {
                cursor.addRow(new Object[]{photo.getPath()});
            }
            return cursor;
        }

        /**
         * The remaining overrides only satisfy ContentProvider; the picker reads the pictures
         * through query alone.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises across the width and green down the height; for example, x=400 of 800
                // gives red 127.
                image.setRGB(x, y, new Color(x * 255 / width, y * 255 / height, 128).getRGB());
            }
        }
        // newFile makes an empty file, and the picture is written beside it under the same name
        // plus ".jpg". Both stay in the temporary folder until JUnit clears it.
        File file = folder.newFile();
        File named = new File(file.getPath() + ".jpg");
        ImageIO.write(image, "jpg", named);
        return named;
    }
}
