/*
 * Guides the user to join a camera's Wi-Fi network and then opens PaijiaCameraShootActivtiy,
 * passing shootType and albumID on unchanged. onCreate reads the incoming extras and sets up the
 * buttons. Every onResume disables next_btn, then checks for an enabled location provider: with
 * none, or without the location permission, it asks for location permission; otherwise it reads
 * the current SSID. When the SSID
 * contains "720", the first match opens the shoot screen directly and later matches show a dialog
 * offering it, and next_btn is enabled in both cases. A RESULT_CLOSE coming back is passed on to
 * this activity's caller, and the activity closes.
 */
package com.velbevo.FastShootPiPuls.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import kotlinx.android.synthetic.main.paijia_camera_conent_activity.*

class PaijiaCameraConentActivity : NavigationActivity() {

    // Default shoot type. onCreate replaces it only with a non-empty shootType extra, and it is
    // forwarded as-is to the shoot screen.
    private var shootType = "创建"
    // Null means no album. It is sent on as -1, the same value onCreate treats as absent.
    private var albumID : Int? = null
    // Makes the automatic jump to the shoot screen happen once per instance of this activity.
    // Later SSID matches show showConnected instead.
    private var isFirstEnter = true
    val permissions =
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE
        )
    //存放请求权限的list
    val mPermissionList: ArrayList<String> = ArrayList()
    //请求权限的回调
    val mRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paijia_camera_conent_activity)
        initUI()
        // The shootType extra must be present or the !! throws. An empty string keeps the default
        // value.
        val shootType: String = intent.getStringExtra("shootType")!!
        val albumID = intent.getIntExtra("albumID", -1)

        if (shootType.isNotEmpty()) {
            this.shootType = shootType
        }
        // getIntExtra returns -1 when the extra is missing, so only 0 or above is stored as an
        // album id.
        if (albumID > -1) {
            this.albumID = albumID
        }

        // Opens the system Wi-Fi picker. When the user comes back, onResume runs and reads the
        // SSID again.
        seting_wifi_btn.setOnClickListener {
            this.startActivity(Intent().apply {
                action = "android.net.wifi.PICK_WIFI_NETWORK"
            })
        }
        // Manual route to the shoot screen. It is usable only after getWifiSSID has enabled the
        // button on a matching SSID.
        next_btn.setOnClickListener {
            val intent = Intent(this, PaijiaCameraShootActivtiy().javaClass)
            intent.putExtra("shootType", this.shootType)
            intent.putExtra("albumID", this.albumID ?: -1)
            Tools.startActivityForResult(false,this, intent)
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // Before Lollipop the translucent-status flag is used. From Lollipop on, the translucent
        // flags are cleared and the content is laid out under a transparent status bar.
        if (hasKitKat() && !hasLollipop()) {
            // 透明状态栏
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        } else if (hasLollipop()) {
            // 设置状态栏透明
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option //设置或者清除View的flag标记位
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT //状态栏颜色
        }
        // set status bar dark字体颜色也改变了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces the flags set in the Lollipop branch. From API 23 on,
            // LAYOUT_STABLE is dropped and dark status bar icons are requested.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        }

        val navBar = findViewById<TitleBar>(R.id.title_bar)
        navBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        navBar.setTitleColor(Color.BLACK)
        navBar.setActionTextColor(Color.parseColor("#007aff"))
        navBar.setLeftVisible(true)
        navBar.setLeftText("返回")
        navBar.setLeftTextColor(Color.parseColor("#0487FF"))
        navBar.setLeftImageResource(R.drawable.back_icon_blue)
        navBar.setTitle("连接拍加相机")
        navBar.setDividerColor(Color.TRANSPARENT)
        navBar.setLeftClickListener { finish() }
        val constraintSet = ConstraintSet()
        // ConstraintSet.clone needs every child of the layout to have an id, so any child without
        // one gets a generated id first.
        for (view in view.children) {
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        constraintSet.clone(view)
        // Pins the title bar's top to the parent's top with a margin of getNativeBarHeight(). This
        // is needed because the content now draws under the status bar.
        constraintSet.connect(
            navBar.id, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight()
        )
        constraintSet.applyTo(view)
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so the button is enabled only by a fresh SSID match, for example
        // after returning from the Wi-Fi picker.
        next_btn.isEnabled = false
        next_btn.text = "等待相机"
        isLocnEnabled(this)
    }

    /**
     * Function to check if location of the device is turned on
     */
    private fun isLocnEnabled(mContext: Context): Boolean {
        // The finally block runs on every path, including the early returns and the catch. A null,
        // empty or failing provider lookup therefore always ends in showSSIDAlert, as does a
        // location permission not yet granted, and otherwise an enabled provider ends in
        // getWifiSSID. The Boolean result follows the provider lookup.
        var locnProviders: List<String>? = null
        try {
            val lm = mContext.applicationContext
                .getSystemService(LOCATION_SERVICE) as LocationManager
            // Passing true returns only the providers that are currently enabled.
            locnProviders = lm.getProviders(true)
            if (locnProviders == null) {
                return false
            } else if (locnProviders.size == 0) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            if (locnProviders == null || locnProviders.isEmpty() ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                println(" Location services disabled")
                showSSIDAlert()
            } else {
                println("locnProviders: $locnProviders")
                getWifiSSID()
            }
        }
        return true
    }

    @SuppressLint("ServiceCast", "SetTextI18n")
    private fun getWifiSSID() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // The SSID comes wrapped in double quotes, which are stripped before matching and display.
        // For example, "cam720" in quotes becomes cam720.
        val wifiSsid = wifiInfo.ssid.replace("\"", "")
        runOnUiThread {
            wifi_statue_text_view.text = "当前连接wifi名为: $wifiSsid"
            // Any SSID containing "720" counts as the camera's network, so cam720 matches and
            // office-net does not.
            if (wifiSsid.contains("720")) {
                if (isFirstEnter){
                    val intent = Intent(this, PaijiaCameraShootActivtiy().javaClass)
                    intent.putExtra("shootType", this.shootType)
                    intent.putExtra("albumID", this.albumID ?: -1)
                    Tools.startActivityForResult(false,this, intent)
                    isFirstEnter = false
                }else{
                    showConnected()
                }
                next_btn.isEnabled = true
                next_btn.text = "已经连接相机"
            }
        }
    }

    private fun showConnected(){
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("已经连接相机")
            .setMessage("已经连接相机，可以开始拍摄。")
            .setPositiveButton("去拍摄") { dialogInterface, i ->
                val intent = Intent(this, PaijiaCameraShootActivtiy().javaClass)
                intent.putExtra("shootType", this.shootType)
                intent.putExtra("albumID", this.albumID ?: -1)
                Tools.startActivityForResult(false,this, intent)
            }
            .setNegativeButton("取消") { dialogInterface, i -> }
        runOnUiThread { builder.show() }
    }

    private fun showSSIDAlert() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        // Shown when no location provider is enabled or the location permission is missing. Only
        // the positive button leads on to the permission request.
        builder.setTitle("连接相机需要读取wifi名称。")
            .setMessage("为此需要获取位置权限，是否允许？没有权限的话无法获取相机wifi名称")
            .setPositiveButton("允许") { dialogInterface, i ->
                initPermission()
            }
            .setNegativeButton("不") { dialogInterface, i -> }
        runOnUiThread { builder.show() }
    }


    /**
     * 权限申请，请求权限
     */
    fun initPermission()
    {
        // Cleared on each call so repeated taps do not pile up duplicate entries.
        mPermissionList.clear()
        //逐个判断你要的权限是否已经通过
        for (i in permissions.indices)
        {
            // Only the permissions not yet granted are collected. That list only decides whether
            // to ask; the request itself passes the whole permissions array.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                //添加还未授予的权限到mPermissionList中
                mPermissionList.add(permissions[i])
            }
        }
        //申请权限
        if (mPermissionList.isNotEmpty())
        {
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
        else
        {
            //说明权限都已经通过，可以做你想做的事情去
            Toast.makeText(this, "权限授予！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 权限申请后的回调
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] decides the warning toast. Because the whole array was requested,
        // that entry is the coarse location result.
        if (requestCode == mRequestCode)
        {
            if (grantResults.isNotEmpty())
            {
                //如果有权限没有被允许
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_CLOSE from the shoot screen is passed on and this screen finishes too, so the
        // close moves up the stack of screens.
        if (resultCode == RESULT_CLOSE){
            setResult(RESULT_CLOSE)
            finish()
        }
    }
}
