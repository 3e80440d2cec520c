/*
 * Shows a dialog 311dp wide whose height is 550dp unless setDialogHeight set another value first.
 * show() sizes and centers the window over a transparent background before displaying it. onStart
 * then hides the status and navigation bars with sticky immersive flags.
 */
package com.velbevo.FastShootPiPuls.ui

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.velbevo.FastShootPiPuls.R

class MyDialog(context: Context) : Dialog(context) {

    /**
     * Height in dp; 0 selects the 550dp default in show().
     */
    private var height = 0f
    var mContext: Context

    init {
        mContext = context
    }

    override fun onStart() {
        super.onStart()
        window!!.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window!!.decorView
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = option


    }

    override fun show() {

        window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val params = window!!.attributes
        // Read on each call to show(), so setDialogHeight only takes effect when called before
        // show().
        if (height == 0f) {
            params.height = dp2px(550f)
        } else {
            params.height = dp2px(height)
        }
        params.width = dp2px(311f)

        window!!.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.background_transparent))
        window!!.setGravity(Gravity.CENTER)
        super.show()
    }

    /**
     * The argument is a height in dp. Passing 0 restores the default. Returns this for chaining.
     */
    fun setDialogHeight( height : Float) : MyDialog {
        this.height = height
        return this
    }

    fun dp2px(dpValue: Float): Int {
        // Uses the system density, whereas px2dip uses the density from mContext's resources.
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    fun px2dip(pxValue: Float): Int {
        val scale = mContext.resources.displayMetrics.density
        // Rounds to the nearest value: at density 3, 91px gives 30.33 + 0.5, which truncates to
        // 30.
        return (pxValue / scale + 0.5f).toInt()
    }


}
