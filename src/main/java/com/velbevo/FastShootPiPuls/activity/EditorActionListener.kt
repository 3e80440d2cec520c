package com.velbevo.FastShootPiPuls.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * The keyboard's done or next key on the album name field runs the activity's goNext; other
 * actions are left to the field.
 */
class EditorActionListener(private val activity: SaveToAlbumActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            activity.goNext()
            return true
        }
        return false
    }
}
