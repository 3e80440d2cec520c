/*
 * Draws a round check box that flips on each tap: unchecked it is a grey ring, checked a blue disc
 * with a white tick. The click handler and outside callers both go through setChecked, which
 * redraws and notifies the listener only when the value really changes.
 */
package com.velbevo.FastShootPiPuls.ui.java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/*
 * A round check box: a tap toggles it, a filled circle with a tick shows the checked state, and
 * the listener hears every change.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnClickListener call on this view replaces this listener, and the taps then
        // stop toggling the box.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing: no redraw and no listener call.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // Called after the field is set, so isChecked() inside the listener already returns the
        // new value.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 2-pixel inset keeps the 3-pixel stroke, centred on the circle, inside the view: a 40
        // by 40 view gives r 18 and a tick from (11, 20) through (17.75, 26) to (29, 14).
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 2;
        paint.setStrokeWidth(3);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(4, 135, 255) : Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        if (checked) {
            tick.reset();
            tick.moveTo(cx - r / 2, cy);
            tick.lineTo(cx - r / 8, cy + r / 3);
            tick.lineTo(cx + r / 2, cy - r / 3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
