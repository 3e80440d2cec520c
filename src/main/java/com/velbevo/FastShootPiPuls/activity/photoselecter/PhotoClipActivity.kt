/*
 * Shows the image named by the "path" extra in a ClipSquareImageView and lets the user crop it.
 * loadView styles the title bar, adds a "裁剪" action, fixes the bar's top margin and reads the clip
 * and resize extras. onResume later loads the bitmap on a timer and applies clipWidth and
 * clipHeight to the view's border, so these must already be read, which onCreate running before
 * onResume ensures. The action crops with clip(), writes a JPEG into the cache directory through
 * saveAsJpg and returns its path with result code CLIPED.
 */
package com.velbevo.FastShootPiPuls.activity.photoselecter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.activity.NavigationActivity
import com.velbevo.FastShootPiPuls.ui.ClipSquareImageView
import com.velbevo.FastShootPiPuls.ui.TitleBar
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class PhotoClipActivity : NavigationActivity() {

    companion object RESULT {
        /**
         * Result code sent back with the cropped file's path under the "path" extra.
         */
        var CLIPED: Int = 9763
    }

    /**
     * Border weights passed to setBorderWeight; both default to 1 when the extras are absent.
     */
    var clipWidth: Float = 1.0f
    var clipHeight: Float = 1.0f
    /**
     * Stays -1 unless the "resizeWidth" or "resizeHeight" extras are supplied.
     */
    private var resizeWidth:Int = -1
    private var resizeHeight:Int = -1

    /**
     * Crop output is written under the app's cache directory.
     */
    fun getCACHE_PATH(): String {
        return cacheDir.absolutePath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cover_clip_activity)
        loadView()
    }


    private fun loadView() {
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
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }
        var titleBar: TitleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleColor(Color.parseColor("#333333"))
        titleBar.setActionTextColor(Color.parseColor("#333333"))
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        titleBar.setLeftTextColor(Color.parseColor("#007aff"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setTitle("裁剪图片")
        titleBar.setDividerColor(Color.parseColor("#47232323"))//设置分割线颜色
        titleBar.setLeftClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        titleBar.setActionTextColor(Color.parseColor("#333333"));
        titleBar.addAction(object: TitleBar.TextAction("裁剪"){
            override fun performAction(view: View?) {
                val clip_image:ClipSquareImageView = findViewById(R.id.clip_image)
                var bitmap = clip_image.clip()

                // The file name is fixed, so each crop overwrites the previous one and the
                // returned path is always the same.
                val outFilePath:String = "${getCACHE_PATH()}/clip.temp.jpg"
                saveAsJpg(bitmap, outFilePath)
                val intent: Intent = Intent()
                intent.putExtra("path", outFilePath)
                // A custom code is used here rather than RESULT_OK.
                setResult(RESULT.CLIPED, intent)
                finish()
            }
        })

        val rootView:ConstraintLayout = findViewById(R.id.view)

        //为topBar添加id
        for (itemView in rootView.children) {
            if (itemView.id == View.NO_ID) {
                itemView.id = View.generateViewId()
            }
        }

        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))
        constraintSet.connect(titleBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))

        // Each extra falls back to its default when missing, for example 1f for both clip sides,
        // which gives equal border weights.
        clipWidth = intent.getFloatExtra("clipWidth" , 1f)
        clipHeight = intent.getFloatExtra("clipHeight" , 1f)
        resizeWidth = intent.getIntExtra("resizeWidth" , -1)
        resizeHeight = intent.getIntExtra("resizeHeight" , -1)
    }

    override fun onResume() {
        super.onResume()
        // Each onResume starts a new non-daemon timer that fires once after 800 ms on its own
        // thread, so returning to this screen reloads the image.
        val timer: Timer = Timer("setImageBitmap", false)
        timer.schedule(object : TimerTask() {
            override fun run() {
                // View calls are posted to the main thread because the timer's thread must not
                // touch views.
                runOnUiThread {
                    var path:String? = intent.getStringExtra("path")
                    if (path == null) {
                        path = ""
                    }
                    // A missing or empty path leaves the view without any image.
                    if (path!!.isNotEmpty()) {
                        var bitmap:Bitmap?
                        bitmap = BitmapFactory.decodeFile(path)
                        val clip_image:ClipSquareImageView = findViewById(R.id.clip_image)
                        clip_image.setImageBitmap(bitmap)
                        clip_image.setBorderWeight(clipWidth , clipHeight)
                    }
                }
            }
        }, 800)
    }

    /**
     * 保存方法
     */
    fun saveAsJpg(bitmap: Bitmap, name : String) {
        val file:File = File(name)
        try {
            val out:FileOutputStream = FileOutputStream(file)
            // Quality 100 is the highest JPEG quality that compress accepts.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush()
                out.close()
            }
        } catch (e:FileNotFoundException) {
            // Failures are only printed, and the method returns normally either way.
            e.printStackTrace()
        } catch (e:IOException) {
            e.printStackTrace()
        }
    }

}
