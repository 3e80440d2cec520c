/*
 * Lets the user pick one of three capture sources and forwards the shoot type and album id it was
 * started with to the chosen camera activity. onCreate reads the two extras into shootType and
 * albumID, then wires each button to build an Intent that carries them on. initUI makes the status
 * bar transparent and pushes the title bar down so the content sits below the system bar. When a
 * child activity returns RESULT_CLOSE, this screen passes the same result back and closes, so a
 * close request unwinds the whole chain of screens.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.bralelor.camera.library.cameramanager.HZCameraEnv
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

class AddScenceWaySelectActivity : NavigationActivity() {

    /**
     * Default shoot type, replaced only when the caller passes a non-empty shootType extra.
     */
    var shootType = "创建"
    /**
     * Null means no album; only extras of 0 or more are stored, so an extra of -1 leaves it null.
     */
    var albumID: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_select_camera_activity)
        initUI()
        var type = intent.getStringExtra("shootType")
        if (type == null)
            type = "创建"
        // -1 is the default for a missing extra, so a missing extra and an explicit -1 are both
        // treated as no album.
        val album_ID = intent.getIntExtra("albumID", -1)
        if (type.isNotEmpty())
            shootType = type
        if (album_ID > -1)
            albumID = album_ID

        findViewById<ImageButton>(R.id.from_paijia_camera_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(this@AddScenceWaySelectActivity, PaijiaCameraConentActivity::class.java)
                intent.putExtra("shootType", shootType)
                // A null album is sent as -1, the same sentinel this screen reads, so the next
                // activity can apply the same check.
                intent.putExtra("albumID", albumID?: -1)
                Tools.startActivityForResult(false, this@AddScenceWaySelectActivity, intent)
            }
        })

        findViewById<ImageButton>(R.id.from_ricoh_camera_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val  intent = Intent(this@AddScenceWaySelectActivity, RicohConectActivity::class.java)
                intent.putExtra("shootType", shootType)
                intent.putExtra("albumID", albumID?: -1)
                Tools.startActivityForResult(false, this@AddScenceWaySelectActivity, intent)

            }
        })

        findViewById<ImageButton>(R.id.xiaohongwu_shoot_btn).setOnClickListener {
            // The camera environment is set up with the application object on every tap, before
            // the connect activity is launched.
            HZCameraEnv.setup(application)

            val intent = Intent(this@AddScenceWaySelectActivity, HongwuCameraConectActivity::class.java)
            intent.putExtra("shootType", shootType)
            intent.putExtra("albumID", albumID?: -1)
            Tools.startActivityForResult(false, this, intent)

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            //透明状态栏
            val window = window
            // Translucent status bar
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // The fullscreen layout flag lets content draw under the status bar, which is why the
            // title bar is moved down at the end of initUI.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This replaces the flags set above rather than adding to them: on M and later the
                // status bar gets dark icons over the transparent bar, and layout-stable is not
                // part of the new set.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        }

        val bar = findViewById<TitleBar>(R.id.title_bar)
        bar.setBackgroundColor(0x64B4FF)
        bar.setTitleColor(Color.BLACK)
        bar.setActionTextColor(Color.parseColor("#007aff"))
        bar.setLeftVisible(true)
        bar.setLeftText("返回")
        bar.setTitleColor(Color.parseColor("#0487FF"))
        bar.setLeftTextColor(Color.parseColor("#0487FF"))
        bar.setLeftImageResource(R.drawable.back_icon_blue)
        bar.setDividerColor(Color.TRANSPARENT)
        bar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)

        // ConstraintSet.clone needs every child of the layout to have an id and throws otherwise,
        // so children without one get a generated id first.
        for (i in layout.children) {
            if (i.id == View.NO_ID){
                i.setId(View.generateViewId())
            }
        }

        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // 标题栏顶部下移导航栏高度
        set.connect(bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        // Applying the set offsets the title bar by the value from getNativeBarHeight, so it is
        // not hidden under the status bar drawn over the fullscreen layout.
        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_CLOSE (9) from a child is handed to this screen's own caller before finishing, so
        // each screen in the chain closes in turn; any other result leaves this screen open.
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }
    }

}
