/*
 * Previews the stitched file with Glide. On save, it moves the file to a timestamped name in the
 * photo folder, asks the media scanner to index it and closes. A failed move leaves the file where
 * it was and keeps the screen open for another try.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;
import com.lannotix.panorama.utils.MediaRefresh;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the stitched panorama passed in extra "path". Saving moves it into the photo folder as
 * Pano_yyyyMMdd_HHmmss.jpg; leaving without saving keeps it only in the cache.
 */
public class SavePhotoActivity extends AppCompatActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_activity_save_photo);
        path = getIntent().getStringExtra("path");
        Glide.with(this).load(new File(path)).into((ImageView) findViewById(R.id.panorama_iv_photo));
        findViewById(R.id.panorama_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/720Cam/720photo/",
                "Pano_" + format.format(new Date()) + ".jpg");
        // renameTo moves the file in one step and reports failure by returning false rather than
        // throwing.
        if (new File(path).renameTo(file)) {
            // Scanning makes the new file show up in gallery apps; it runs after the move so that
            // it indexes the final path.
            MediaRefresh.scanFileAsync(this, file.getPath());
            MyToast.show(this, R.string.panorama_save_succeed);
            finish();
        } else {
            // The source file and the path field are unchanged here, so pressing save again
            // retries the same move under a fresh timestamp.
            MyToast.show(this, R.string.panorama_save_failed);
        }
    }
}
