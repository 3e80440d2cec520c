package com.velbevo.FastShootPiPuls.activity

import android.view.View

/**
 * Reports an "add" click with its index through the adapter's listener; does nothing when no
 * listener is set.
 */
class AddClickListener(private val adapter: CreatNewProjectActivity.MyAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.let {
            it("add", index)
        }

    }
}
