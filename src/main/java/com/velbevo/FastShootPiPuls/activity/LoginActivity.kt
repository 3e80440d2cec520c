/*
 * Runs the login screen. On create it sets up a transparent status bar and title bar, restores
 * cached credentials and the sub-account checkbox from global state, and downloads the region list
 * when the cached file is missing or too short. Tapping login checks both fields, disables the
 * button and posts the credentials with Fuel. The callback re-enables the button, stores the
 * token, profile and credentials in globals, and opens HomeActivity. Every onResume checks
 * location providers, which leads either to a Wi-Fi name check or to a runtime permission request.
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
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SimplePannoData
import com.velbevo.FastShootPiPuls.SimplePannoDataDataItem
import com.velbevo.FastShootPiPuls.login_data
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.ui.java.SmoothCheckBox

import kotlinx.android.synthetic.main.login_activity.*

import java.io.File

class LoginActivity : NavigationActivity() {
    /**
     * Permissions checked by initPermission. When any is missing, the whole array is passed to
     * requestPermissions, not only the missing ones.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE
    )
    private var isSub: Boolean = false
    /**
     * Keeps the local flag and the global IS_SUB_ACCOUNT in step: the global holds "YES" when
     * checked and null otherwise. userLogin only tests the global for non-null, so any non-null
     * value counts as a sub-account.
     */
    private fun setSub(value : Boolean) {
        isSub = value
        if (isSub) {
            IS_SUB_ACCOUNT = "YES"
        } else {
            IS_SUB_ACCOUNT = null
        }
    }
    /**
     * Rebuilt by initPermission with the permissions not yet granted; only whether it is empty is
     * used.
     */
    val mPermissionList = ArrayList<String>()

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to
     * initPermission's request.
     */
    val mRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        initUI()

        lv_block.setViewColor(Color.rgb(245, 209, 22))
        lv_block.setShadowColor(Color.parseColor("#dadde2"))
        // Restores the checkbox from the global so the previous choice shows again. The listener
        // is attached further down, so this restore does not go through setSub.
        findViewById<SmoothCheckBox>(R.id.subCheckBox).isChecked = IS_SUB_ACCOUNT == "YES"

        login_btn.setOnClickListener(object : View.OnClickListener {
            // An empty username or password stops here with a toast before the button is disabled.
            // Otherwise the button stays disabled until the login callback re-enables it, so
            // repeated taps cannot send duplicate requests.
            override fun onClick(it: View) {
                // 检查用户名
                if (user_name_edit_text.text.length == 0) {
                    Toast.makeText(
                        this@LoginActivity, "请输入用户名。",
                        LENGTH_LONG
                    ).show()
                    return
                }
                // 检查密码
                if (password_edit_text.text.length == 0) {
                    Toast.makeText(this@LoginActivity, "请输入密码", LENGTH_LONG).show()
                    return
                }
                // 锁定按钮
                it.isEnabled = false
                // 开始登入
                userLogin(user_name_edit_text.text.toString(), password_edit_text.text.toString())
            }
        })

        // 检查全局缓存中对账号密码 是否为空
        if (LOGIN_CACHE_NAME != null && LOGIN_CACHE_NAME!!.isNotEmpty()) {
            // Both fields are filled only when a cached username is non-empty. LOGIN_CACHE_PW is
            // asserted non-null because userLogin sets both values together.
            user_name_edit_text.setText(LOGIN_CACHE_NAME, TextView.BufferType.EDITABLE)
            password_edit_text.setText(LOGIN_CACHE_PW!!, TextView.BufferType.EDITABLE)
        }

        subCheckBox.setOnCheckedChangeListener(object : SmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: SmoothCheckBox?, isChecked: Boolean) {
                setSub(isChecked)
            }
        })

        //如果没有更新就更新版图列表
        val file = File(cache_path + "/RegionList.json")
        // The region list is fetched again when the file is absent or smaller than 216063 bytes,
        // so a short file is replaced on the next start.
        if (!file.exists()) {
            // 联网下载
            GetRegionList()
        } else {
            // 检查字节长度
            if (file.length() < 216063) {
                GetRegionList()
            }
        }

    }

    // 联网下载
    fun GetRegionList() {
            // Streams the region list to the same RegionList.json path that onCreate checks,
            // passing the global TOKEN as a query parameter. Progress is logged as a percentage;
            // for example, 108000 of 216000 bytes prints 50.0 %. The response handler only logs
            // the size of the file on disk.
            Fuel.download(CLOUD_API + "api/common/regions?version=0&token=" + TOKEN)
                .fileDestination { response, url ->
                    File(cache_path + "/RegionList.json")
                }

                .progress { readBytes: Long, totalBytes: Long ->
                    val progress = readBytes.toFloat() / totalBytes.toFloat() * 100
                    println("Bytes downloaded $readBytes / $totalBytes ($progress %)")
                }
                .response { result ->
                    // 检查字节长度
                    val file = File(cache_path + "/RegionList.json")
                    if (file.exists()) {
                        val bytes = file.readBytes()
                        println(bytes.size)
                    }
                }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        //这里判断 是否是4.4版本,并且不是采用了Android 5.0以上的沉浸式状态栏
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            // On API 21 and up the translucent flags are cleared, and the content is laid out
            // behind a transparent status bar that the window draws itself.
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        //状态栏字体设置为深色，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR为SDK23增加的状态栏字体颜色设置属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23
            // This assignment replaces the flags set above with light-status-bar plus
            // layout-fullscreen, which drops LAYOUT_STABLE. The result is dark status icons over
            // the light screen.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        //设置标题
        val titleBar = findViewById<TitleBar>(R.id.title)

        // With eight hex digits parseColor reads AARRGGBB, so the leading 00 alpha makes the bar
        // background fully transparent.
        titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titleBar.setTitleColor(Color.BLACK)
        titleBar.setActionTextColor(Color.parseColor("#007aff"))
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setDividerColor(Color.TRANSPARENT)
        titleBar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val myConstraint = ConstraintSet()

        // 松绑定原来绑在一起的上面顶部
        var myLayout: ConstraintLayout =
            findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone throws if any child lacks an id, so children with id -1 (View.NO_ID)
        // get a generated id first.
        for (item in myLayout.children) {
            if (item.id == View.NO_ID) {
                item.id = View.generateViewId()
            }
        }
        // The cloned constraints reattach the title bar's top to the parent's top with a margin of
        // nativeBarHeight. This keeps the bar below the status bar that the content now draws
        // behind.
        myConstraint.clone(findViewById<ConstraintLayout>(R.id.view))
        // 重新绑定
        myConstraint.connect(
            titleBar.id, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP, getNativeBarHeight()
        )
        myConstraint.applyTo(findViewById<ConstraintLayout>(R.id.view))

    }

    /**
     * Runs on every resume, so coming back from system settings or the Wi-Fi picker re-checks the
     * location providers and the current network.
     */
    override fun onResume() {
        super.onResume()
        // 检查wifi状态
        isLocnEnabled(this@LoginActivity)
    }

    // 运行权限初始化
    fun initPermission() {
        // Cleared first because this can run on every onResume while location is off, and stale
        // entries would pile up.
        mPermissionList.clear()
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                !=
                PackageManager.PERMISSION_GRANTED
            ) {
                mPermissionList.add(permissions[i]) // 添加还未授予的权限
            }
        }
        //申请权限
        if (!mPermissionList.isEmpty()) {
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry of grantResults decides whether the warning toast shows. An empty
        // array, as for a cancelled request, shows nothing.
        if (requestCode == mRequestCode && grantResults.size > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this,
                    "您有未授予的权限，可能影响使用",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Builds four sample items and writes them as JSON to SaveJsonData.json under cache_path. It
     * then reads the file back and parses it with Gson, printing the path, the size and the parsed
     * object to check the round trip.
     */
    fun wirteFakeJson() {
        println("debug start -------")
        val item1 = SimplePannoDataDataItem(
            "全景名0",
            "标签名",
            "lalalala",
            "test.com"
        )
        val item2 = SimplePannoDataDataItem(
            "全景名1",
            "标签名",
            "lalalala",
            "test.com"
        )
        val item3 = SimplePannoDataDataItem(
            "全景名2",
            "标签名",
            "lalalala",
            "test.com"
        )
        val item4 = SimplePannoDataDataItem(
            "全景名3",
            "标签名",
            "lalalala",
            "test.com"
        )
        val datalist: ArrayList<SimplePannoDataDataItem>? =
            arrayListOf<SimplePannoDataDataItem>(item1, item2, item3, item4)
        val data = SimplePannoData(
            "200",
            "ok中文1~9",
            datalist!!
        )

        val gson = Gson()
        // 转化为 Json 串 [String]
        val json = gson.toJson(data)

        // createNewFile runs only when the file is absent. Both it and writeText need the
        // cache_path directory to exist already.
        val file = File(cache_path + "/SaveJsonData.json")
        if (!file.exists()) {
            file.createNewFile()
        }

        println(file.absolutePath)
        file.writeText(json)
        println(file.length())
        println(Environment.getExternalStorageDirectory().absolutePath)

        //  Kotlin 反序列化回对象
        val savedJson: String = file.readText()

        val savedData: SimplePannoData = gson.fromJson(savedJson, SimplePannoData::class.java)
        println(savedData)

        println("debug end ----------")
    }

    // ---- fuel 作 网络请求 ----
    private fun userLogin(username: String, password: String) {
        // *** 开启等待layout ***
        lv_block.visibility = View.VISIBLE
        lv_block.startAnim()

        // 用户名和密码按 JSON 字符串转义
        val gson = Gson()
        // gson.toJson on a String returns it quoted and escaped, so a password like a"b is sent as
        // "a\"b" and cannot break the payload. is_subuser is written as true or false depending on
        // whether IS_SUB_ACCOUNT is non-null.
        val payload =
            "{ \"username\" : " + gson.toJson(username) + " , \"password\" : " + gson.toJson(password) + " , \"is_subuser\": " + (IS_SUB_ACCOUNT != null).toString() + " }"

        Fuel.post(CLOUD_API + "api/company/app/login")
            .jsonBody(payload)
            .responseObject(login_data.Deserializer()) { request, response, result ->
                // *** 取消等待layout ***
                lv_block.visibility = View.INVISIBLE
                lv_block.stopAnim()
                // *** 按钮恢复正常 ***
                login_btn.isEnabled = true
                // result splits into a value and an error. A parsed reply whose code is anything
                // but 200 shows the server msg and returns before any global is changed.
                val (data, error) = result
                if (data != null && error == null) {
                    if (data.code != 200) {
                        // ERROR!
                        // 回到UI线程
                        runOnUiThread {
                            Toast.makeText(
                                this@LoginActivity, "${data.msg}",
                                LENGTH_LONG
                            ).show()
                        }

                        return@responseObject
                    }
                    // data.data is asserted non-null only once code is 200, so a successful reply
                    // must carry a data object.
                    TOKEN = data.data!!.access_token
                    // 成功
                    USER_NAME = data.data!!.nickname
                    PHONE = data.data!!.phone
                    AVATAR = data.data!!.avatar
                    MAX_APPUSER_COUNT = data.data!!.max_appuser_count

                    // 在全局缓存 账号密码
                    LOGIN_CACHE_NAME = username
                    // Credentials are cached only after success; onCreate uses them to prefill the
                    // fields the next time this screen opens.
                    LOGIN_CACHE_PW = password
                    Toast.makeText(this@LoginActivity, "登陆成功。", LENGTH_LONG).show()

                    // Result code 2020 is set before HomeActivity starts, so the screen that
                    // opened login receives it when this one finishes.
                    setResult(2020)
                    // An instance of HomeActivity is constructed only to take its class; the
                    // intent uses just the class.
                    val intent = Intent(this@LoginActivity, HomeActivity().javaClass)
                    Tools.startActivityForResult(
                        true, this@LoginActivity, intent
                    )

                } else {
                    // 登陆失败
                    Toast.makeText(this@LoginActivity, "登陆失败 ，网络错误。", LENGTH_LONG)
                        .show()

                }
            }

    }

    /**  判断位置信息是否开启
     * @return true 表示开启  */
    fun isLocnEnabled(context: Context): Boolean {
        // Location counts as on when any provider is enabled. The finally block then picks the
        // next step: enabled providers lead to the Wi-Fi name check, while none, or an exception
        // before providers were read, leads to initPermission. onResume ignores the returned flag.
        var locationProviders: List<String>? = null
        var isLocationOpen: Boolean = false
        try {
            val lm =
                context.applicationContext.getSystemService(LOCATION_SERVICE) as LocationManager
            locationProviders = lm.getProviders(true) // true 代表判断可用Provider
            if (locationProviders != null && locationProviders.size != 0) {
                isLocationOpen = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (locationProviders != null && locationProviders.isNotEmpty()) {
                println("locnProviders: $locationProviders")
                // 要getwifi的名称了
                getWifiSSID()
            } else {
                println(" Location services disabled")
                initPermission()
            }
        }
        return isLocationOpen
    }

    private fun getWifiSSID() {
        val wifiMgr = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiMgr.getConnectionInfo()
        println("-->" + wifiInfo.ssid)
        // 过滤相机型号名称
        val wifi_filter_name = wifiInfo.ssid.replace("\"", "")
        // A name containing any of the listed substrings is treated as a camera hotspot without
        // internet, and the user is offered the system Wi-Fi picker.
        if (wifi_filter_name.contains("THETAY") || wifi_filter_name.contains("720") || wifi_filter_name.contains("XHW")) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("提示")
            alertDialog.setMessage("检查到可能的的网络问题：\n当前可能连接至相机wifi，所以无法上网。\n请前往设置尝试变更wifi连接。")
            alertDialog.setPositiveButton("wifi设置") { dialog, which ->
                // 跳转到WLAN设置界面代码
                val wifiSettingsIntent = Intent()
                // The PICK_WIFI_NETWORK action opens the system screen for choosing a Wi-Fi
                // network.
                wifiSettingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK")
                startActivity(wifiSettingsIntent)
            }
            alertDialog.setNegativeButton("取消") { dialog, which -> }
            // Showing through runOnUiThread keeps the dialog on the main thread even if this
            // method is reached from another thread.
            runOnUiThread {
                alertDialog.show()
            }
        }
    }
}
