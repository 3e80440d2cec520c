/*
 * Reports a "del" click with its position through the adapter's listener, and does nothing when no
 * listener is set.
 */
package com.velbevo.FastShootPiPuls.activity

import android.view.View

class DelClickListener(private val adapter: CreatNewProjectActivity.MyAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter?.listener?.let {
            it("del", position)
        }

    }
}
