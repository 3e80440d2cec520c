/*
 * Shown in a fresh task when the server answers that the account's decoration company no longer
 * exists. The company comes with the login, so the button drops the stored token and opens the
 * login screen to sign in again; back leaves the app.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

class ChooseCompanyActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_company_activity)

        val bar = findViewById<TitleBar>(R.id.title_bar)
        bar.setTitle("选择公司")
        bar.setTitleColor(Color.BLACK)
        bar.setLeftVisible(true)
        bar.setLeftText("返回")
        bar.setLeftTextColor(Color.parseColor("#0487FF"))
        bar.setLeftImageResource(R.drawable.back_icon_blue)
        bar.setLeftClickListener { finish() }

        // ConstraintSet.clone needs an id on every child.
        val root = findViewById<ConstraintLayout>(R.id.view)
        for (v in root.children) {
            if (v.id == View.NO_ID) v.id = View.generateViewId()
        }
        ConstraintSet().apply {
            clone(root)
            connect(bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        }.applyTo(root)

        findViewById<Button>(R.id.relogin_btn).setOnClickListener {
            TOKEN = null
            Tools.jumpToOtherAcitvity(true, this, Intent(this, LoginActivity::class.java))
        }
    }
}
