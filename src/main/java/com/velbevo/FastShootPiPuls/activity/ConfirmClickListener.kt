package com.velbevo.FastShootPiPuls.activity

import android.view.View

/**
 * Saves the typed album and moves on, the same as the next button, through the activity's goNext.
 */
class ConfirmClickListener(private val activity: SaveToAlbumActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.goNext()
    }
}
