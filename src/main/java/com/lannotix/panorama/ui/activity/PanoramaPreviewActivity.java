package com.lannotix.panorama.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.CameraConstants;
import com.lannotix.panorama.Function.CameraAction.PhotoCapture;
import com.lannotix.panorama.R;

/**
 * Opened once the camera is connected. The capture button has the camera take the photos of one
 * panorama (with its capture delay and beeps; the capture button goes away when the preview
 * stops), then CompositeActivity downloads and stitches them; when it reports success this screen
 * closes, otherwise the capture button comes back.
 */
public class PanoramaPreviewActivity extends AppCompatActivity {
    private static final int REQUEST_COMPOSITE = 1;
    private Handler mHandler = new Handler();
    private View captureBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_activity_preview);
        captureBtn = findViewById(R.id.panorama_btn_capture);
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                capture();
            }
        });
    }

    private void capture() {
        final PhotoCapture photoCapture = new PhotoCapture();
        photoCapture.addOnStopPreviewListener(new PhotoCapture.OnStopPreviewListener() {
            @Override
            public void onStop() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        captureBtn.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        // The camera answers over the network, so the capture runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                photoCapture.startCapture();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraConstants.PICTURE_AMOUNT = CameraConstants.TAKE_COUNT;
                        startActivityForResult(new Intent(PanoramaPreviewActivity.this, CompositeActivity.class), REQUEST_COMPOSITE);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMPOSITE && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_COMPOSITE) {
            captureBtn.setEnabled(true);
            captureBtn.setVisibility(View.VISIBLE);
        }
    }
}
