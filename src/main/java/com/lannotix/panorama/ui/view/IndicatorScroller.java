/*
 * Lays its child text labels out in one horizontal row with the selected label centered, and
 * animates horizontal scrolling between labels. The selected index comes from the static state in
 * IndicatorUtils, which IndicatorView also reads and updates. IndicatorView starts each animation
 * on mScroller and calls scrollToNext to recolor labels; computeScroll then applies each animation
 * step. Children are positioned only on the first onLayout call, so all later movement happens
 * through the scroll offset rather than by re-laying children out.
 */
package com.lannotix.panorama.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.lannotix.panorama.R;

public class IndicatorScroller extends ViewGroup {
    /**
     * Set on the first layout pass; later passes skip positioning entirely, so a size change does
     * not re-center the row.
     */
    boolean isOnLayoutCalled = false;
    /**
     * leftIndex and rightIndex are written by IndicatorView before each scroll and always hold two
     * adjacent child indices.
     */
    public int leftIndex;
    public int rightIndex;
    /**
     * Animation length in milliseconds, passed to Scroller.startScroll.
     */
    public int duration = 300;

    public Scroller mScroller;

    public IndicatorScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Only recolors labels and does not scroll; every child is cast to TextView, and getChildAt
     * yields null for an out-of-range index, which the null checks below skip.
     */
    public final void scrollToNext(int from,int to){
        //将上次选中的pointText 背景变为未选中
        TextView oldTextView = (TextView) getChildAt(from);
        if(oldTextView!=null)
            oldTextView.setTextColor(getResources().getColor(R.color.cameraIndexTextColor));
        //新选中的
        TextView textView = (TextView) getChildAt(to);
        if(textView!=null)
            textView.setTextColor(getResources().getColor(R.color.cameraIndexPointColor));
    }
    @Override
    public void computeScroll() {
        // Returns true while an animation is running; invalidate causes another draw, which calls
        // computeScroll again, so the scroll advances frame by frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            //再次设置新的偏移位置
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isOnLayoutCalled) {
            isOnLayoutCalled = true;
            int childCounts = getChildCount();
            int currentIndex = IndicatorUtils.getCurrentSelectedIndex();
            int leftShift = 0;
            for (int i = 0; i < childCounts; i++) {
                View view = getChildAt(i);
                // The tag stores the child's index so the click handler can recover it from the
                // view.
                view.setTag(i);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer) v.getTag();
                        System.out.println("click:"+index);
                    }
                });
                // leftShift sums the widths of the children before the selected one. For example,
                // with widths 80, 100 and 90, index 1 and a view width of 400, leftShift is 80.
                if (i < currentIndex) {
                    leftShift += view.getMeasuredWidth();
                }
            }

            // Lay the children out in a row so that the selected one is centered
            for (int i = 0; i < childCounts; i++) {
                View child = getChildAt(i);
                int childL = 0, childR = 0;
                if (i == 0) {
                    // With the example above, child 0 starts at (400-100)/2-80 = 70, so child 1
                    // spans 150..250 and its center falls on 200.
                    childL = (getWidth() - getChildAt(currentIndex).getMeasuredWidth()) / 2 - leftShift;
                    childR = child.getMeasuredWidth();
                } else {
                    // Relies on the previous child having been laid out earlier in this same loop.
                    childL = getChildAt(i - 1).getRight();
                    childR = child.getMeasuredWidth();
                }
                childR += childL;
                // Every child gets the full height of this view, in its own coordinates.
                child.layout(childL, 0, childR, b - t);
            }

            ((TextView) getChildAt(currentIndex)).setTextColor(getResources().getColor(R.color.cameraIndexPointColor));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that getMeasuredWidth is valid in onLayout; this view
        // takes the spec sizes as they are, whatever the mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMeasure_size = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasure_size = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasure_size, heightMeasure_size);
    }

}
