package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.fragment.ShootAlbumFragment
import com.velbevo.FastShootPiPuls.network.HttpConnector
import com.velbevo.FastShootPiPuls.network.HttpEventListener
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.ui.java.LVBlock
import com.velbevo.FastShootPiPuls.view.MJpegInputStream
import com.velbevo.FastShootPiPuls.view.MJpegView

import java.io.File
import java.io.IOException
import java.util.Timer

import kotlin.concurrent.scheduleAtFixedRate

import org.json.JSONException

class RiochCameraShootActivity : NavigationActivity() {
    /**
     * Current preview task; set by startpreView, and cancelled and nulled by stopLive, onPause and
     * onDestroy.
     */
    private var mylivetask: myLiveTask? = null
    var shootedPhotos = ArrayList<Photo>()
    /**
     * Stays null unless the launching intent passed a non-negative albumID; the album button and
     * saveToAlbum do nothing while it is null.
     */
    private var albumID: Int? = null
    private var isPreView = true
    var connector = HttpConnector(System.getProperty("camera.ricoh.host", "192.168.1.1"))
    private var albumFragment = ShootAlbumFragment()
    private var liveView: MJpegView? = null
    /**
     * Compared with "添加" in saveToAlbum; only that value makes new photos go into an existing
     * saved album.
     */
    private var shootType = "创建"
    private var isFragmentShowed = false
    /**
     * The setter sends the camera command before storing the new value, so the field already
     * matches the request that is in flight.
     */
    var hdr_enable: Boolean = false
        set(hdrValue) {
            setHDREnable(hdrValue)
            field = hdrValue
        }

    /**
     * Switches the camera's filter option between "hdr" and "off" with a camera.setOptions
     * command. The switch stays disabled until the camera answers, which blocks a second toggle
     * while one request is pending.
     */
    private fun setHDREnable(setHDR: Boolean = true) {
        val hdr_enable_checkbox = findViewById<SwitchButton>(R.id.is_hdr_switch)
        hdr_enable_checkbox.isEnabled = false
        val cmdHDR = """
                {
    "name": "camera.setOptions",
    "parameters": {
        "options": {
            "_filter": "hdr"
        }
    }
}
        """

        val cmdDisHDR = """
                {
    "name": "camera.setOptions",
    "parameters": {
        "options": {
            "_filter": "off"
        }
    }
}
        """
        val cmd: String = if (setHDR) {
            cmdHDR
        } else {
            cmdDisHDR
        }
        // Execute endpoint that receives JSON commands of the form {"name": ..., "parameters":
        // ...}.
        val executeUrl = "http://${System.getProperty("camera.ricoh.host", "192.168.1.1")}/osc/commands/execute"
        Fuel.post(executeUrl)
            .jsonBody(cmd)
            .responseString { req, res, result ->
                println(req)
                println(res)
                val (json_data, err) = result
                // The switch is re-enabled whether or not the request succeeded, so a failed
                // request never leaves it locked.
                runOnUiThread {
                    val hdr_enable_checkbox =
                        findViewById<SwitchButton>(R.id.is_hdr_switch)
                    hdr_enable_checkbox.isEnabled = true
                }
                if (json_data != null) {
                    // A reply that contains "done" counts as success; any other body, or no body,
                    // gives no toast.
                    if (json_data.contains("done")) {
                        runOnUiThread {
                            Toast.makeText(
                                this@RiochCameraShootActivity,
                                "修改成功  " + if (setHDR) "开启暗房亮拍模式" else "已经关闭暗房亮拍模式",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
    }

    private var checkTimer: Timer? = null
    private var checkStatueRequest: CancellableRequest? = null
    /**
     * Failed state checks in a row; a good reply resets it.
     */
    var statuteErrorCount = 0
    /**
     * True from the shoot button until the camera reports the capture's file or an error, so the
     * state checks leave the shoot button off meanwhile.
     */
    @Volatile
    private var isShooting = false

    /**
     * Starts the view's player first, then the background task that opens the stream and hands it
     * to the view in onPostExecute.
     */
    private fun startpreView() {
        liveView?.play()
        mylivetask = myLiveTask()
        mylivetask!!.execute(System.getProperty("camera.ricoh.host", "192.168.1.1"))
        isPreView = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.new_ricoh_shoot_activity)

        initUI()

        liveView = findViewById<MJpegView>(R.id.live_view_image)
        // A missing extra falls back to "创建", and an empty string leaves the field's default in
        // place.
        val shootTypeIn = intent.getStringExtra("shootType")
        val ii = shootTypeIn ?: "创建"

        val albumIDIn = intent.getIntExtra("albumID", -1)

        if (ii != "") {
            shootType = ii
        }
        if (albumIDIn > -1) {
            albumID = albumIDIn
        }

        val album_btn = findViewById<Button>(R.id.album_btn)
        // Opens the album card only when an album id was passed in; otherwise the tap does
        // nothing.
        album_btn!!.setOnClickListener {
            albumID?.let {
                val bundle = Bundle()
                bundle.putInt("albumID", it)
                albumFragment.arguments = bundle
                replaceCard(albumFragment)
            }
        }

        var shooted_count_text_view = findViewById<TextView>(R.id.shooted_count)
        shooted_count_text_view!!.text = "0"
        shooted_count_text_view!!.visibility = View.INVISIBLE

        // Preset label buttons: a tap replaces the whole title field with the button's text
        // instead of appending to it.
        val button_array = arrayOf<Button>(
            findViewById<Button>(R.id.button0),
            findViewById<Button>(R.id.button1),
            findViewById<Button>(R.id.button2),
            findViewById<Button>(R.id.del_btn),
            findViewById<Button>(R.id.button4),
            findViewById<Button>(R.id.button5),
            findViewById<Button>(R.id.button6),
            findViewById<Button>(R.id.button7),
            findViewById<Button>(R.id.button8),
            findViewById<Button>(R.id.button9),
            findViewById<Button>(R.id.button12),
        )

        for (bt: Button in button_array) {
            bt.setOnClickListener {
                val txt = bt.text.toString()
                findViewById<EditText>(R.id.title_edittext).setText(
                    txt,
                    TextView.BufferType.EDITABLE
                )
            }
        }

        // The shoot button stays disabled until the camera reports the file or the download
        // fails; after a capture error the next good state check turns it on again. This keeps
        // one capture running at a time.
        findViewById<Button>(R.id.ok_btn).setOnClickListener {

            findViewById<Button>(R.id.ok_btn).isEnabled = false;
            isShooting = true
            val lv_block = findViewById<LVBlock>(R.id.lv_block)
            lv_block?.visibility = (View.VISIBLE)
            findViewById<LVBlock>(R.id.lv_block).startAnim()
            // The preview stream is stopped before the capture request is sent.
            stopLive()
            doTakePicTask()

            findViewById<TextView>(R.id.shoot_staute_text_view).text = "拍摄中..."
        }

        // Disables the switch before flipping the flag; the hdr_enable setter then sends the
        // command, and its reply enables the switch again.
        findViewById<SwitchButton>(R.id.is_hdr_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            val hdr_enable_checkbox = findViewById<SwitchButton>(R.id.is_hdr_switch)
            hdr_enable_checkbox.isEnabled = false
            hdr_enable = !hdr_enable
        }


        startpreView()


        val finishButton = findViewById<Button>(R.id.finish_btn)

        // Clears the cached photo list and marks the result as close before opening the next
        // screen, so screens below can close in turn through onActivityResult.
        finishButton!!.setOnClickListener {
            Shooted_Photos_Cache = null
            val intent = Intent(this@RiochCameraShootActivity, NewAlbumActivity::class.java)
            setResult(RESULT_CLOSE)
            Tools.startActivityForResult(true, this@RiochCameraShootActivity, intent)
        }
    }


    override fun onResume() {
        super.onResume()
        // Disabled until the first state check that gets an answer from the camera.
        findViewById<Button>(R.id.ok_btn).isEnabled = false;
        checkCameraConnect()
        if (mylivetask == null && !isShooting) {
            startpreView()
        }
    }

    /**
     * Cancels any running timer first, so only one polling loop exists. It then polls every 2000
     * ms starting at once, and after the failure callback fires it stops polling and shows the
     * error dialog.
     */
    private fun checkCameraConnect() {
        checkTimer?.cancel()
        checkTimer = Timer()
        checkTimer?.scheduleAtFixedRate(delay = 0, period = 2000) {
            checkThetaCameraStatue() {
                showErrorConnect()
                checkTimer?.cancel()
                checkTimer = null
            }

        }
    }

    /**
     * Called from onPause so no state requests go out while the screen is in the background.
     */
    private fun disCheckCameraConnect() {
        checkTimer?.cancel()
        checkTimer = null
    }

    /**
     * 检查 theta 状态
     */
    internal fun checkThetaCameraStatue(callback: () -> Unit) {
        // Each new check cancels the previous request that is still pending, so slow replies
        // cannot pile up when the timer fires every 2 s.
        checkStatueRequest?.cancel()
        val respUrl = "http://${System.getProperty("camera.ricoh.host", "192.168.1.1")}"
        checkStatueRequest =
            Fuel.post("${respUrl}/osc/state")
                .responseObject(RicohConectActivity.CheckStatueRequest.Deserializer()) { req, res, result ->
                    val (reply, error) = result
                    // A reply that can't be turned into a state, or no reply at all, counts as one
                    // failure. For example, counts 1, 2, 3 give a callback on the third failure,
                    // and the counter goes back to 0.
                    if (reply?.state == null) {
                        statuteErrorCount++
                        if (statuteErrorCount > 2) { // 连续三次检查失败后回调
                            statuteErrorCount = 0
                            callback()
                        }
                    } else {
                        statuteErrorCount = 0
                        runOnUiThread {
                            findViewById<Button>(R.id.ok_btn).isEnabled = !isShooting
                        }
                    }
                }
    }

    /**
     * On the check-camera button it opens the system Wi-Fi picker and closes this screen; cancel
     * only dismisses the dialog. The dialog is shown through runOnUiThread.
     */
    internal fun showErrorConnect() {
        findViewById<LVBlock>(R.id.lv_block).stopAnim()
        findViewById<LVBlock>(R.id.lv_block)?.visibility = (View.INVISIBLE)
        val alert = AlertDialog.Builder(this)
        alert.setTitle("相机连接可能出错")
        alert.setMessage("可能已经断开与相机的连接，请检查。已经拍摄的照片已经保存至相册。")
        alert.setPositiveButton("检查网络") { _, _ ->
            val settintIntent = Intent().apply {
                action = WifiManager.ACTION_PICK_WIFI_NETWORK
            }
            startActivity(settintIntent)
            finish()
        }
        alert.setNegativeButton("取消") { _, _ ->

        }
        runOnUiThread { alert.show() }

    }

    /**
     * Reads the cached photo list as an Album. If it has entries, it lists their names and offers
     * to add them to shootedPhotos and refresh the recycler view. A null or empty cache shows
     * nothing.
     */
    private fun checkAlbumChache() {
        val jsonEntries = Shooted_Photos_Cache
        if (jsonEntries?.isNotEmpty() == true) {
            val gson = Gson()
            val albumCache: Album? = gson.fromJson(jsonEntries, Album::class.java)
            if (albumCache != null) {
                if (!albumCache.datas.isEmpty()) {
                    val alert = AlertDialog.Builder(this)
                    alert.setTitle("发现未保存的照片！")
                    var message = "发现以下照片还没有保存：\n"
                    for (p in albumCache.datas) {
                        message += (p.name + "\n")
                    }
                    message += "是否添加这些照片？"
                    alert.setMessage(message)
                    alert.setPositiveButton("添加") { _, _ ->
                        shootedPhotos.addAll(albumCache.datas)
                        this.findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                    }
                    alert.setNegativeButton("取消") { _, _ ->

                    }
                    runOnUiThread { alert.show() }
                }
            }
        }


    }

    /**
     * The capture runs on a new thread. The listener's flags live in this one anonymous object, so
     * each capture starts with a clean state.
     */
    fun doTakePicTask() {
        Thread {
            connector.takePicture(object : HttpEventListener {
                private var ImageAdd = false
                private var latestCapturedFileId: String? = null
                override fun onCheckStatus(newStatus: Boolean) {
                    if (newStatus) {
                        println("takePicture:FINISHED")
                    } else {
                        println(("takePicture:IN PROGRESS"))
                    }
                }

                // Remembers the last file id the camera reported; onCompleted posts only this
                // value.
                override fun onObjectChanged(latestCapturedFileId: String?) {
                    ImageAdd = true
                    this.latestCapturedFileId = latestCapturedFileId
                    println("ImageAdd:" + "FileId " + this.latestCapturedFileId)
                }

                override fun onCompleted() {
                    println("CaptureComplete")
                    // A capture that completes without an object change posts nothing, so no
                    // download starts.
                    if (ImageAdd) {
                        println(latestCapturedFileId)
                        val msg = Message.obtain()
                        msg.obj = this.latestCapturedFileId
                        handle.sendMessage(msg)
                    }
                }

                // The loading block and status go back to ready and the preview starts again.
                override fun onError(errorMessage: String?) {
                    println(("CaptureError " + errorMessage))
                    isShooting = false
                    runOnUiThread {
                        findViewById<LVBlock>(R.id.lv_block)?.visibility = (View.INVISIBLE)
                        findViewById<LVBlock>(R.id.lv_block).stopAnim()
                        findViewById<TextView>(R.id.shoot_staute_text_view).text = "拍摄就绪"
                        startpreView()
                    }
                }
            })
        }.start()
    }

    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread even
     * though the capture thread posts to it.
     */
    val handle: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            println("msg->" + msg?.obj)
            // The message object is the captured file id, used directly as the download URL.
            imageFileDownloadByUrl(msg?.obj.toString())
            isShooting = false
            findViewById<Button>(R.id.ok_btn).isEnabled = true;
        }
    }

    @SuppressLint("SetTextI18n")
    fun addNewDataNow(fileName: String) {
        findViewById<Button>(R.id.ok_btn).isEnabled = true;
        var text = findViewById<EditText>(R.id.title_edittext)
        // Used when the title field is empty.
        var title = "未命名"
        if (text.text.toString().isNotEmpty()) {
            title = text.text.toString()
        }
        val path = picture_path + "/" + fileName
        val photo = Photo(title, path, getNow())
        shootedPhotos.add(photo)
        saveToAlbum(title, path)
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.progress_bar).progress = 0
            findViewById<LVBlock>(R.id.lv_block)?.visibility = (View.INVISIBLE)
            findViewById<LVBlock>(R.id.lv_block).stopAnim()
            findViewById<TextView>(R.id.shoot_staute_text_view).text = "拍摄就绪"
            // Shows the session count with a plus sign, e.g. "+3" after three downloads.
            findViewById<TextView>(R.id.shooted_count).text = "+" + shootedPhotos.size
            findViewById<TextView>(R.id.shooted_count).visibility = View.VISIBLE
        }

        startpreView()

    }

    /**
     * Takes the part after the last slash as the file name, e.g. ".../100RICOH/R0010001.JPG" gives
     * "R0010001.JPG". A URL that ends in "/" gives an empty name and returns before any download
     * starts.
     */
    private fun imageFileDownloadByUrl(url: String) {

        var fileName = url.split("/").last()
        if (fileName.isEmpty()) {
            return
        }
        runOnUiThread {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar).progress = 0
        }

        println("start download file $fileName")
        // 下载保存的文件
        val saveFile = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            fileName
        )

        Fuel.download(url)
            .fileDestination { response, request ->
                saveFile
            }
            .progress { readBytes, totalBytes ->
                val progress = readBytes.toFloat() / totalBytes.toFloat() * 100
                println("Bytes downloaded $readBytes / $totalBytes ($progress %)")
                val progress_text = String.format("%.1f", progress);
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.progress_bar).progress =
                        (progress).toInt()
                }
            }
            .response { req, res, result ->
                val (byte_json_data, err) = result
                // A failed download shows the retry dialog, re-enables the shoot button, clears the
                // loading block and restarts the preview.
                if (err != null) {
                    runOnUiThread {
                        showErrorDialog("照片回传失败，是否重试拍摄？")
                        findViewById<Button>(R.id.ok_btn).isEnabled = true;
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                        findViewById<LVBlock>(R.id.lv_block)?.visibility = (View.INVISIBLE)
                        findViewById<LVBlock>(R.id.lv_block).stopAnim()
                        findViewById<TextView>(R.id.shoot_staute_text_view).text = "拍摄就绪"
                        startpreView()
                    }
                } else {
                    println(":==>size: " + res.data.size)
                    addNewDataNow(fileName)
                }

            }
    }

    /**
     * Both buttons only dismiss the dialog. It must be called on the UI thread, as the download
     * error path does.
     */
    internal fun showErrorDialog(message: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("警告")
        alert.setMessage(message)
        alert.setPositiveButton("重试") { _, _ ->

        }

        alert.setNegativeButton("取消") { _, _ ->

        }
        alert.show()
    }

    /**
     * Its negative button ends shooting the same way as the finish button, but opens
     * AlbumActivity.
     */
    private fun showNoScootedDialog() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("警告")
        alert.setMessage("你还没有拍摄任何照片，不能保存。")
        alert.setPositiveButton("好的") { _, _ ->

        }

        alert.setNegativeButton("结束拍摄") { _, _ ->
            Shooted_Photos_Cache = null
            // 结束拍摄
            val intent = Intent(this@RiochCameraShootActivity, AlbumActivity::class.java)
            setResult(RESULT_CLOSE)
            Tools.startActivityForResult(true, this@RiochCameraShootActivity, intent)
        }
        alert.show()
    }


    /**
     * Appends the photo to the saved album whose id matches albumID in SaveAlbumList.json,
     * creating the directory and file if needed. It writes back only when the file holds albums,
     * albumID is set and not -1, and shootType is "添加"; in every other case it returns without
     * writing.
     */
    private fun saveToAlbum(title: String, path: String) {

        var gson = Gson()
        var localAlbum = SaveAlbumList()

        val albumPath = File(albums_json_path)
        if (!albumPath.exists()) {
            albumPath.mkdirs()
        }
        val localAlbumJsonFile =
            File(albums_json_path + "/SaveAlbumList.json")

        if (!localAlbumJsonFile.exists()) {
            localAlbumJsonFile.createNewFile()
        }
        if (localAlbumJsonFile.exists()) {
            val jsonStr = localAlbumJsonFile.readText()
            // A new, empty file leaves localAlbum as an empty list, and the size check below then
            // returns.
            if (jsonStr.isNotEmpty()) {
                localAlbum = gson.fromJson(jsonStr, SaveAlbumList::class.java)
            }
        }
        if (localAlbum.data.size > 0) {
            if (albumID == null) {
                return
            }
            if (albumID != -1 && shootType == "添加") {
                for (currentAlbum in localAlbum.data) {
                    // Only the first album with a matching id gets the photo. If none matches, the
                    // unchanged list is still written back.
                    if (currentAlbum.id == albumID!!) {
                        val photo = Photo(title, path, getNow())
                        currentAlbum.datas.add(photo)
                        break
                    }
                }
            } else {
                return
            }
        } else {
            return
        }

        val str = gson.toJson(localAlbum)
        localAlbumJsonFile.writeText(str)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the close result up the stack so every screen in the chain finishes.
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }
    }

    /**
     * Stops and detaches the stream, cancels the preview task and stops state polling. onResume
     * restarts both (the preview only when no capture is running).
     */
    override fun onPause() {
        super.onPause()
        println("live view fragment enter onPause()")
        liveView?.stopPlay()
        liveView?.setSource(null)
        mylivetask?.cancel(true)
        mylivetask = null
        disCheckCameraConnect()


    }

    /**
     * Adds the album fragment on top of the current card, not replacing it, and records that it is
     * shown so onBackPressed closes it instead of the activity.
     */
    private fun replaceCard(fragment: Fragment) {
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
        transaction.add(R.id.card_content, fragment, "albumFragment")
        transaction.commit()
        isFragmentShowed = true
    }

    override fun hideCard(fragment: Fragment) {
        super.hideCard(fragment)
        isFragmentShowed = false

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // KitKat gets a translucent status bar. Lollipop and later draw a transparent status bar
        // behind full-screen layout.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // From API 23 this assignment replaces the flags set above, so LAYOUT_STABLE is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 内容延伸到状态栏下方，状态栏使用深色图标
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        val titlebar = findViewById<TitleBar>(R.id.titlebar)
        titlebar.setBackgroundColor(Color.parseColor("#0064b4ff"));
        titlebar.setTitleColor(Color.BLACK)
        titlebar.setActionTextColor(Color.parseColor("#007aff"))
        titlebar.setLeftVisible(true)
        titlebar.setLeftText("返回")
        titlebar.setTitleColor(Color.parseColor("#0487FF"))
        titlebar.setLeftTextColor(Color.parseColor("#0487FF"))
        titlebar.setLeftImageResource(R.drawable.back_icon_blue)
        titlebar.title = "理光拍摄"
        titlebar.setDividerColor(Color.TRANSPARENT) //去除底部边界线
        titlebar?.setLeftClickListener(View.OnClickListener {
            finish()
        })
        titlebar.addAction(object : TitleBar.TextAction(" 完成") {
            override fun performAction(view: View?) {
                Shooted_Photos_Cache = null
                // 结束拍摄
                val intent = Intent(this@RiochCameraShootActivity, NewAlbumActivity::class.java)
                setResult(RESULT_CLOSE)
                Tools.startActivityForResult(true, this@RiochCameraShootActivity, intent)
            }
        })
        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone needs every child of the layout to have an id, so children without
        // one get a generated id first.
        for (`object` in layout.children) {
            if (`object`.id == View.NO_ID) { //检查是否有唯一的ID，如果没有给他设置一个唯一的ID
                `object`.id = View.generateViewId() //自动生成ID不冲突的id
            }
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // Pins the title bar below the status bar by using the native bar height as the top
        // margin.
        set.connect(
            titlebar.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            getNativeBarHeight()
        )
        set.applyTo(findViewById(R.id.view))
    }

    /**
     * Same cleanup as stopLive, so a running preview task does not outlive the activity.
     */
    override fun onDestroy() {

        super.onDestroy()
        liveView?.stopPlay()
        liveView?.setSource(null)
        mylivetask?.cancel(true)
        mylivetask = null
    }

    private fun stopLive() {

        println("call stop Live ==>")
        liveView?.stopPlay()
        liveView?.setSource(null)
        mylivetask?.cancel(true)
        mylivetask = null
    }

    /**
     * When the album card is shown, back closes the card instead of the activity.
     */
    override fun onBackPressed() {
        if (isFragmentShowed) {
            albumFragment.finish()
        } else {
            finish()
        }
    }

    /**
     * Opens the live-preview stream off the main thread and hands it to the view on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class myLiveTask : AsyncTask<String?, String?, MJpegInputStream?>() {
        override fun doInBackground(vararg params: String?): MJpegInputStream? {
            var stream: MJpegInputStream? = null

            try {
                publishProgress("start Live view")
                // Uses its own connector built from the host argument instead of the activity's
                // shared one.
                val connector = HttpConnector(params[0]!!)
                val `is` = connector.livePreview
                stream = MJpegInputStream(`is`)
            } catch (e: IOException) {
                try {
                    Thread.sleep(500)
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }
            } catch (e: JSONException) {
                try {
                    Thread.sleep(500)
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }
            }
            return stream
        }

        override fun onProgressUpdate(vararg values: String?) {
            for (p in values) println(p)
        }

        override fun onPostExecute(result: MJpegInputStream?) {
            // A null result leaves the view without a source, and this is only logged.
            if (result != null) liveView?.setSource(result) else {
                println("failed to start live view")
            }
        }
    }
}
