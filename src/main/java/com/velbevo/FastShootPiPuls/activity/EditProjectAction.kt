/*
 * A title-bar text action that opens CreatNewProjectActivity for a result with type "edit",
 * passing the loaded project detail as JSON.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

class EditProjectAction(s: String?,private val activity: ProjectDetilActivty) : TitleBar.TextAction(s) {
    override fun performAction(view: View?) {
        val intent = Intent(activity, CreatNewProjectActivity().javaClass)
        intent.putExtra("type", "edit")
        // With no detail loaded yet, the intent carries only the type extra and no "data".
        if (activity.decorationProjectDetail != null) {
            val gson = Gson()
            intent.putExtra("data", gson.toJson(activity.decorationProjectDetail!!))
        }
        Tools.startActivityForResult(false, activity, intent)
    }
}
