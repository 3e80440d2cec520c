/*
 * Inflates camera_scroller_layout into itself and, once init is called, drives the
 * IndicatorScroller found there. moveLeft and moveRight each take the two adjacent labels around
 * the current index and compute a scroll distance from their widths. They then start the
 * animation, recolor the labels, step the static index in IndicatorUtils and pass the new index to
 * the listener. init must run before either move method. The neighbouring child must exist:
 * moveLeft needs a current index above 0, and moveRight needs one below the last child.
 */
package com.lannotix.panorama.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lannotix.panorama.R;

public class IndicatorView extends LinearLayout {
    private Context mContext;
    private IndicatorScroller mIndicatorScroller;
    private OnSelectListener mListener;
    public interface OnSelectListener{
        void onSelect(int position);
    }

    public IndicatorView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        // attachToRoot is true, so the inflated views become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.camera_scroller_layout,this,true);
    }

    public void init(OnSelectListener listener){
        // Works only after the constructor's inflation, which is where camera_scroller lives.
        mIndicatorScroller = findViewById(R.id.camera_scroller);
        mListener = listener;
    }

    public void moveLeft(){
        int currentSelectedIndex = IndicatorUtils.getCurrentSelectedIndex();
            // The offset below is the distance between the two labels' centers. With widths 80 and
            // 100 it is round(90) = 90, and scrolling left by 90 moves the centered position from
            // the right label to the left one.
            mIndicatorScroller.leftIndex = currentSelectedIndex - 1;
            mIndicatorScroller.rightIndex = IndicatorUtils.getCurrentSelectedIndex();
            // Scroll by half the width of each of the two neighbouring items
            int offSet = Math.round((mIndicatorScroller.getChildAt(mIndicatorScroller.leftIndex).getWidth() + mIndicatorScroller.getChildAt(mIndicatorScroller.rightIndex).getWidth()) / 2.0f);
            mIndicatorScroller.mScroller.startScroll(mIndicatorScroller.getScrollX(), 0, -offSet, 0, mIndicatorScroller.duration);
            // The old selection (right) loses its highlight color and the new one (left) gains it.
            mIndicatorScroller.scrollToNext(mIndicatorScroller.rightIndex, mIndicatorScroller.leftIndex);
            // The index is read again after the scroll has started and stepped down by one, so the
            // listener below receives the new index.
            IndicatorUtils.setSelectedIndex(IndicatorUtils.getCurrentSelectedIndex() - 1);
        // Starts the draw cycle that drives computeScroll through the animation.
        mIndicatorScroller.invalidate();
        if(mListener != null){
            mListener.onSelect(IndicatorUtils.getCurrentSelectedIndex());
        }
    }

    public void moveRight() {
        int currentSelectedIndex = IndicatorUtils.getCurrentSelectedIndex();
            mIndicatorScroller.leftIndex = currentSelectedIndex;
            mIndicatorScroller.rightIndex = IndicatorUtils.getCurrentSelectedIndex() + 1;
            // Scroll by half the width of each of the two neighbouring items
            int offSet = Math.round((mIndicatorScroller.getChildAt(mIndicatorScroller.leftIndex).getWidth() + mIndicatorScroller.getChildAt(mIndicatorScroller.rightIndex).getWidth()) / 2.0f);
            // A positive dx moves the content left, bringing the right-hand label to the center.
            mIndicatorScroller.mScroller.startScroll(mIndicatorScroller.getScrollX(), 0, offSet, 0, mIndicatorScroller.duration);
            mIndicatorScroller.scrollToNext(mIndicatorScroller.leftIndex, mIndicatorScroller.rightIndex);
            IndicatorUtils.setSelectedIndex(IndicatorUtils.getCurrentSelectedIndex() + 1);
        mIndicatorScroller.invalidate();
        if(mListener != null){
            mListener.onSelect(IndicatorUtils.getCurrentSelectedIndex());
        }

    }


}
