/*
 * Runs a shooting screen for a panorama camera reached over Wi-Fi. The user types a title or picks
 * one from the label buttons, then the next button passes the current Wi-Fi SSID to PanoramaSDK,
 * whose callbacks report each captured photo. While the activity is started, a one-second timer
 * checks the location providers. When any are enabled it reads the SSID into WIFISSID; otherwise
 * it asks for location permissions. Each capture is added to shootedPhotos and cached as JSON, and
 * in the "添加" mode it is also added to the chosen album in SaveAlbumList.json.
 */
package com.velbevo.FastShootPiPuls.activity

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
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.lannotix.panorama.Application.PanoramaSDK
import com.lannotix.panorama.Listener.PanoramaCallback
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.fragment.ShootAlbumFragment
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.io.File
import java.util.Timer
import java.util.TimerTask

class PaijiaCameraShootActivtiy : NavigationActivity() {
    /**
     * Set by replaceCard and cleared by hideCard. onBackPressed reads it to decide whether back
     * closes the overlaid album fragment or the whole activity.
     */
    private var isFragmentShowed = false
    /**
     * Created once and reused. The album button overwrites its arguments each time before adding
     * it.
     */
    private var albumFragment = ShootAlbumFragment()
    /**
     * Only one polling timer exists at a time. checkCameraConnect cancels any previous timer
     * before creating a new one, and disCheckCameraConnect cancels it and sets the field to null.
     */
    private var checkTimer: Timer? = null
    /**
     * Replaced by the intent's shootType extra. saveToAlbum writes to the album file only when
     * this equals "添加".
     */
    private var shootType = "创建"
    /**
     * Stays null unless the intent carried a non-negative "albumID". While it is null, both the
     * album button and saveToAlbum do nothing.
     */
    private var albumID: Int? = null
    /**
     * Grows by one photo per successful capture for the life of the activity. Its size drives the
     * "+N" counter, and the whole list is serialized again on every capture.
     */
    var shootedPhotos = arrayListOf<Photo>()
    /**
     * Written by getWifiSSID on the timer thread, with the quotes removed. It stays null until
     * location providers are found, and the next button refuses to connect while it is null.
     */
    var WIFISSID: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_paijia_shoot_activity)
        initUI()
        // The extra replaces the default only when it is non-empty, so a missing or empty extra
        // keeps "创建".
        val shootType = intent.getStringExtra("shootType")
        if (!shootType.isNullOrEmpty()) {
            this.shootType = shootType
        }
        // The default of -1 means the extra was absent, and in that case albumID is left null.
        val albumId = intent.getIntExtra("albumID", -1)
        if (albumId > -1) {
            this.albumID = albumId
        }
        // All these buttons, including del_btn and button12, behave the same way: the button's
        // label replaces the whole text of the title field rather than being appended to it.
        val btns = arrayOf<Button>(
            findViewById(R.id.button0),
            findViewById(R.id.button1),
            findViewById(R.id.button2),
            findViewById(R.id.del_btn),
            findViewById(R.id.button4),
            findViewById(R.id.button5),
            findViewById(R.id.button6),
            findViewById(R.id.button7),
            findViewById(R.id.button8),
            findViewById(R.id.button9),
            findViewById(R.id.button12)
        )
        btns.forEach { button ->
            button.setOnClickListener {
                //点击之后将按钮的文字显示在输入框
                val str = button.text.toString()
               findViewById<EditText>(R.id.title_edittext).setText(str, TextView.BufferType.EDITABLE)
            }
        }
        // Opens the system Wi-Fi picker so the user can join the camera's network. The new SSID is
        // read once polling restarts in onResume.
        findViewById<Button>(R.id.seting_wifi_btn).setOnClickListener {
            val intent = Intent()
            intent.action = "android.net.wifi.PICK_WIFI_NETWORK"
            startActivity(intent)
        }
        // Does nothing until an album id is known. The fragment receives that id as its argument
        // and is added on top of card_content.
        findViewById<Button>(R.id.album_btn).setOnClickListener {
            if (albumID != null) {
                val bundle = Bundle()
                bundle.putInt("albumID", albumID!!)
                albumFragment.arguments = bundle
                replaceCard(albumFragment)
            }
        }
        // The counter stays hidden until the first successful capture makes it visible.
        findViewById<TextView>(R.id.shooted_count).text = "0"
        findViewById<TextView>(R.id.shooted_count).visibility = View.INVISIBLE
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            if (WIFISSID == null) {
                showAlert("无法连接相机", "连接的wifi名称不正确，请重新连接。")
                return@setOnClickListener
            }
            // Stays disabled until one of the callbacks below fires, so a second connection cannot
            // be started while one is pending.
            findViewById<Button>(R.id.next_btn).isEnabled = false
            Toast.makeText(this, "即将跳转至拍摄界面，请稍后。", Toast.LENGTH_SHORT).show()
            // The chain sets the output folder and the callback first, then initCfg and
            // connectCamera start the connection. Its outcome arrives only through the callback
            // methods below.
            PanoramaSDK.getInstance().setOutputFolder(picture_path)
                .setCallback(object : PanoramaCallback {
                    override fun onConnectSucceed() {
                        findViewById<Button>(R.id.next_btn).isEnabled = true
                        println("succeed")
                    }

                    // The toast is posted through runOnUiThread because the callback may run off
                    // the main thread.
                    override fun onConnectFailed(msg: String) {
                        println("failed:$msg")
                        runOnUiThread {
                            Toast.makeText(
                                this@PaijiaCameraShootActivtiy,
                                "连接相机的wifi不正确，请退出重试",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        findViewById<Button>(R.id.next_btn).isEnabled = true
                    }

                    // A file that is missing or shorter than 10 bytes counts as a failed capture.
                    // For example, a 0-byte file at path shows the failure toast and alert and
                    // adds nothing to shootedPhotos.
                    @SuppressLint("SetTextI18n")
                    override fun onCapture(path: String) {
                        findViewById<Button>(R.id.next_btn).isEnabled = true
                        println(path)
                        val imgFile = File(path)
                        if (!imgFile.exists() || imgFile.length() < 10) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@PaijiaCameraShootActivtiy,
                                    "拍摄失败，没有找到拍摄的照片，请重试。",
                                    Toast.LENGTH_LONG
                                ).show()
                                showAlert("拍摄错误", "没有找到拍摄的照片，可能与您的手机硬件不兼容。多次出现请更换手机再试。")
                            }

                        } else {
                            val name = findViewById<EditText>(R.id.title_edittext).text
                            // An empty title falls back to "未命名". The field is never cleared here,
                            // so consecutive shots reuse the same name until the user changes it.
                            val finaleName: String = if (name.isNotEmpty()) {
                                findViewById<EditText>(R.id.title_edittext).text.toString()
                            } else {
                                "未命名"
                            }
                            val photo = Photo()
                            photo.name = finaleName
                            photo.path = path
                            photo.created = getNow()
                            shootedPhotos.add(photo)
                            // The cache wraps the full list in an Album with id -1. After three
                            // shots, the JSON therefore holds all three photos, not just the
                            // newest.
                            val albumForPanJia = Album(-1)
                            albumForPanJia.datas = shootedPhotos
                            val json = Gson().toJson(albumForPanJia)
                            Shooted_Photos_Cache = json
                            //保存至相册
                            saveToAlbum(finaleName, path)
                            // Runs after both the cache and the album file are written. After the
                            // third capture the counter reads "+3".
                            runOnUiThread {
                                Toast.makeText(
                                    this@PaijiaCameraShootActivtiy,
                                    "拍摄成功，可以开始下一张的拍摄。",
                                    Toast.LENGTH_LONG
                                ).show()
                                showAlert("拍摄成功", "拍摄成功，可以开始下一张的拍摄。")
                                findViewById<TextView>(R.id.shooted_count).text =
                                    "+${shootedPhotos.size}"
                                findViewById<TextView>(R.id.shooted_count).visibility =
                                    View.VISIBLE
                            }
                        }
                    }
                })
                .initCfg()
                .connectCamera(WIFISSID)
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On KitKat only a translucent status bar is requested. From Lollipop on, translucency is
        // cleared and the layout extends under a transparent bar that the window draws itself.
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            //5.0 全透明实现
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        //android6.0以后可以对状态栏文字颜色和图标进行修改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above this replaces the flags set above: LAYOUT_STABLE is dropped and
            // the light status bar flag makes the bar's icons dark.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val topBar = findViewById<TitleBar>(R.id.title_bar)
        topBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        topBar.setTitleColor(Color.BLACK)
        topBar.setActionTextColor(Color.parseColor("#007aff"))
        topBar.setLeftVisible(true)
        topBar.setLeftText("返回")
        topBar.setTitleColor(Color.parseColor("#0487FF"))
        topBar.setLeftTextColor(Color.parseColor("#0487FF"))
        topBar.setLeftImageResource(R.drawable.back_icon_blue)
        topBar.setTitle("拍加拍摄")
        topBar.setDividerColor(Color.TRANSPARENT)
        topBar.setLeftClickListener {
            finish()
        }
        // Sets RESULT_CLOSE before opening NewAlbumActivity. onActivityResult later finishes this
        // screen if that activity returns RESULT_CLOSE.
        topBar.addAction(object : TitleBar.TextAction("完成") {
            override fun performAction(view: View?) {
                val intent = Intent(this@PaijiaCameraShootActivtiy, NewAlbumActivity::class.java)
                setResult(RESULT_CLOSE)
                Tools.startActivityForResult(true, this@PaijiaCameraShootActivtiy, intent)
            }
        })
        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)

        // ConstraintSet needs every child to have an id
        for (view in layout.children) {
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // Moves the title bar down by getNativeBarHeight, so it sits below the transparent status
        // bar that the layout now extends under.
        set.connect(topBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())

        set.applyTo(findViewById(R.id.view))
    }

    /**
     * "结束拍摄" opens AlbumActivity with RESULT_CLOSE already set, the same closing pattern as the
     * "完成" action. "取消" only dismisses the dialog.
     */
    private fun showNoShootedDialog() {
        //显示提示对话框
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("警告")
        builder.setMessage("你还没有拍摄任何照片，不能保存。")
        builder.setPositiveButton(
            "取消"
        ) { _, _ -> }
        builder.setNegativeButton(
            "结束拍摄"
        ) { _, _ ->
            val intent = Intent(this, AlbumActivity::class.java)
            setResult(RESULT_CLOSE)
            Tools.startActivityForResult(true, this, intent)
        }
        builder.show()
    }

    /**
     * Location permissions are included because reading the connected SSID depends on them.
     */
    val permissions = arrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_WIFI_STATE"
    )
    val mPermissionList = arrayListOf<String>()
    val mRequestCode = 1
    /**
     * mPermissionList only decides whether a request is made. When any permission is missing, the
     * request passes the whole permissions array.
     */
    fun initPermission() {
        mPermissionList.clear()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission)
            }
        }
        if (mPermissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        } else {
            Toast.makeText(this, "权限授予！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called every second from the timer thread. It counts the enabled providers, and the finally
     * block branches on the same list. A null list, for example after an exception, an empty
     * list or a location permission not yet granted shows the permission prompt; otherwise it
     * reads the SSID. The timer ignores the returned value.
     */
    fun isLocnEnabled(context: Context): Boolean {
        var isAvailable = false
        var locnProviders: List<String>? = null
        try {
            val locnManager =
                context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            locnProviders = locnManager.getProviders(true)
            isAvailable = if (locnProviders == null || locnProviders.size == 0) {
                false
            } else {
                true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            if (locnProviders == null) {
                println(" Location services disabled")
                showSSIDAlert()
            } else if (locnProviders.isEmpty() || ContextCompat.checkSelfPermission(context, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                println(" Location services disabled")
                showSSIDAlert()
            } else {
                println("locnProviders: $locnProviders")
                getWifiSSID()
            }
        }
        return isAvailable
    }

    /**
     * Called from the polling thread, which is why show is wrapped in runOnUiThread. "允许" leads to
     * initPermission, and "不" just closes the dialog. Polling stops with the prompt, as it does
     * for a wrong SSID, so one dialog is shown until the next onResume. The timer is cancelled from
     * its own thread, which makes this tick its last.
     */
    private fun showSSIDAlert() {
        //显示提示对话框
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("连接相机需要读取wifi名称。")
        builder.setMessage("为此需要获取位置权限，是否允许？没有权限的话无法获取相机wifi名称")
        builder.setPositiveButton(
            "允许"
        ) { _, _ ->
            //去查看权限
            initPermission()
        }
        builder.setNegativeButton(
            "不"
        ) { _, _ ->
        }
        checkTimer?.cancel()
        runOnUiThread { builder.show() }
    }

    /**
     * Only the first entry of grantResults is checked. A denial of a later permission in the array
     * therefore produces no toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == mRequestCode) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Wraps show in runOnUiThread so that SDK callbacks and the timer thread can call it directly.
     */
    fun showAlert(title: String, msg: String) {
        //显示提示对话框
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "确认"
        ) { _, _ -> }
        runOnUiThread { builder.show() }
    }

    /**
     * Polling restarts each time the screen comes back to the front, including on return from the
     * Wi-Fi picker or the permission request.
     */
    override fun onResume() {
        super.onResume()
        checkCameraConnect()
    }

    /**
     * Stops polling whenever the screen loses focus, so no checks or dialogs run while another
     * screen is in front.
     */
    override fun onPause() {
        super.onPause()
        disCheckCameraConnect()
    }

    private fun checkCameraConnect() {
        if (checkTimer != null) {
            checkTimer!!.cancel()
        }
        checkTimer = Timer()
        // Zero delay with a fixed rate of 1000 ms, so the first check runs immediately and then
        // repeats every second.
        checkTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                isLocnEnabled(this@PaijiaCameraShootActivtiy)
            }
        }, 0, 1000)
    }

    private fun disCheckCameraConnect() {
        if (checkTimer != null) {
            checkTimer!!.cancel()
        }
        checkTimer = null
    }

    /**
     * WifiManager returns a UTF-8 SSID wrapped in double quotes, and those are removed before
     * storing. An SSID without "720" shows the error dialog and stops polling until the next
     * onResume. For example, "\"Home\"" becomes Home and triggers the dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun getWifiSSID() {
        val wifiManager =
            applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        println("-->" + wifiInfo.ssid)
        WIFISSID = wifiInfo.ssid.replace("\"", "")
        runOnUiThread {
            findViewById<TextView>(R.id.wifi_statue_text_view).text = "当前连接wifi名为: " + WIFISSID
            if (WIFISSID != null && !WIFISSID!!.contains("720")) {
                showErrorConnect()
                disCheckCameraConnect()
            }
        }
    }

    /**
     * The positive button opens the same system Wi-Fi picker as seting_wifi_btn. The negative
     * button only closes the dialog.
     */
    private fun showErrorConnect() {
        //显示提示对话框
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)//令builder等于AlertDialog.Builder类的一个对象。
        builder.setTitle("相机连接可能出错")
        builder.setMessage("可能已经断开与相机的连接，请检查。已经拍摄的照片已经保存至相册。")
        builder.setPositiveButton(
            "检查网络"
        ) { _, _ ->
            //去设置网络
            val intent = Intent()
            intent.action = "android.net.wifi.PICK_WIFI_NETWORK"
            startActivity(intent)
        }
        builder.setNegativeButton(
            "取消"
        ) { _, _ -> }
        runOnUiThread { builder.show() }
    }

    fun saveToAlbum(title: String, link: String) {
        var albumList = SaveAlbumList()
        val gson = Gson()
        val albumsDir = File(albums_json_path)
        // getAlbums_json_path is treated as a directory and created if absent. The JSON file lives
        // inside it.
        if (!albumsDir.exists()) {
            albumsDir.mkdirs()
        }
        val file = File(albums_json_path + "/SaveAlbumList.json")
        if (!file.exists()) {
            file.createNewFile()
        }
        // An empty or newly created file leaves albumList as a fresh SaveAlbumList.
        if (file.exists() && file.readText().isNotEmpty()) {
            val str = file.readText()
            albumList = gson.fromJson(str, SaveAlbumList::class.java)
        }
        // The file is rewritten only when it holds at least one album, an album id was passed and
        // shootType is "添加". The photo goes into the first album whose id matches. If no album
        // matches, the file is still rewritten with the unchanged list.
        if (albumList.data!!.size > 0 && albumID != null) {
            if (albumID == -1 || shootType != "添加") {
                return
            }
            for (album in albumList.data!!) {
                if (album.id!! == albumID!!) {
                    val photo = Photo(title, link, getNow())
                    album.datas.add(photo)
                    break
                }
            }
            val json = gson.toJson(albumList)
            file.writeText(json)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CLOSE is passed upward: any child activity that returns it closes this screen and
        // hands the same code to this screen's caller.
        if(resultCode == RESULT_CLOSE){
            this.setResult(RESULT_CLOSE)
            finish()
        }
    }

    /**
     * Adds the fragment rather than replacing it, under the tag "albumFragment", with slide-in
     * animations. It then sets the flag that onBackPressed checks.
     */
    fun replaceCard(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
        transaction.add(R.id.card_content, fragment, "albumFragment")
        transaction.commit()
        isFragmentShowed = true
    }

    /**
     * Clears the flag so the back key closes the activity again.
     */
    override fun hideCard(fragment: Fragment) {
        super.hideCard(fragment)
        isFragmentShowed = false
    }

    /**
     * While the album fragment is shown, back asks the fragment to finish itself instead of
     * closing the activity.
     */
    override fun onBackPressed() {
        if (isFragmentShowed) {
            albumFragment.finish()
        } else {
            finish()
        }
    }
}
