package com.velbevo.FastShootPiPuls.activity

import android.view.View

/**
 * Sends the action key "add" with the row position; a null listener makes the click do nothing.
 */
class AddClickListener(private val adapter: ProjectDetilActivty.MyAdapter1, private val position:Int): View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.invoke("add",position)
    }
}
