/*
 * Lets the user confirm an album name and then move on from shooting. onCreate reads the
 * "shootType", "albumID" and "jsonString" extras. When an existing album is being extended ("添加"
 * with an id other than -1), it looks the album up in SaveAlbumList.json and prefills the edit
 * text with its name. The next button then either finishes back to the caller or opens
 * AlbumActivity, and both paths first set RESULT_CLOSE. initUI runs right after setContentView
 * because it looks up views from that layout.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import java.io.File

class SaveAlbumActivity : NavigationActivity() {
    /**
     * Holds the "jsonString" extra, or an empty string when the extra is missing.
     */
    private var jsonString:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.save_album_activity)
        initUI()
        var shootType:String? = intent.getStringExtra("shootType")
        // A missing shootType becomes "创建", which never equals "添加", so both the prefill step and
        // the early-finish branch are skipped.
        if (shootType == null) {
            shootType = "创建"
        }
        // -1 means no album was passed; only a real id together with "添加" selects an existing
        // album.
        val albumId:Int  = intent.getIntExtra("albumID" , -1)
        var  jsonStr:String? = intent.getStringExtra("jsonString")
        if (jsonStr == null) {
            jsonStr = ""
        }

        println(shootType)
        println(albumId)
        println(jsonStr)

        this.jsonString = jsonStr

        if (albumId != -1 && shootType == "添加") {
            val jsonFile = File(albums_json_path + "/SaveAlbumList.json");
            // An absent or empty file leaves the edit text blank instead of handing Gson nothing
            // to parse.
            if (jsonFile.exists() && jsonFile.readText().isNotEmpty()) {
                val saveAlbumList: SaveAlbumList = Gson().fromJson(jsonFile.readText() , SaveAlbumList::class.java)

                // The search stops at the first album whose id matches; if none matches, the field
                // stays empty.
                for (album: Album in saveAlbumList.data) {
                    if (album.id == albumId) {
                        val editText:EditText = findViewById(R.id.editText)
                        editText.setText(album.name.toString(), TextView.BufferType.EDITABLE);
                        break
                    }
                }
            }
        }

        findViewById<Button>(R.id.next_btn).setOnClickListener (object: View.OnClickListener{
            override fun onClick(p0: View?) {
                println("-->"+shootType)
                val next_btn:Button = findViewById(R.id.next_btn)
                // The button stays disabled from here on, so a second tap cannot finish twice or
                // start another AlbumActivity.
                next_btn.isEnabled = false
                if (albumId != -1 && shootType == "添加") {
                    setResult(RESULT_CLOSE)
                    finish()
                } else {
                    val intent = Intent(this@SaveAlbumActivity, AlbumActivity().javaClass)
                    // The result is set before the launch, so whenever this activity finishes, its
                    // caller receives RESULT_CLOSE.
                    setResult(RESULT_CLOSE)
                    Tools.startActivityForResult(true, this@SaveAlbumActivity , intent)
                }
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        //判断系统,设置状态栏样式
        if (hasKitKat() && !hasLollipop()) {
            //设置透明状态栏,这样才能让 ContentView 向上
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window: Window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later this assignment replaces the whole visibility value set above,
            // requesting dark status bar icons with a fullscreen layout.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }

        var titleBar:TitleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titleBar.setTitleColor(Color.BLACK)
        titleBar.setActionTextColor(Color.parseColor("#007aff"))
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setTitle("保存拍摄")
        titleBar.setDividerColor(0x0000)//设置分割线颜色
        titleBar.setLeftClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // Back reports the same RESULT_CLOSE code that the next button sets.
                setResult(RESULT_CLOSE)
                finish()
            }
        })

        val constraintSet = ConstraintSet()
        val rootView:ConstraintLayout = findViewById(R.id.view)
        //为topBar添加id
        for (itemView in rootView.children) {
            if (itemView.id == View.NO_ID) {
                itemView.id = View.generateViewId()
            }
        }
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))
        // Pins the title bar's top to the parent's top with a margin of getNativeBarHeight(),
        // pushing it down under the fullscreen layout set in initUI.
        constraintSet.connect(titleBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

}
