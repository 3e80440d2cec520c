/*
 * The constructor builds every child in code: the left group (icon and text), the title, the
 * action row and the divider. The setters then change those views directly. Text colours are read
 * back from the views. The image resource, action text colour and divider colour are kept in
 * fields, because the views do not report them. addAction appends views to the action row and
 * wires each tap back to its Action. setActionTextColor repaints the text actions already there.
 */
package com.velbevo.FastShootPiPuls.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shehuan.niv.NiceImageView;

/*
 * The screens' title bar: a back button (icon and text) on the left, a centred title, the actions
 * on the right and a divider along the bottom. Each property has a getter beside its setter so that
 * the Kotlin screens may use either form.
 */
public class TitleBar extends RelativeLayout {

    public interface Action {
        void performAction(View view);
    }

    /**
     * Shown as a TextView; its text is read by addAction.
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }
    }

    /**
     * Shown as a 32dp square image; its bitmap is read by addAction.
     */
    public static abstract class UIImageAction implements Action {
        private final Bitmap bitmap;

        public UIImageAction(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private final LinearLayout left;
    private final ImageView leftImage;
    private final TextView leftTextView;
    private final TextView titleView;
    private final LinearLayout actions;
    private final View divider;
    /**
     * ImageView gives no getter for the resource it shows, so the id is kept here for
     * getLeftImageResource.
     */
    private int leftImageResource;
    /**
     * Used for each text action created later, and pushed to existing ones by setActionTextColor.
     */
    private int actionTextColor = Color.BLACK;
    private int dividerColor = Color.LTGRAY;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * attrs are only passed to the superclass; no attribute of the bar itself is read from XML.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(8);
        left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        leftImage = new ImageView(context);
        left.addView(leftImage, new LinearLayout.LayoutParams(dp(20), dp(20)));
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        left.addView(leftTextView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not between the left group and the actions, so the title stays
        // in the middle whatever their widths.
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);

        actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        actions.setPadding(pad, 0, pad, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(actions, lp);

        divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        // The divider's height is 1 pixel, not 1dp.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, lp);
        setMinimumHeight(dp(44));
        // The back group starts hidden (GONE, so it takes no space); screens call
        // setLeftVisible(true) to show it.
        setLeftVisible(false);
    }

    /**
     * Converts dp to pixels and truncates. For example, 8dp at a density of 2.75 gives 22 pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public int getTitleColor() {
        return titleView.getCurrentTextColor();
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public int getActionTextColor() {
        return actionTextColor;
    }

    /**
     * Applies to the text actions already added and to those added later.
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        // Only children that are TextViews are recoloured; image actions keep their look.
        for (int i = 0; i < actions.getChildCount(); i++) {
            View v = actions.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            }
        }
    }

    public boolean getLeftVisible() {
        // False for both INVISIBLE and GONE.
        return left.getVisibility() == VISIBLE;
    }

    public void setLeftVisible(boolean visible) {
        left.setVisibility(visible ? VISIBLE : GONE);
    }

    public CharSequence getLeftText() {
        return leftTextView.getText();
    }

    public void setLeftText(CharSequence text) {
        leftTextView.setText(text);
    }

    public int getLeftTextColor() {
        return leftTextView.getCurrentTextColor();
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public int getLeftImageResource() {
        return leftImageResource;
    }

    public void setLeftImageResource(int resId) {
        leftImageResource = resId;
        leftImage.setImageResource(resId);
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        divider.setBackgroundColor(color);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // Set on the whole group, so a tap on the icon or the text both reach the listener.
        left.setOnClickListener(listener);
    }

    /**
     * Adds the action at the right end and returns its view: a TextView for a TextAction, a
     * NiceImageView for a UIImageAction. A tap calls performAction with that view.
     */
    public View addAction(final Action action) {
        final View view;
        // Any Action that is not a UIImageAction reaches the TextAction cast, so an Action of
        // another kind throws ClassCastException.
        if (action instanceof UIImageAction) {
            NiceImageView image = new NiceImageView(getContext());
            image.setImageBitmap(((UIImageAction) action).bitmap);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            actions.addView(image, new LinearLayout.LayoutParams(dp(32), dp(32)));
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(((TextAction) action).text);
            text.setTextColor(actionTextColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The 8dp left padding spaces neighbouring text actions apart.
            text.setPadding(dp(8), 0, 0, 0);
            actions.addView(text);
            view = text;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        return view;
    }

    public void removeAllActions() {
        // Only the action views go; actionTextColor stays set for actions added later.
        actions.removeAllViews();
    }
}
