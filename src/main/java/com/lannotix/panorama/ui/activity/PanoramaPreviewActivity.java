package com.lannotix.panorama.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.MyToast;

/**
 * Opened once the camera is connected. The capture button makes the camera take its pictures,
 * then CompositeActivity downloads and stitches them; when it reports success this screen closes.
 */
public class PanoramaPreviewActivity extends AppCompatActivity {
    private static final int REQUEST_COMPOSITE = 1;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_activity_preview);
        findViewById(R.id.panorama_btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                capture(view);
            }
        });
    }

    private void capture(final View captureBtn) {
        // The camera answers over the network, so the command is sent off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean captured = CameraManager.getInstance().getCurCamera().getCameraAction().triggerCapturePhoto();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        captureBtn.setEnabled(true);
                        if (captured) {
                            startActivityForResult(new Intent(PanoramaPreviewActivity.this, CompositeActivity.class), REQUEST_COMPOSITE);
                        } else {
                            MyToast.show(PanoramaPreviewActivity.this, R.string.panorama_capture_failed);
                        }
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
        }
    }
}
