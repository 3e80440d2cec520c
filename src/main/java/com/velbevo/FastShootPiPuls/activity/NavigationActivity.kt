/*
 * Base for pushed screens: closing slides out to the right, a touch down may hide the keyboard,
 * and subclasses get the status bar height and animated fragment removal.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.velbevo.FastShootPiPuls.R

@SuppressLint("Registered")
open class NavigationActivity: BaseActivity() {
    override fun finish() {
        super.finish()
        // This is called after super.finish so the animation applies to this closing transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right)
    }

    /**
     * All events still reach super; an ACTION_DOWN with a focused view first runs the keyboard
     * check.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val view = currentFocus
                if (view != null) {
                    if (isShouldHideKeyboard(view, ev)) {
                        hideKeyboard(view.windowToken)
                    }
                } else {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    open fun getNativeBarHeight(): Int {
        val statusHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusHeight = 0
        // getIdentifier returns 0 when the resource is missing, so the height falls back to 0.
        if (statusHeightId > 0) {
            statusHeight = resources.getDimensionPixelSize(statusHeightId)
        }
        return statusHeight
    }

    open fun hideCard(fragment: Fragment) {
        val transaction =
            supportFragmentManager.beginTransaction()
        // An enter animation of 0 means none, so only the removed fragment animates.
        transaction.setCustomAnimations(0, R.anim.out_to_right)
        transaction.remove(fragment)
        transaction.commit()
    }

}
