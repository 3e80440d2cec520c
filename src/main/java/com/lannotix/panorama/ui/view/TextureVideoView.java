/*
 * A TextureView that, once given a video size through setFixedSize, measures itself to keep that
 * aspect ratio within the parent's constraints; until then it takes default sizes.
 * adjustAspectRatio separately installs a transform matrix that scales, centers, rotates and
 * mirrors the displayed frame. DEBUG gates only the branch logging in onMeasure.
 */
package com.lannotix.panorama.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.orhanobut.logger.Logger;

/**
 * Displays a video in a TextureView, sized to the video's aspect ratio
 */
public class TextureVideoView extends TextureView {
    private boolean DEBUG = false;
    // settable by the client
    private int mVideoWidth;
    private int mVideoHeight;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While the video size is 0, an UNSPECIFIED spec yields 0 and AT_MOST or EXACTLY yields
        // the spec size.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Both dimensions must be positive; this also keeps the divisions below away from zero.
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                if (mVideoWidth * height < width * mVideoHeight) {
                    // The ratios are compared by cross-multiplying, without division. For a
                    // 1080x1920 video in an exact 1000x1000 box, 1080*1000 < 1000*1920, so the
                    // width becomes 1000*1080/1920 = 562.
                    width = height * mVideoWidth / mVideoHeight;
                    if (DEBUG)
                        Logger.d("onMeasure11");
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    // For a 1920x1080 video in an exact 1000x1000 box, the height becomes
                    // 1000*1080/1920 = 562.
                    height = width * mVideoHeight / mVideoWidth;
                    if (DEBUG)
                        Logger.d("onMeasure12");
                } else {
                    if (DEBUG)
                        Logger.d("onMeasure13");
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                int heightTemp = width * mVideoHeight / mVideoWidth;
                // Under AT_MOST, a height taller than allowed leaves the spec height in place and
                // the ratio is not kept; under UNSPECIFIED, the computed height is always taken.
                if (heightSpecMode == MeasureSpec.AT_MOST && heightTemp > height) {
                    // couldn't match aspect ratio within the constraints
                    if (DEBUG)
                        Logger.d("onMeasure21");
                } else {
                    height = heightTemp;
                    if (DEBUG)
                        Logger.d("onMeasure22");
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                int widthTemp = height * mVideoWidth / mVideoHeight;
                // The same rule as for height, applied to width under an exact height.
                if (widthSpecMode == MeasureSpec.AT_MOST && widthTemp > width) {
                    // couldn't match aspect ratio within the constraints
                    if (DEBUG)
                        Logger.d("onMeasure31");
                } else {
                    width = widthTemp;
                    if (DEBUG)
                        Logger.d("onMeasure32");
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                int widthTemp = mVideoWidth;
                int heightTemp = mVideoHeight;
                // for compatibility, we adjust size based on aspect ratio
                if (heightSpecMode == MeasureSpec.AT_MOST && heightTemp > height) {
                    //too tall, decrease both width and height
                    widthTemp = height * mVideoWidth / mVideoHeight;
                    heightTemp = height;
                    if (DEBUG)
                        Logger.d("onMeasure41");
                } else {
                    if (DEBUG)
                        Logger.d("onMeasure42");
                }
                // This check sees the width already reduced by the height check. For a 1920x1080
                // video within AT_MOST 800x600, the height step gives 1066x600, then this step
                // gives 800x450.
                if (widthSpecMode == MeasureSpec.AT_MOST && widthTemp > width) {
                    // too wide, decrease both width and height
                    widthTemp = width;
                    heightTemp = width * mVideoHeight / mVideoWidth;
                    if (DEBUG)
                        Logger.d("onMeasure43");
                } else {
                    if (DEBUG)
                        Logger.d("onMeasure44");
                }
                width = widthTemp;
                height = heightTemp;
            }
        } else {
            // no size yet, just adopt the given spec sizes
            if (DEBUG)
                Logger.d("onMeasure51");
        }

        if (DEBUG)
            Logger.d("width:" + width + ",height:" + height);
        // The integer divisions above truncate, so the result can fall up to a pixel short of the
        // exact ratio.
        setMeasuredDimension(width, height);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return TextureVideoView.class.getName();
    }

    /**
     * A zero video size sends onMeasure down the spec-only branch until setFixedSize supplies real
     * dimensions.
     */
    private void init() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void setFixedSize(int vw, int vh) {
        Logger.d("vw:" + vw + ",vh:" + vh);
        // The new size is stored only when both dimensions differ from the stored ones; if either
        // matches, nothing changes and no layout is requested.
        if (mVideoWidth != vw && mVideoHeight != vh) {
            mVideoWidth = vw;
            mVideoHeight = vh;
            requestLayout();
        }
    }

    /**
     * Call this after layout, because the scale factors divide by the current view size.
     */
    public void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth;
        newWidth = viewWidth;

        int newHeight;
        newHeight = (int) (newWidth * aspectRatio);
        int xoff = (viewWidth - videoWidth) / 2;
        int yoff = (viewHeight - videoHeight) / 2;
        Matrix txform = new Matrix();
        getTransform(txform);
        // setScale scales the content by video size over view size. For a 1000x500 view and an
        // 800x400 video, the scale is 0.8, and the offsets of 100 and 50 center the scaled frame.
        txform.setScale(videoWidth * 1.0f / viewWidth, videoHeight * 1.0f / viewHeight);
        txform.postTranslate(xoff, yoff);
        // post operations apply after the earlier ones, so the scaled, centered frame is rotated
        // 90 degrees about the view's center before the flip on the next line.
        txform.postRotate(90, viewWidth / 2, viewHeight / 2);
        txform.postScale(-1, 1, viewWidth / 2, viewHeight / 2);//镜像
        setTransform(txform);
    }

}
