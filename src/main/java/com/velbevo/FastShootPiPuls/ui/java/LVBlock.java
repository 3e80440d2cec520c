/*
 * Draws a filled square, turned about the view's centre, over a flat shadow bar. startAnim drives
 * the angle from 0 to 360 degrees once a second without end, redrawing at every step, and stopAnim
 * cancels that and shows the square upright.
 */
package com.velbevo.FastShootPiPuls.ui.java;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Loading indicator: a block that turns about its centre over a shadow block while the animation
 * runs.
 */
public class LVBlock extends View {
    private final Paint viewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public LVBlock(Context context) {
        this(context, null);
    }

    public LVBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPaint.setColor(Color.rgb(4, 135, 255));
        shadowPaint.setColor(Color.LTGRAY);
    }

    public void setViewColor(int color) {
        viewPaint.setColor(color);
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void startAnim() {
        // Cancels any running animator first, so a second call never leaves two animators writing
        // angle.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Reset so a stopped block is drawn upright, not frozen at its last angle.
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // half is a quarter of the smaller side: a 200 by 100 view gives cx 100, cy 50 and half
        // 25, so a 50 by 50 square, with the shadow spanning y 80 to 87.5.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, half = Math.min(cx, cy) / 2f;
        canvas.drawRect(cx - half, cy + half * 1.2f, cx + half, cy + half * 1.5f, shadowPaint);
        // Restored right after the square so the rotation does not carry over to other drawing on
        // this canvas.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, viewPaint);
        canvas.restore();
    }
}
