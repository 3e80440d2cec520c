/*
 * Stand-in for PickPhotoView's picker screen: a grid of the device's images from MediaStore; a
 * tap selects or clears one (up to pickPhotoSize), and the button returns the selected paths.
 */
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Lists the paths of MediaStore images, newest first, and shows each one decoded at one eighth
 * scale. A tap clears a selected path, or adds it only while fewer than pickPhotoSize are chosen.
 * The button returns the selected paths in the intent_img_list_select extra with RESULT_OK, even
 * when none are chosen.
 */
public class PickPhotoActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra("pickPhotoSize", 1);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        final Button done = new Button(this);
        done.setText("确定(0)");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, selected));
            finish();
        });
        final GridView grid = new GridView(this);
        grid.setNumColumns(getIntent().getIntExtra("spanCount", 3));
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(PickPhotoActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                image.setPadding(6, 6, 6, 6);
                image.setBackgroundColor(selected.contains(paths.get(position)) ? Color.rgb(4, 135, 255) : Color.TRANSPARENT);
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (!selected.remove(path) && selected.size() < max) {
                selected.add(path);
            }
            done.setText("确定(" + selected.size() + ")");
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(done);
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
    }
}
