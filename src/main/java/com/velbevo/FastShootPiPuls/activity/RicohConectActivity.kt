/*
 * Connects the phone to a camera over Wi-Fi and then sends the user to the shooting screen. From
 * onStart a one-shot timer waits two seconds and then starts a repeating timer that polls the
 * camera's state endpoint every two seconds. The reply's _apiVersion picks the path: version 1
 * opens a session and asks the camera for client version 2, while version 2 goes straight on.
 * Every successful path, and some failed ones, ends in jumpToShooting, which opens the shooting
 * activity by itself only the first time. The shoot type and album id read from the launching
 * intent are passed along each time, and onPause stops the polling.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.util.Timer
import java.util.TimerTask

class RicohConectActivity:NavigationActivity() {
    /**
     * Repeating poll timer, replaced on each loopCheckContect call and cancelled by the status
     * callback once a known version answers, or by onPause.
     */
    var timer: Timer? = null
    /**
     * Holds the request still in flight so the next poll and onPause can cancel it before it
     * answers.
     */
    private var checkStatueRequest: CancellableRequest? = null
    /**
     * One-shot timer that only delays the start of polling by two seconds after onResume.
     */
    private var checkTimer: Timer? = null
    /**
     * Keeps "创建" unless the launching intent supplies a non-empty shootType.
     */
    private var shootType = "创建"
    /**
     * Stays null when the albumID extra is missing or negative, and is then forwarded as -1.
     */
    private var albumID: Int? = null
    /**
     * Cleared after the first automatic launch and never reset, so later connections show a dialog
     * instead of opening the shooting screen again.
     */
    private var isFirstEnter = true

    /**
     * Gson model of the state reply, of which only state._apiVersion is read; a reply without a
     * state object leaves state null.
     */
    data class CheckStatueRequest(var fingerprint: String = "", var state: CheckStatueRequestStatue?) {
        class Deserializer : ResponseDeserializable<CheckStatueRequest> {
            override fun deserialize(content: String) =
                Gson().fromJson(content, CheckStatueRequest::class.java)
        }
    }

    data class CheckStatueRequestStatue(var _apiVersion:Int?)
    {
        class Deserializer : ResponseDeserializable<CheckStatueRequestStatue> {
            override fun deserialize(content: String) =
                Gson().fromJson(content, CheckStatueRequestStatue::class.java)
        }
    }

    /**
     * Model of the startSession reply; only results.sessionId is used.
     */
    data class StartSession(val name:String,var state:String,var results :SessionResults)
    {
        class Deserializer : ResponseDeserializable<StartSession> {
            override fun deserialize(content: String) =
                Gson().fromJson(content, StartSession::class.java)
        }
    }

    data  class  SessionResults( val sessionId:String,var timeout:Int)
    {
        class Deserializer : ResponseDeserializable<SessionResults> {
            override fun deserialize(content: String) =
                Gson().fromJson(content, SessionResults::class.java)
        }
    }

    /**
     * Model of the setOptions reply; name and state are compared with "camera.setOptions" and
     * "done".
     */
    data  class ClientVersion(val name:String ,var state:String)
    {
        class Deserializer : ResponseDeserializable<ClientVersion> {
            override fun deserialize(content: String) =
                Gson().fromJson(content, ClientVersion::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ricoh_camera_conect_activity)
        initUI()
        // Missing extras fall back to "创建" and -1, which the checks below leave as the field
        // defaults.
        val type = this.intent.getStringExtra("shootType") ?: "创建"
        val albumID = this.intent.getIntExtra("albumID", -1)
        if (type.isNotEmpty()){
            this.shootType = type
        }
        if (albumID> -1){
            this.albumID = albumID
        }

        //下一步按钮跳转
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            println("conect")
            val RiochCameraShootActivityIntent = Intent(this, RiochCameraShootActivity()::class.java)
            RiochCameraShootActivityIntent.putExtra("shootType", this.shootType)
            RiochCameraShootActivityIntent.putExtra("albumID", this.albumID ?: -1)
            Tools.startActivityForResult(
                false,
                this,
                RiochCameraShootActivityIntent
            )
        }

        // Opens the system Wi-Fi picker so the user can join the camera's network by hand.
        findViewById<Button>(R.id.seting_wifi_btn).setOnClickListener {
            val intent = Intent().apply {
                action = "android.net.wifi.PICK_WIFI_NETWORK"
            }
            startActivity(intent)
        }
    }


    private fun jumpToShooting(){
        //跳转
        runOnUiThread {
            if (isFirstEnter){

                val RiochCameraShootActivityIntent = Intent(this, RiochCameraShootActivity()::class.java)
                RiochCameraShootActivityIntent.putExtra("shootType", this.shootType)
                RiochCameraShootActivityIntent.putExtra("albumID", this.albumID ?: -1)
                Tools.startActivityForResult(
                    false,
                    this,
                    RiochCameraShootActivityIntent
                )
                isFirstEnter = false
            }
            else{
                // Reached on later connections, for example after returning from the shooting
                // screen; the user is only told and offered the button and dialog.
                Toast.makeText(this, "已经连接到相机", Toast.LENGTH_SHORT ).show()
                findViewById<Button>(R.id.next_btn).isEnabled = true
                findViewById<TextView>(R.id.statue_textview).text = "已经连接到相机"
                findViewById<Button>(R.id.next_btn).text = "去拍摄"
                showConnected()
            }
        }
    }

    /**
     * The positive button builds the same intent as the next button; the negative button only
     * closes the dialog.
     */
    private fun showConnected() {
        // 创建对话框
        val builder = AlertDialog.Builder(this)
        builder.setTitle("已经连接相机")
        builder.setMessage("已经连接相机，可以开始拍摄。")
        builder.setPositiveButton("去拍摄") { dialog, which ->
            val RiochCameraShootActivityIntent = Intent(this, RiochCameraShootActivity()::class.java)
            RiochCameraShootActivityIntent.putExtra("shootType", this.shootType)
            RiochCameraShootActivityIntent.putExtra("albumID", this.albumID ?: -1)
            Tools.startActivityForResult(
                false,
                this,
                RiochCameraShootActivityIntent
            )
        }
        builder.setNegativeButton("取消") { dialog, which ->
        }
        runOnUiThread {
            builder.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Next stays disabled on every resume until a connection reply re-enables it after the
        // first launch.
        findViewById<Button>(R.id.next_btn).isEnabled = false
        val timerTask = object : TimerTask() {
            override fun run() {
                loopCheckContect()
            }
        }
        checkTimer = Timer()
        // Runs once after 2000 ms; loopCheckContect then runs on this timer's thread.
        checkTimer?.schedule(timerTask, 2000)
    }

    //循环检测相机是否连接
    // Synchronized with onPause, and nothing starts once onPause has cleared checkTimer.
    @Synchronized
    private fun loopCheckContect() {
        if (checkTimer == null) return
        timer = Timer()
        // First tick at 0 ms, then every 2000 ms. Each tick cancels the previous request, so at
        // most one state request is outstanding.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                println("loopCheckContect()--->?")
                checkThetaCameraStatue {
                    timer?.cancel()
                    timer = null

                }
            }
        }, 0, 2000)
    }

    /**
     * Only a reply whose _apiVersion is 1 or 2 calls the callback, which stops polling. Failed
     * requests, a missing state and any other version leave the timer running. For example,
     * {"state":{"_apiVersion":2}} stops the timer and goes to jumpToShooting. It is synchronized
     * with onPause, so a tick that comes after onPause has cleared the timer sends nothing.
     */
    @Synchronized
    fun checkThetaCameraStatue(callback: () -> Unit) {
        if (timer == null) return
        checkStatueRequest?.cancel()
        checkStatueRequest = Fuel.post("http://${System.getProperty("camera.ricoh.host", "192.168.1.1")}/osc/state")
            .responseObject(CheckStatueRequest.Deserializer()) { _, _, result ->
                val (data, error) = result
                if (data?.state?._apiVersion !== null) {
                    if (data.state!!._apiVersion != null && data.state!!._apiVersion == 1) {
                        //老版本
                        callback()
                        // Version 1 needs a session and a client-version change before shooting;
                        // polling is already stopped here.
                        tryGetSession()
                    }else
                        if (data.state!!._apiVersion != null && data.state!!._apiVersion == 2) {
                            //新版本
                            callback()
                            jumpToShooting()
                        }
                }else {
                    println("错误响应")
                }
            }
    }

    /**
     * Starts a session on the camera. If the request or parsing fails, it still goes to
     * jumpToShooting. An empty sessionId only logs, and nothing further happens because polling
     * has stopped.
     */
    private fun tryGetSession()
    {
        var jsonObject = """{ 
    "name": "camera.startSession", 
    "parameters": {} 
}"""

        Fuel.post("http://${System.getProperty("camera.ricoh.host", "192.168.1.1")}/osc/commands/execute")
            .header("Content-Type", "application/json;charset=utf-8")
            .header("Accept", "application/json")
            .body(jsonObject)
            .responseObject(StartSession.Deserializer()) { _, _, result ->
                val (data, error) = result
                if (data != null && error == null) {
                    if (data.results.sessionId == "") {
                        println(" session id is null ")
                    }
                    else {
                        //设置v2
                        tryChangeClientVersion(data.results.sessionId)
                    }
                }
                else {
                    jumpToShooting()
                }
            }
    }

    /**
     * Sends setOptions with clientVersion 2 for the given session. Gson.toJson turns the id into a
     * quoted, escaped JSON string, so abc becomes "abc" in the body.
     */
    private fun tryChangeClientVersion(sessionID:String)
    {
        var jsonObject = """{ 
    "name": "camera.setOptions", 
    "parameters": { 
        "sessionId": ${Gson().toJson(sessionID)}, 
        "options": { 
            "clientVersion": 2 
        } 
    } 
}"""
        Fuel.post("http://${System.getProperty("camera.ricoh.host", "192.168.1.1")}/osc/commands/execute")
            .header("Content-Type", "application/json;charset=utf-8")
            .header("Accept", "application/json")
            .body(jsonObject)
            .responseObject(ClientVersion.Deserializer()) { _, _, result ->
                val (data, error) = result
                if (data != null && error == null) {

                    // Only a reply named camera.setOptions with state done counts as success; any
                    // other parsed reply just logs. A transport or parse error below still
                    // proceeds to shooting.
                    if (data.name == "camera.setOptions" && data.state == "done") {
                        jumpToShooting()
                    }else {
                        println("ChangeClientVersion-->done : fail ")
                        }
                }
                else {
                    jumpToShooting()
                }
            }
    }



    /**
     * Cancels the request and both timers so nothing polls while hidden; onResume schedules them
     * again.
     */
    @Synchronized
    override fun onPause() {
        super.onPause()
        checkStatueRequest?.cancel()
        checkStatueRequest = null
        timer?.cancel()
        timer = null
        checkTimer?.cancel()
        checkTimer = null
    }

    /**
     * Cancels whatever onPause has not already cleared when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkStatueRequest?.cancel()
        checkStatueRequest = null
        timer?.cancel()
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initUI(){

        // Picks the window setup from hasKitKat and hasLollipop. The Lollipop branch draws a
        // transparent status bar over a layout that extends behind it.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On M and later this replaces the flags set above: LAYOUT_STABLE is dropped and
            // LIGHT_STATUS_BAR makes the status icons dark on the light bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val topBar = findViewById<TitleBar>(R.id.title_bar)

        topBar.setBackgroundColor(android.graphics.Color.parseColor("#0064b4ff"))
        topBar.setTitleColor(android.graphics.Color.BLACK)
        topBar.setActionTextColor(Color.parseColor("#007aff"))
        topBar.setLeftVisible(true)
        topBar.setLeftText("返回")
        // This later call overrides the black title color set above.
        topBar.setTitleColor(android.graphics.Color.parseColor("#0487FF"))
        topBar.setLeftTextColor(android.graphics.Color.parseColor("#0487FF"))
        topBar.setLeftImageResource(R.drawable.back_icon_blue)
        topBar.setTitle("连接理光相机")
        topBar.setDividerColor(Color.TRANSPARENT)
        topBar.setLeftClickListener {
            this.finish()
        }

        val constraintSet = ConstraintSet()
        val cl = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone throws if any child lacks an id, so children without one get a
        // generated id first.
        cl.children.forEach { child ->
            if(child.id == View.NO_ID){
                child.id = View.generateViewId()
            }
        }
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))

        // Pushes the title bar down by getNativeBarHeight so it sits below the status bar that the
        // fullscreen layout flags draw under.
        constraintSet.connect(topBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, this.getNativeBarHeight())

        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes RESULT_CLOSE up the chain, so when the shooting screen closes with it, this
        // screen closes too.
        if (resultCode == RESULT_CLOSE){
            this.setResult(RESULT_CLOSE)
            this.finish()
        }
    }

}
