/*
 * Shows the picture at the "photo_path" extra in a ClipSquareImageView, lets the user pick one of
 * five crop ratios, and hands the cropped picture back to the caller as a JPEG path. Three
 * parallel arrays hold each ratio's button, its frame view and its label, so index n in all three
 * is the same option. clickItem restyles the old and new entries and pushes the new ratio's
 * weights to the image view. The done button gets a listener only once the file decodes. initUI
 * runs right after setContentView and sets up the status bar and title bar before the views are
 * looked up.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.activity.photoselecter.PhotoClipActivity
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.ClipSquareImageView
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.util.Timer
import java.util.TimerTask

class NewProjectCoverClipActivity : NavigationActivity(), OnClickListener {
    /**
     * Set only when the photo decodes and the clip view is found; the delayed task in onResume
     * checks it before selecting a ratio.
     */
    private var imageView: ClipSquareImageView? = null
    private var btns = arrayOfNulls<LinearLayout>(5)
    private var itemViews = arrayOfNulls<View>(5)
    private var itemTexts = arrayOfNulls<TextView>(5)
    /**
     * Starts at 2, the 1:1 entry, so the first clickItem restyles entry 2 as unselected before it
     * highlights the new entry.
     */
    private var selectedIndex = 2

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUI, because initUI looks up the title bar and the root
        // ConstraintLayout.
        setContentView(R.layout.new_project_cover_activity)
        initUI()

        btns[0] = findViewById(R.id.btn1)
        btns[1] = findViewById(R.id.btn2)
        btns[2] = findViewById(R.id.btn3)
        btns[3] = findViewById(R.id.btn4)
        btns[4] = findViewById(R.id.btn5)
        itemViews[0] = findViewById(R.id.v1)
        itemViews[1] = findViewById(R.id.v2)
        itemViews[2] = findViewById(R.id.v3)
        itemViews[3] = findViewById(R.id.v4)
        itemViews[4] = findViewById(R.id.v5)
        itemTexts[0] = findViewById(R.id.t1)
        itemTexts[1] = findViewById(R.id.t2)
        itemTexts[2] = findViewById(R.id.t3)
        itemTexts[3] = findViewById(R.id.t4)
        itemTexts[4] = findViewById(R.id.t5)
        for (btn in btns) {
            btn?.setOnClickListener(this)
        }

        val photo_path = intent.getStringExtra("photo_path")
        if (photo_path != null) {
            // decodeFile gives null for a missing or undecodable file; then imageView stays null
            // and the done button gets no listener.
            val bitmap = BitmapFactory.decodeFile(photo_path)
            if (bitmap != null) {
                findViewById<ClipSquareImageView>(R.id.clipSquareIV)?.let {
                    imageView = it
                    it.setImageBitmap(bitmap)
                    findViewById<View>(R.id.doneBtn).setOnClickListener(object: OnClickListener {
                        override fun onClick(p0: View?) {
                            println("----------");
                            // The clipped bitmap is written as a JPEG to a fixed name under the
                            // path from getDiskCachePath.
                            var result = imageView!!.clip()
                            var path = getDiskCachePath(this@NewProjectCoverClipActivity) + "/cover.temp.jpg"
                            println(path);
                            Tools.saveAsJpg(result, path)
                            var i = Intent()
                            i.putExtra("path", path)
                            // The caller gets the crop back as PhotoClipActivity's result: code
                            // CLIPED and the "path" extra; each crop overwrites the same
                            // cover.temp.jpg in the disk cache.
                            this@NewProjectCoverClipActivity.setResult(PhotoClipActivity.RESULT.CLIPED, i)
                            finish()
                        }
                    })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Apply the default 2.5:1 crop ratio after a short delay
        var timer = Timer("click_2.5:1", false)
        // Runs once, one second after every resume, on the main thread, and selects the 2.5:1 option
        // when a picture is shown.
        timer.schedule(object: TimerTask() {
            override fun run() {
                runOnUiThread { imageView?.let { clickItem(0) } }
            }
        }, 1000)
    }

    /**
     * Maps btn1 to btn5 onto indexes 0 to 4; any other id is ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn1 -> clickItem(0)
            R.id.btn2 -> clickItem(1)
            R.id.btn3 -> clickItem(2)
            R.id.btn4 -> clickItem(3)
            R.id.btn5 -> clickItem(4)
        }
    }

    /**
     * For example, with selectedIndex 2, tapping btn5 turns entry 2 back to rect_border with black
     * text, stores 4, then highlights entry 4 and sets a 16:9 frame.
     */
    private fun clickItem(index: Int) {
        selectedItem(selectedIndex, false)
        selectedIndex = index
        selectedItem(selectedIndex, true)
    }

    /**
     * Selecting an entry highlights it and applies its width:height weights. In order, the five
     * entries give 2.5:1, 3:4, 1:1, 4:3 and 16:9. Deselecting only restores the plain border and
     * black text and leaves the frame ratio unchanged.
     */
    private fun selectedItem(index: Int, selected: Boolean) {
        if (selected) {
            itemViews[index]!!.setBackgroundResource(R.drawable.rect_red_border)
            itemTexts[index]!!.setTextColor(Color.RED)

            var w = 1.0f
            var h = 1.0f
            when (index) {
                0 -> {
                    w = 2.5f
                    h = 1.0f
                }
                1 -> {
                    w = 3.0f
                    h = 4.0f
                }
                2 -> {
                    w = 1.0f
                    h = 1.0f
                }
                3 -> {
                    w = 4.0f
                    h = 3.0f
                }
                4 -> {
                    w = 16.0f
                    h = 9.0f
                }
            }
            // Width weight comes first and height second, so index 1 passes 3.0 and 4.0 for a
            // portrait frame.
            imageView!!.setBorderWeight(w, h)
        } else {
            itemViews[index]!!.setBackgroundResource(R.drawable.rect_border)
            itemTexts[index]!!.setTextColor(Color.BLACK)
        }
    }

    /**
     * 设置状态栏
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // When hasKitKat is true and hasLollipop is false, only a translucent status bar is
        // requested. When hasLollipop is true, the window draws its own transparent status bar
        // background and the layout extends under it.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces the flags set above, so on API 23 and up the decor view
            // keeps only the light status bar and fullscreen layout flags.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        val projectsBarIv = findViewById<TitleBar>(R.id.projectsBarIv)
        // The leading alpha byte 00 makes the title bar background fully transparent.
        projectsBarIv.setBackgroundColor(Color.parseColor("#0064b4ff"))
        projectsBarIv.setTitleColor(Color.BLACK)
        projectsBarIv.setActionTextColor(Color.parseColor("#007aff"))
        projectsBarIv.setLeftVisible(true)
        projectsBarIv.setLeftText("返回")
        projectsBarIv.setLeftTextColor(Color.parseColor("#0487FF"))
        projectsBarIv.setLeftImageResource(R.drawable.back_icon_blue)
        projectsBarIv.setDividerColor(Color.TRANSPARENT)
        projectsBarIv.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })


        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone needs an id on every child, so children without an id get a
        // generated one before cloning.
        for (view in layout.children) {
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        set.clone(findViewById<ConstraintLayout?>(R.id.view))
        // Because the content is laid out under the status bar, the title bar's top is tied to the
        // parent's top with a margin of getNativeBarHeight().
        set.connect(projectsBarIv.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(findViewById<ConstraintLayout?>(R.id.view))
    }
}
