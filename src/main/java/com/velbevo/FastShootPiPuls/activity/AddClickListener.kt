package com.velbevo.FastShootPiPuls.activity

import android.view.View

/**
 * Reports an "add" click with its index through the adapter's listener; does nothing when no
 * listener is set. Serves CreatNewProjectActivity.MyAdapter and ProjectDetilActivty.MyAdapter1.
 */
class AddClickListener(private val listener: () -> ((String, Int) -> Unit)?, private val index: Int) : View.OnClickListener {
    constructor(adapter: CreatNewProjectActivity.MyAdapter, index: Int) : this({ adapter.listener }, index)
    constructor(adapter: ProjectDetilActivty.MyAdapter1, position: Int) : this({ adapter.listener }, position)

    override fun onClick(view: View) {
        listener()?.let {
            it("add", index)
        }

    }
}
