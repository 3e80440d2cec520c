/*
 * Shows one sub-account passed in through the Intent and lets the user rename it, reset its
 * password, or enable and disable it. onCreate reads the extras into the activity's fields and
 * wires three controls to handlers. Each handler sends a PUT to CLOUD_API with the account id and
 * TOKEN in the URL, and its one reply handler logs the raw reply and parses it with
 * SimpleData.Deserializer. A reply counts as success only when it parses and its code is exactly
 * 200; the handler then shows a toast on the UI thread.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.view.children
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.kyleduo.switchbutton.SwitchButton
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SimpleData
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.ui.UI
import org.json.JSONObject

class ManagerSubAccountActivity : NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manager_sub_account_detail_activty)
        this.initUI()
        // A missing "id" extra gives 0, not null, so userID holds a number once onCreate has run.
        enable = this.intent.getBooleanExtra("enable", false)
        userID = this.intent.getLongExtra("id", 0)
        userName = this.intent.getStringExtra("name") ?: ""
        val switchBtn =
            this.findViewById<SwitchButton>(R.id.enadble_disable_sub_account_switch)
        // The switch is set before its listener is attached further down, so showing the starting
        // state never triggers a request.
        switchBtn.isChecked = enable
        val stateTV = this.findViewById<TextView>(R.id.sub_stutae_tv)
        stateTV.text = if (enable) "当前账户已经启用" else "当前账户已经禁用"
        val nameEditText = this.findViewById<EditText>(R.id.sub_user_name_edit_text)
        nameEditText.setText(userName, TextView.BufferType.EDITABLE)
        this.findViewById<Button>(R.id.confirm_sub_account_name_btn).setOnClickListener(confirmBtnhandle)
        findViewById<Button>(R.id.reset_sub_account_pw_btn).setOnClickListener(resetBtnhandle)
        switchBtn.setOnCheckedChangeListener { _, isChecked ->
            setUserEnable(isChecked)
        }

    }

    /**
     * Holds the enabled state as received from the Intent. The handlers do not write it back after
     * a toggle.
     */
    private var enable = false
    /**
     * The reset and rename handlers check this for null and refuse to send a request when it is
     * null.
     */
    internal var userID: Long? = null

    private var userName: String = ""

    /**
     * Sends the new enabled state for userID and updates the status label only when the server
     * accepts the change.
     */
    private fun setUserEnable(value: Boolean) {
        val switchBtn =
            this.findViewById<SwitchButton>(R.id.enadble_disable_sub_account_switch)
        // Blocks further toggles while the request is in flight. The result callback turns the
        // switch back on whatever the outcome.
        switchBtn.isEnabled = false
        TOKEN.let {
            // The Boolean becomes the literal text true or false in the isenabled query parameter.
            Fuel.put("${CLOUD_API}api/company/app/appusers/${userID}/setenable?isenabled=$value&token=$TOKEN")
                .responseObject(SimpleData.Deserializer()) { _, response, result ->
                    println("[response bytes] ${String(response.data)}")
                    val switchBtnRe =
                        this.findViewById<SwitchButton>(R.id.enadble_disable_sub_account_switch)
                    switchBtnRe.isEnabled = true
                    val (data, error) = result
                    // If the request or the parsing fails, no toast is shown and the switch keeps
                    // the position the user gave it.
                    if (data != null && error == null) {
                        // A null code counts as failure, the same as any code other than 200. The
                        // switch is not moved back to its previous position.
                        if (data.code == null || data.code != 200) {
                            // Toasts and view changes are posted to the main thread because the
                            // result may arrive off it.
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    if (value) "启用此账户失败" else "禁用此账户失败",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    if (value) "已经启用此账户" else "已经禁用此账户",
                                    Toast.LENGTH_LONG
                                ).show()
                                // The label changes only after a confirmed 200 reply, so it
                                // follows the server rather than the switch.
                                val stateTV = this.findViewById<TextView>(R.id.sub_stutae_tv)
                                stateTV.text = if (value) "当前账户已经启用" else "当前账户已经禁用"
                            }
                        }
                    }

                }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On 4.4 only, the status bar is made translucent so the layout draws beneath it.
        if (hasKitKat() && !hasLollipop()) {//4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = window
            // From Lollipop on, the translucent flags are cleared and the status bar is painted
            // transparent instead.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // On API 23 and later this replaces the visibility flags set above. LAYOUT_STABLE drops
        // out and LIGHT_STATUS_BAR is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 状态栏文字图标为深色
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The left button is styled as a back link, and tapping it closes this screen.
        val titleBar = findViewById<TitleBar>(R.id.titleBar).apply {
            setBackgroundColor(Color.parseColor("#0064b4ff"))
            setTitleColor(Color.BLACK)
            setActionTextColor(Color.parseColor("#007aff"))
            setLeftVisible(true)
            setLeftText("返回")
            setLeftTextColor(UI.mianLinkColor)
            setLeftImageResource(R.drawable.back_icon_blue)
            setTitle("子账号操作")
            // 顶部导航 Bar
            setDividerColor(Color.TRANSPARENT)
            setLeftClickListener(View.OnClickListener {
                finish()
            })
        }
        val cs = ConstraintSet()
        val view = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone maps views by id, so every child needs an id before cloning.
        // Otherwise its constraints cannot be recorded.
        view.children.forEach {
            if (it.id == View.NO_ID) {
                it.id = View.generateViewId()
            }
        }
        cs.clone(findViewById<ConstraintLayout>(R.id.view))
        // Pins the title bar's top to the parent's top with a margin of nativeBarHeight. This
        // pushes it below the area the layout now draws under.
        cs.connect(titleBar.id, TOP, PARENT_ID, TOP, getNativeBarHeight())
        cs.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    /**
     * Asks the server to reset the password of account userID. The same toast is shown for a 200
     * reply or for any other code.
     */
    private val resetBtnhandle = View.OnClickListener {
        if (userID == null) {
            Toast.makeText(this, "信息错误请返回上一层", Toast.LENGTH_LONG).show()
            return@OnClickListener
        }
        TOKEN.let {
            Fuel.put(CLOUD_API + "api/company/app/appusers/${userID.toString()}/resetpassword?token=$TOKEN")
                .responseObject(SimpleData.Deserializer()) { _, response, result ->
                    println("[response bytes] ${String(response.data)}")
                    val (data, error) = result
                    if (data != null && error == null) {
                        if (data.code == null || data.code != 200) {
                            runOnUiThread {
                                Toast.makeText(this, "重置失败，请稍后重试", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            runOnUiThread {
                                Toast.makeText(this, "重置子账户密码成功", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Checks the inputs in order: an empty nickname is rejected first, then a null userID. Neither
     * case sends a request.
     */
    private val confirmBtnhandle = View.OnClickListener {
        val nameEditText = this.findViewById<EditText>(R.id.sub_user_name_edit_text)
        if (nameEditText.text.toString().isEmpty()) {
            Toast.makeText(this, "信息不完整", Toast.LENGTH_LONG).show()
            return@OnClickListener
        }
        if (userID == null) {
            Toast.makeText(this, "信息错误请返回上一层", Toast.LENGTH_LONG).show()
            return@OnClickListener
        }
        TOKEN.let {
            val nameEditText = this.findViewById<EditText>(R.id.sub_user_name_edit_text)
            // 昵称按 JSON 字符串转义
            val json = """{"nickname": ${JSONObject.quote(nameEditText.text.toString())} }"""
            // The nickname goes in a JSON request body. The account id and token travel in the
            // URL, as in the other two requests.
            Fuel.put(CLOUD_API + "api/company/app/appusers/${userID.toString()}?token=$TOKEN")
                .jsonBody(json)
                .responseObject(SimpleData.Deserializer()) { _, response, result ->
                    println("[response bytes] ${String(response.data)}")
                    val (data, error) = result
                    if (data != null && error == null) {
                        if (data.code == null || data.code != 200) {
                            runOnUiThread {
                                Toast.makeText(this, "修改失败，请稍后重试", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            runOnUiThread {
                                Toast.makeText(this, "修改昵称成功", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
        }
    }

}
