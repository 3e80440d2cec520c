/*
 * Passes a view click to the adapter's listener as an "edit0" event for this row position; nothing
 * happens when the listener is null.
 */
package com.velbevo.FastShootPiPuls.activity

import android.view.View

class EditClickListener(private val adapter: ProjectDetilActivty.MyAdapter1, private val position:Int): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.invoke("edit0",position)
    }
}
