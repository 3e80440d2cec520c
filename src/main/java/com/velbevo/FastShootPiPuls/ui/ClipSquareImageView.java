/*
 * onDraw recomputes the frame from the view's current size on every draw and dims the four strips
 * around it. clip() renders the whole view into an offscreen bitmap with the clipping flag raised,
 * so only the picture is drawn, then cuts out the frame's rectangle. The view must be laid out
 * before clip(), since a zero width or height makes Bitmap.createBitmap throw.
 */
package com.velbevo.FastShootPiPuls.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * Shows a picture under a crop frame of a set aspect ratio, centred in the view, with the rest
 * dimmed; clip() returns the part of the picture inside the frame.
 */
public class ClipSquareImageView extends ImageView {
    private final Paint paint = new Paint();
    private final Rect frame = new Rect();
    private float borderWeightW = 1f;
    private float borderWeightH = 1f;
    /**
     * Set only while clip() draws, so the dimming and white border stay out of the cut picture.
     */
    private boolean clipping;

    public ClipSquareImageView(Context context) {
        this(context, null);
    }

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the whole view, so the frame always lies over picture pixels.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Sets the frame's width to height ratio, for example (2.5, 1).
     */
    public void setBorderWeight(float w, float h) {
        borderWeightW = w;
        borderWeightH = h;
        invalidate();
    }

    /**
     * A margin of a twentieth of the width on each side, then the largest frame of the set ratio
     * that fits. For example, a 1000x800 view with ratio 2.5:1 has margin 50, maxW 900 and maxH
     * 700. That gives h = 360, which fits, so the frame is 900x360 at left 50, top 220.
     */
    private void measureFrame() {
        int margin = getWidth() / 20;
        int maxW = getWidth() - 2 * margin, maxH = getHeight() - 2 * margin;
        int w = maxW, h = (int) (maxW * borderWeightH / borderWeightW);
        if (h > maxH) {
            h = maxH;
            w = (int) (maxH * borderWeightW / borderWeightH);
        }
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipping) {
            return;
        }
        measureFrame();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);
    }

    public Bitmap clip() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        clipping = true;
        draw(new Canvas(whole));
        clipping = false;
        // Computed again here, because onDraw returned early during the clip draw and the size may
        // have changed since the last visible draw.
        measureFrame();
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }
}
