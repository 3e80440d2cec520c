package com.velbevo.FastShootPiPuls.activity

import android.view.View

/**
 * Sends the key "open" with the album's index through the adapter's listener; does nothing when no
 * listener is set.
 */
class AlbumCoverClickListener(private val adapter: SaveToAlbumActivity.MyAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.listener?.invoke("open", index)
    }
}
