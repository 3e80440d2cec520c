/*
 * Passes a view click to the adapter's listener as a "del" event for this row position; nothing
 * happens when the listener is null.
 */
package com.velbevo.FastShootPiPuls.activity

import android.view.View

class DeleteClickListener(private val adapter: ProjectDetilActivty.MyAdapter1, private val position:Int): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.invoke("del",position)
    }
}
