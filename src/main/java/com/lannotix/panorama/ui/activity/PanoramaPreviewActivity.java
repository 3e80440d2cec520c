package com.lannotix.panorama.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.CameraConstants;
import com.lannotix.panorama.Function.CameraAction.PhotoCapture;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.view.IndicatorUtils;
import com.lannotix.panorama.ui.view.IndicatorView;

/**
 * Opened once the camera is connected. The capture button has the camera take the photos of one
 * panorama (with its capture delay and beeps; the capture button goes away when the preview
 * stops), then CompositeActivity downloads and stitches them; when it reports success this screen
 * closes, otherwise the capture button comes back. Before the capture, a horizontal swipe over the
 * screen moves the mode indicator, whose index CompositeActivity reads, one step.
 */
public class PanoramaPreviewActivity extends AppCompatActivity {
    private static final int REQUEST_COMPOSITE = 1;
    private Handler mHandler = new Handler();
    private View captureBtn;
    private IndicatorView mIndicatorView;
    private GestureDetector mGestureDetector;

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
        mIndicatorView = findViewById(R.id.panorama_indicator);
        mIndicatorView.init(null);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // IndicatorView does not check its bounds, so a swipe at either end does nothing.
                int index = IndicatorUtils.getCurrentSelectedIndex();
                if (dx > 0 && index > IndicatorUtils.MIN_INDEX) {
                    mIndicatorView.moveLeft();
                } else if (dx < 0 && index < IndicatorUtils.MAX_INDEX) {
                    mIndicatorView.moveRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
