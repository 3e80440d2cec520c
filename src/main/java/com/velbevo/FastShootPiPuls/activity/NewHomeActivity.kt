/*
 * Drives the home screen. On creation it lays out a transparent title bar with an avatar action,
 * shows the user agreement until FIRSTENTER is set, and wires three buttons to other activities.
 * It also fetches a remote global config that fills VERSION and the CLOUD_* base URLs. Each start
 * re-checks runtime permissions, and each resume checks TOKEN against CLOUD_APP_API to set
 * isLogined and registers with the WeChat SDK. The project button and the avatar open the login
 * screen unless isLogined is true and TOKEN is non-empty, and a 2020 result from a started
 * activity marks the user logged in and swaps the avatar.
 */
package com.velbevo.FastShootPiPuls.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.httpGet
import com.shehuan.niv.NiceImageView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velbevo.FastShootPiPuls.AppConfig
import com.velbevo.FastShootPiPuls.Constraint
import com.velbevo.FastShootPiPuls.Current
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.config_data
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

class NewHomeActivity : NavigationActivity() {

    /**
     * Created anew on every onResume by regToWx, and null until the first resume.
     */
    private var api: IWXAPI? = null
    /** The refresh receiver regToWx registered at the last resume. */
    private var wxReceiver: BroadcastReceiver? = null
    /**
     * The avatar view currently in the title bar. onActivityResult replaces it, so the avatar load
     * in initUI writes to whichever view is current when it finishes.
     */
    var userHeaderImageView: NiceImageView?=null

    /**
     * Set only by checkLogin's server reply and by a 2020 activity result. It stays false until
     * one of them runs, so taps before the first check finishes lead to login.
     */
    var isLogined = false
    /**
     * Every entry is checked in initPermission, and if any is missing this whole array is
     * requested again.
     */
    val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
    /**
     * Rebuilt from empty on each initPermission call and used only to decide whether a request is
     * needed.
     */
    val mPermissionList = ArrayList<String>()
    /**
     * Must match the literal 1 tested in onRequestPermissionsResult.
     */
    val mRequestCode = 1
    /**
     * Accepting sets FIRSTENTER to "1", which stops onCreate from showing the dialog again, and
     * declining closes the activity. Dismissing the dialog any other way sets nothing, so it
     * appears again on the next onCreate.
     */
    fun showAlert(){
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertView = inflater.inflate(R.layout.alert_user, null)
        val textView = alertView.findViewById<TextView>(R.id.textView15)
        // Lets the long agreement text scroll inside its TextView.
        textView.movementMethod = ScrollingMovementMethod.getInstance()
        val builder = AlertDialog.Builder(this)
        builder.setTitle("用户协议")
        builder.setView(alertView)
        builder.setPositiveButton("同意") { dialog: DialogInterface, id: Int ->
            FIRSTENTER = "1"
        }
        builder.setNeutralButton("不同意") { dialog: DialogInterface, id: Int ->
            finish()
        }
        val dialog: AlertDialog? = builder.create()
        dialog?.show()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_home_activity)
        initUI()
        if(FIRSTENTER==null) {
            showAlert()
        }
        findViewById<Button>(R.id.album_btn).setOnClickListener {
            var intent = Intent(this, NewAlbumActivity().javaClass)
            Tools.startActivityForResult(false, this, intent)
        }
        findViewById<Button>(R.id.project_btn).setOnClickListener {
            // Both a false isLogined and a null or empty TOKEN lead to login, and HomeActivity
            // opens only when both checks pass.
            if(isLogined==false){
                var intent = Intent(this, LoginActivity().javaClass)
                Tools.startActivityForResult(false, this, intent)
            }
            else {
                if(TOKEN.isNullOrEmpty()){
                    var intent = Intent(this, LoginActivity().javaClass)
                    Tools.startActivityForResult(false, this, intent)
                }
                else {
                    var intent = Intent(this, HomeActivity().javaClass)
                    Tools.startActivityForResult(false, this, intent)
                }
            }
        }
        findViewById<Button>(R.id.camera_btn).setOnClickListener {
            var intent = Intent(this, SaveToAlbumActivity().javaClass)
            Tools.startActivityForResult(false, this, intent)
        }

        // The config arrives asynchronously, so the checkLogin in onResume can run before it and
        // use the earlier CLOUD_APP_API.
        configInit()

    }
    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, including after login, so isLogined follows the
        // server's answer for the current TOKEN.
        checkLogin()
        regToWx()

    }
    /**
     * Registers the app id right away and again whenever the refresh broadcast arrives. Each call
     * creates and registers another receiver object, which onPause unregisters.
     */
    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, Constraint.WX_ID, true);
        api?.registerApp(Constraint.WX_ID)
        // 将应用的appId注册到微信

        // 建议动态监听微信启动广播进行注册到微信
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // 将该app注册到微信
                api?.registerApp(Constraint.WX_ID)
            }
        }.also { wxReceiver = it }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(wxReceiver)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a denied permission is requested again each time the activity
        // returns to the foreground.
        initPermission()
    }
    fun initPermission(){
        mPermissionList.clear()
        for (permission in permissions) {

            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(permission)
            }

        }
        if(mPermissionList.isNotEmpty()){
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode==1){
            // Only the first result is read, which is WRITE_EXTERNAL_STORAGE for the request made
            // in initPermission. An empty result array shows no toast.
            if((grantResults.size)>0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
            }
        }

    }
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {

        // 沉浸式状态栏
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView: View = window.decorView
            val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.setSystemUiVisibility(option)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        // 状态栏透明后，将状态栏字体设为深色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val bar = findViewById<TitleBar>(R.id.titlebar);
        // In this ARGB string the leading 00 alpha makes the background fully transparent,
        // whatever the 64b4ff colour.
        bar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        bar.setTitleColor(Color.BLACK)

        bar.setActionTextColor(Color.parseColor("#007aff"))

        bar.setLeftVisible(true)
        bar.setLeftText("欢迎")
        bar.setLeftTextColor(Color.parseColor("#0487FF"))
        bar.setDividerColor(Color.TRANSPARENT)

        // The !! throws if the drawable cannot be turned into a bitmap.
        var userBitmap = Tools.getBitmap(this, R.drawable.user_head_navbar_icon)!!
        // The tap handler reads isLogined and TOKEN at tap time, so it follows later changes to
        // them.
        var userImg: NiceImageView = bar.addAction(object : TitleBar.UIImageAction(userBitmap) {
            override fun performAction(view: View?) {
                if(isLogined && !TOKEN.isNullOrEmpty()){
                    showLogout()
                }
                else {
                    var intent = Intent(this@NewHomeActivity, LoginActivity().javaClass)
                    Tools.startActivityForResult(false, this@NewHomeActivity, intent)
                }
            }
        }) as NiceImageView
        userHeaderImageView = userImg
          val set = ConstraintSet()
        val lay=findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone matches constraints by view id, so children without ids get
        // generated ones first.
        for(v in lay.children) {
            if(v.id == View.NO_ID) {
                v.id = View.generateViewId();
            }
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // 控制组件需要相应的更新一下自己的id ,不然约束无法 match
        set.connect(bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
        if(AVATAR!=null&&AVATAR!!.isNotEmpty()){
            // Uses an 800 ms timeout, and on any error the default icon stays. Only setImageBitmap
            // is posted with runOnUiThread.
            Fuel.get(AVATAR!!).timeout(800).response { _, _, result ->
                val (bytes, error) = result
                if (bytes != null && error == null) {
                    val avatarBitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    runOnUiThread{
                        userHeaderImageView?.setImageBitmap(avatarBitmap)
                    }
                }
            }
        }
    }
    /**
     * Reached only while logged in. Logging out clears TOKEN and the cached name and password but
     * leaves isLogined as it was, so the TOKEN check at the next tap sends the user to login.
     */
    fun showLogout(){
        val logoutAlert = androidx.appcompat.app.AlertDialog.Builder(this)
        logoutAlert.setTitle("提示")
        logoutAlert.setMessage("请选择操作：")
        logoutAlert.setPositiveButton("退出登陆") { dialog: DialogInterface, id: Int ->
            TOKEN = null
            LOGIN_CACHE_NAME=null
            LOGIN_CACHE_PW=null
            var intent = Intent(this, LoginActivity().javaClass)
            Tools.startActivityForResult(false, this, intent)
        }
        // A sub-account, where IS_SUB_ACCOUNT equals "YES", gets no sub-account management button,
        // while any other value, including null, does.
        if(IS_SUB_ACCOUNT!="YES"){
            logoutAlert.setNegativeButton("管理子账号"){ d,_ ->
                var intent = Intent(this, ManagerActivity().javaClass)
                Tools.startActivityForResult(false, this, intent)
            }
        }
        runOnUiThread{
            logoutAlert.show()
        }
    }
    fun configInit(){
        val url = System.getProperty("globalconfig.url", "https://api.config-host.example/content/js/globalconfig?json=true")
        // One request: its handler logs in debug builds, then parses the body with
        // config_data.Deserializer.
        url.httpGet()
                .responseObject(config_data.Deserializer()) { request, response, result ->
                    if (AppConfig.isDebug) {
                        AppConfig.FuelDebugPrint(request, response)
                    }
                    val (data, err) = result
                    if(data!=null&&err==null){
                        // Values are copied only when parsing succeeded and the data block is
                        // present, so a failure keeps the earlier values.
                        if(data.data!=null) {
                            VERSION = data.data!!.VERSION;
                            CLOUD_API = data.data!!.CLOUD_API;
                            CLOUD_FILE_API = data.data!!.CLOUD_FILE_API;
                            CLOUD_APP_API = data.data!!.CLOUD_APP_API;
                            Constraint.cookieDomain = data.data!!.COOKIE_DOMAIN ?: Constraint.cookieDomain
                        }
                    }

                }
    }

    private fun checkLogin() {
        // With no TOKEN there is no request, and isLogined keeps its value.
        if(TOKEN==null) return;
        var params = listOf("token" to TOKEN)
        val url = CLOUD_APP_API+"api/panorama/company/panos/1/1"
        url.httpGet(params)
                .responseObject(Current.Deserializer()) { _, _, result ->
                    val (data, err) = result
                    // A network or parse error leaves isLogined unchanged, so an earlier true
                    // survives a failed check, and only a reply with code 200 counts as logged in.
                    if(err==null&&data!=null){
                        if(data.code!=200){
                            isLogined = false
                            return@responseObject
                        }
                        isLogined = true
                    }
                }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        System.out.println(requestCode)
        // This screen treats 2020 as a successful login, and for any other result code it only
        // prints the request code.
        if(resultCode==2020){
            isLogined = true
            if(AVATAR!=null&&AVATAR!!.isNotEmpty()){
                // Unlike the fetch in initUI, this one sets no timeout, and any non-null body
                // rebuilds the avatar action.
                Fuel.get(AVATAR!!).response { req, res, result ->
                    val (bytes, error) = result
                    if (bytes != null) {
                        val avatarBitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        var bar = findViewById<TitleBar>(R.id.titlebar);
                        // Clearing first keeps one avatar action instead of adding another after
                        // each login.
                        bar.removeAllActions()
                        var userImg: NiceImageView = bar.addAction(object : TitleBar.UIImageAction(avatarBitmap) {
                            override fun performAction(view: View?) {
                                if(isLogined && !TOKEN.isNullOrEmpty()){
                                    showLogout()
                                }
                                else {
                                    var intent = Intent(this@NewHomeActivity, LoginActivity().javaClass)
                                    Tools.startActivityForResult(false, this@NewHomeActivity, intent)
                                }

                            }
                        }) as NiceImageView
                        userHeaderImageView = userImg
                    }
                }
            }
        }
    }

}
