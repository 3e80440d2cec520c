/*
 * Connects the phone to a camera over Wi‑Fi, optionally initializes it, takes a shot and stitches
 * the downloaded files into a panorama shown in a preview. onResume registers the activity as the
 * connector callback and calls isLocnEnabled, which either requests permissions or reads the
 * current SSID; an SSID containing "XHW" leads to connectCamera, and onCameraConnected then calls
 * enterNextActivity to switch the camera environment. The ok button starts a delayed shot; each
 * captured file goes to PhotoDownloader, which downloads one file at a time and finally calls
 * onPhotoDownloaded to stitch. Library callbacks wrap view changes in runOnUiThread so they run on
 * the main thread.
 */
package com.velbevo.FastShootPiPuls.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.bralelor.camera.library.cameramanager.HZCameraConnector
import com.bralelor.camera.library.cameramanager.HZCameraEnv
import com.bralelor.camera.library.cameramanager.HZCameraEvent
import com.bralelor.camera.library.cameramanager.HZCameraManager
import com.bralelor.camera.library.cameramanager.HZCameraSettings
import com.bralelor.camera.library.cameramanager.HZCameraStateModel
import com.bralelor.camera.library.cameramanager.HZICameraStatus
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.lang.ref.WeakReference

/**
 * Implements HZCameraConnector.ICallback, so the shared connector reports connect, failure and
 * disconnect here once onResume has registered this activity.
 */
class HongwuCameraConectActivity: NavigationActivity(), HZCameraConnector.ICallback {

    /**
     * Runs downloads one at a time: download() starts a file when idle and queues it otherwise,
     * each success calls doNext for the next queued file, and the fourth success hands a folder
     * path to the activity. The activity is held weakly, so a pending callback does not keep a
     * closed activity in memory.
     */
    class PhotoDownloader(activity:HongwuCameraConectActivity) {
        /**
         * Every use goes through get(), and work is skipped when the activity is gone.
         */
        var mActivityRef:WeakReference<HongwuCameraConectActivity>?
        private var mNeedDownloadList : MutableList<PhotoInfo> = mutableListOf()
        /**
         * Set by doDownload and cleared when doNext finds the queue empty or when reset runs;
         * decides whether download() queues or starts a file.
         */
        private var mIsDownloading = false
        /**
         * Counts successes across the whole batch rather than per photo; reset puts it back to 0
         * so the next shot counts from zero.
         */
        var mDownloadedCount = 0
        private val mCameraManager : HZCameraManager = HZCameraManager.sharedManager()

        init {
            mActivityRef = WeakReference(activity)
        }

        /**
         * Called by the activity after a batch ends, whether it succeeded or failed, so the next
         * shot starts with an empty queue, a cleared flag and a zero count.
         */
        fun reset() {
            synchronized(mNeedDownloadList){
                mNeedDownloadList.clear()
            }
            mIsDownloading = false
            mDownloadedCount = 0
        }
        /**
         * Example: while A downloads, B and C arrive and are both queued; A's success runs doNext,
         * which starts B.
         */
        fun download(photo: PhotoInfo) {
            if (mIsDownloading) {
                synchronized(mNeedDownloadList){
                    mNeedDownloadList.add(photo)
                }
            } else {
                doDownload(photo)
            }

        }

        /**
         * Nothing is requested if the activity is gone; the file is written into the shared
         * Pictures directory.
         */
        private fun doDownload(photo: PhotoInfo) {
            val activity = mActivityRef?.get() ?: return
            mIsDownloading = true
            val dir = getPublicImageCacheDir(activity) ?: return
            mCameraManager.requestPhotoResFile(photo.name, photo.index, dir, object : HZICommandCommonResultCallback {
                override fun onSucceed(event: HZCameraEvent?) {
                    // Successes one to three move on to the queue. On the fourth, the path becomes
                    // the Pictures directory + "/" + this photo's name + "/", and it is passed to
                    // onPhotoDownloaded.
                    mDownloadedCount ++
                    if (mDownloadedCount < 4) {
                        doNext()
                    } else {
                        // The folder is named after the photo whose download completed fourth, not
                        // the first one.
                        val imageDir = getPublicImageCacheDir(activity)
                        if (imageDir != null) {
                            val photoPath = imageDir + "/" + photo.name + "/"
                            println("----->" + photoPath)
                            mActivityRef?.get()?.onPhotoDownloaded(photoPath)
                        }
                    }
                }
                // A failure does not advance the queue; the activity's handler resets the
                // downloader, and the status text is set, both on the UI thread.
                override fun onFailed(event: HZCameraEvent?, errorCode: Int) {
                    println("下载照片失败：${errorCode}")
                    val activity = mActivityRef?.get() ?: return
                    activity.runOnUiThread(Runnable {
                        mActivityRef?.get()?.onPhotoDownloadFailed()
                        mActivityRef?.get()?.findViewById<TextView>(R.id.statueTextView)?.text = "下载照片失败。"
                    })
                }

            })
        }
        /**
         * Peeks at the head and then removes it under the lock; when the queue is empty it clears
         * the flag, so the next download() starts at once.
         */
        fun doNext() {
            if (mNeedDownloadList.size > 0) {
                val next = mNeedDownloadList.first()
                synchronized(mNeedDownloadList){
                    mNeedDownloadList.removeAt(0)
                }

                doDownload(next)
            } else {
                mIsDownloading = false
            }
        }

        /**
         * The context is not used; every download and the final stitch path use this same public
         * Pictures directory.
         */
        fun getPublicImageCacheDir(context: Context): String? {
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            return path.path
        }
    }

    /**
     * Name and index as reported by onCapture, passed unchanged to requestPhotoResFile.
     */
    data class PhotoInfo(var name:String, var index:Int)

    /**
     * Default shoot type, replaced in onCreate by a non-empty intent extra and forwarded to the
     * shoot activity.
     */
    var shootType = "创建"
    /**
     * Stays null unless the intent carries an albumID of 0 or more; -1 is sent onward when it is
     * null.
     */
    var albumID:Int? = null
    var mPhotoDownloader: PhotoDownloader? = null
    /**
     * True while initCamera runs; the back button refuses to close the screen during that time.
     */
    var isInit = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hongwu_camera_conect_activity)
        initUI()
        // This local shadows the property; a missing extra falls back to the default.
        var shootType = intent.getStringExtra("shootType") ?: "创建"
        // -1 marks a missing extra, so only values of 0 or more are stored.
        val albumID = intent.getIntExtra("albumID", -1)
        if (!shootType.isEmpty()) {
            this.shootType = shootType
        }
        if (albumID > -1) {
            this.albumID = albumID
        }
        mPhotoDownloader = PhotoDownloader(this)
        var next_button = findViewById<Button>(R.id.next_btn)
        // Starts disabled and is enabled once the camera has been switched to or initialized.
        next_button.isEnabled = false
        // Opens the shoot activity for a result with the same type and album; its result arrives
        // in onActivityResult.
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            val intent = Intent(this@HongwuCameraConectActivity, XiaoHongWuShootActivity()::class.java)
            intent.putExtra("shootType", this@HongwuCameraConectActivity.shootType)
            intent.putExtra("albumID", this@HongwuCameraConectActivity.albumID ?: -1)
            Tools.startActivityForResult(false, this@HongwuCameraConectActivity, intent)
        }

        // Opens the system Wi‑Fi picker so the user can join the camera network; onResume reads
        // the SSID again on return.
        findViewById<Button>(R.id.seting_wifi_btn).setOnClickListener {
            val wifiIntent = Intent()
            wifiIntent.action = WifiManager.ACTION_PICK_WIFI_NETWORK
            startActivity(wifiIntent)
        }

        findViewById<Button>(R.id.seting_wifi_btn).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // With no SSID yet, this reruns the location and permission check, which reads the SSID;
        // otherwise it connects directly.
        findViewById<Button>(R.id.con_camera_btn).setOnClickListener {
            if (SSID.isEmpty()) {
                isLocnEnabled(this)
            } else {
                mConnector.connectCamera(SSID)
            }

        }
        // Acts only while the shared connector reports a connection; otherwise the click does
        // nothing.
        findViewById<Button>(R.id.ok_btn).setOnClickListener {
            var connector = HZCameraConnector.sharedConnector()
            if (connector.isConnected) {
                val statueTextView = findViewById<TextView>(R.id.statueTextView)
                statueTextView.setText("开始拍照")
                // Shoots after a 3-second delay; the callbacks update the status, and onCapture
                // feeds each captured file to the downloader.
                HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, object : HZCameraManager.HZITakePhotoProgressDelegate {
                    override fun onTakePhotoStart() {
                        runOnUiThread(Runnable {
                            findViewById<TextView>(R.id.statueTextView).setText("相机正在测光 ...")
                        })
                    }

                    override fun onTakePhotoEnd() {

                    }

                    // Captures with a null name are skipped; each other capture becomes a
                    // PhotoInfo, and the downloader decides whether to queue or start it.
                    override fun onCapture(photoResName: String?, photoFileIndex: Int, isSaved: Boolean) {
                        if (photoResName != null) {
                            runOnUiThread(Runnable {
                                findViewById<TextView>(R.id.statueTextView).setText("开始下载")
                            })
                            val photoInfo = PhotoInfo(photoResName, photoFileIndex)
                            mPhotoDownloader?.download(photoInfo)
                        }

                    }

                    override fun onValidateLight(position: HZCameraSettings.HZSteeringEnginePosition?) {
                        runOnUiThread(Runnable {
                            // Only position 4 changes the text; other positions leave the status
                            // as it is.
                            if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition4) {
                                findViewById<TextView>(R.id.statueTextView).setText("测光结束 相机正在拍摄 ...")
                            }
                        })
                    }

                    // Only codes 1043 and 1039 get a dialog (the charging and low-battery
                    // messages); any other code is only printed.
                    override fun onFailed(event: HZCameraEvent?, errorCode: Int) {
                        println(errorCode)
                        runOnUiThread(Runnable {
                            if (errorCode == HZICameraStatus.kDeviceInCharging) {
                                showMsg("相机充电中，暂时无法拍照")
                            } else if (errorCode == HZICameraStatus.kLowBattery) {
                                showMsg("相机电量低，暂时无法拍照")
                            }
                        })
                    }
                })
            }
        }
    }


    /**
     * Collects the permissions not yet granted; if any are missing, it requests the whole array,
     * not only the missing ones, under mRequestCode.
     */
    fun initPermission () {
        mPermissionList.clear()
        for (item in permissions) {
            if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(item)
            }
        }
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On KitKat the status bar is made translucent; from Lollipop on, layout extends behind a
        // transparent status bar.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // From M on this overwrites the visibility set above, keeping fullscreen layout and a
        // light status bar but dropping LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        findViewById<TitleBar>(R.id.statubar).also {
            it.setBackgroundColor(Color.parseColor("#0064b4ff"))
            it.setTitleColor(Color.BLACK)
            it.setActionTextColor(Color.parseColor("#007aff"))
            it.leftVisible = true
            it.leftText = "返回"
            it.leftTextColor = Color.parseColor("#0487FF")
            it.leftImageResource = R.drawable.back_icon_blue
            it.title = "连接小红屋"
            it.dividerColor = Color.TRANSPARENT
            // While isInit is true, back shows a toast instead of finishing.
            it.setLeftClickListener {
                if (isInit) {
                    Toast.makeText(this, "请等待相机初始化完毕。", Toast.LENGTH_LONG).show()
                } else {
                    finish()
                }

            }
        }


        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone requires every child to have an id, so children without one get a
        // generated id first.
        layout.children.forEach{
            if (it.id == View.NO_ID) {
                it.id = View.generateViewId()
            }
        }

        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // Pins the title bar's top to the parent's top with a margin of getNativeBarHeight, so it
        // sits below the status bar that the layout now draws under.
        set.connect(findViewById<TitleBar>(R.id.statubar).id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }
    /**
     * Name of the current network with quotes removed; empty until getWifiSSID runs.
     */
    private var SSID = ""
    private val mConnector  = HZCameraConnector.sharedConnector()
    override fun onResume() {
        super.onResume()
        // Registers the callback again on every resume, resets the next button and status, then
        // rechecks location, which may read the SSID and connect.
        mConnector.setCallback(this)
        findViewById<Button>(R.id.next_btn).also {
            it.isEnabled = false
        }
        findViewById<TextView>(R.id.statue_textview).setText("等待相机")
        isLocnEnabled(this)
    }
    /**
     * Matched in onRequestPermissionsResult.
     */
    val mRequestCode: Int = 0x01
    val permissions =
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,  //位置权限
            Manifest.permission.ACCESS_FINE_LOCATION,  //位置权限
            Manifest.permission.ACCESS_WIFI_STATE
        )
    /**
     * Refilled on each initPermission call and used only to decide whether to request.
     */
    val mPermissionList: ArrayList<String> =
        ArrayList()



    /**
     * Returns true when at least one location provider is enabled, but callers ignore the result.
     * The finally block runs on both paths: with no providers it calls initPermission, otherwise
     * getWifiSSID.
     */
    fun isLocnEnabled(context: Context): Boolean {
        var locnProviders: List<String>? = null
        return try {
            val locnManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locnProviders = locnManager.getProviders(true)
            locnProviders != null && locnProviders.size != 0
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            false
        } finally {
            // locnProviders stays null when getProviders throws, so the exception path also ends
            // in initPermission.
            if (locnProviders == null || locnProviders.isEmpty()) {
                println(" Location services disabled")
                initPermission()
            } else {
                println("locnProviders: $locnProviders")
                getWifiSSID()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0], the result for the first permission in the array, decides whether
        // the toast appears.
        if (requestCode == mRequestCode && grantResults.isNotEmpty()) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun getWifiSSID() {
        val wifiManager: WifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // 获取wifi连接信息
        val wifiinfo = wifiManager.connectionInfo
        println("-->${wifiinfo.ssid}")
        // WifiInfo wraps a UTF-8 name in double quotes, so "\"XHW-A\"" becomes XHW-A; an unknown
        // SSID placeholder contains no XHW and stops below.
        SSID = wifiinfo.ssid
        SSID = SSID.replace("\"","")
        runOnUiThread(Runnable {
            val wifi_tv = findViewById<TextView>(R.id.wifi_tv)
            wifi_tv.text = "当前wifi：" + SSID
        })

        // Only a network whose name contains XHW leads to a connection attempt; any other name is
        // just displayed.
        if (!SSID.contains("XHW")) {
            return
        }
        tryConectCamera()
    }

    /**
     * When reached from getWifiSSID the SSID is never empty; the empty branch rechecks location
     * and asks the user to join the camera Wi‑Fi.
     */
    private fun tryConectCamera() {
        if (SSID.isEmpty()) {
            isLocnEnabled(this)
            Toast.makeText(this, "请连接相机wifi", Toast.LENGTH_LONG).show()
        } else {
            mConnector.connectCamera(SSID)
        }

    }


    /**
     * The first successful switch opens the shoot activity automatically; later switches only show
     * a ready dialog.
     */
    var isFirstEnter = true
    private fun enterNextActivity() {
        // Switches to the connected camera by SSID; the outcome is a failure dialog, ready, or a
        // prompt to initialize.
        HZCameraEnv.sharedEnv().switchToCamera(SSID, object : HZCameraEnv.ISwitchCameraDelegate{
            override fun onSwitchToCameraFailed(error: String?) {
                runOnUiThread(Runnable {
                    showMsg("相机未连接成功，请勿相机充电时使用。")
                })
            }

            override fun onSwitchToCameraSucceed(cameraName: String?) {
                println("---->")

                runOnUiThread(Runnable {
                    if (isFirstEnter) {
                        val intent = Intent(this@HongwuCameraConectActivity, XiaoHongWuShootActivity()::class.java)
                        intent.putExtra("shootType", shootType)
                        intent.putExtra("albumID", albumID ?: -1)
                        Tools.startActivityForResult(false, this@HongwuCameraConectActivity, intent)
                        isFirstEnter = false
                    } else {
                        showMsg("相机已经就绪。")
                    }

                    findViewById<Button>(R.id.next_btn).also {
                        it.setText("下一步")
                        it.isEnabled = true
                    }
                })
            }

            // Shows the init prompt; confirming it runs startInit.
            override fun onNeedInitCamera(cameraName: String?) {
                runOnUiThread(Runnable {
                    askForCameraInit()
                })
            }

            // The camera's calibration changed: initialising again takes its new table, so the
            // same prompt is shown.
            override fun onNeedUpdateCamera(cameraName: String?) {
                runOnUiThread(Runnable {
                    askForCameraInit()
                })
            }
        })
    }

    /**
     * isInit is set before starting and cleared on the UI thread in both the failure and success
     * callbacks. Progress goes to statue_textview, while success writes to statueTextView.
     */
    private fun startInit() {
        isInit = true
        HZCameraEnv.sharedEnv().initCamera(object : HZCameraEnv.IInitProgressDelegate {
            override fun onInitStart() {
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statue_textview).setText("开始初始化")
                })
            }

            override fun onInitProgress(percent: Int) {
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statue_textview).setText("初始化进度 ${percent} %")
                })
            }

            override fun onInitFailed(errorCode: Int) {
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statue_textview).setText("初始化失败回调")
                    isInit = false
                })

            }

            override fun onInitSucceed() {
                runOnUiThread(Runnable {
                    println("初始化成功....")
                    findViewById<TextView>(R.id.statueTextView).setText(" 初始化成功....")
                    showMsg("相机已经完成初始化。请点击\"下一步\"进入拍摄")
                    findViewById<Button>(R.id.next_btn).also {
                        it.setText("下一步")
                        it.isEnabled = true
                    }
                    isInit = false
                })

            }

        })
    }


    override fun onCameraConnectFailed(errorType: HZCameraConnector.ErrorType?) {
        runOnUiThread(Runnable {
            findViewById<TextView>(R.id.statue_textview).setText("连接相机失败！")
            findViewById<TextView>(R.id.statue_textview).setTextColor(Color.RED)
            showMsg("连接相机失败！请切换wifi重试。")
        })
    }

    override fun onCameraConnected() {
        runOnUiThread(Runnable {
            findViewById<TextView>(R.id.statue_textview).setText("相机连接成功!")
            findViewById<TextView>(R.id.statue_textview).setTextColor(Color.BLACK)
        })
        // On a reconnect after the first entry, this enables next and shows ready before switching
        // again.
        if (isFirstEnter == false) {
            runOnUiThread(Runnable {
                findViewById<Button>(R.id.next_btn).isEnabled = true
                findViewById<TextView>(R.id.statue_textview).setText("相机就绪")
            })
        }

        // Every connection leads to switchToCamera, whatever the state shown above.
        enterNextActivity()
    }

    override fun onCameraDisconnected(errorType: HZCameraConnector.ErrorType?) {
        runOnUiThread(Runnable {
            findViewById<TextView>(R.id.statue_textview).setText("相机已经断开...")
            findViewById<TextView>(R.id.statue_textview).setTextColor(Color.BLACK)
        })
    }

    /**
     * The builder is made on the calling thread and shown on the UI thread; its single button only
     * dismisses.
     */
    internal fun showMsg(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage(msg)
        builder.setNegativeButton("好") { _, _ ->
        }
        runOnUiThread(Runnable {
            builder.show()
        })
    }

    /**
     * The dialog has only a positive button; dismissing it in any other way leaves the camera
     * uninitialized and starts nothing.
     */
    internal fun askForCameraInit() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("相机需要初始化")

        builder.setMessage("相机需要初始化才能使用。在大多数设备上此过程需要50秒，请耐心等待。")

        builder.setPositiveButton("初始化") { _, _ ->
            startInit()
        }

        runOnUiThread(Runnable {
            builder.show()
        })


    }

    /**
     * Runs on the UI thread from the downloader's failure callback; it clears the queue and
     * counter and re-enables the shoot button.
     */
    fun onPhotoDownloadFailed() {
        mPhotoDownloader?.reset()
        onTakePhotoProgressFinished()
        showMsg("图片下载失败，请重试")
    }


    /**
     * Restores the shoot button and status once a batch ends, after either success or failure.
     */
    fun onTakePhotoProgressFinished() {
        findViewById<Button>(R.id.ok_btn).isEnabled = true
        findViewById<TextView>(R.id.statueTextView).setText("点击按钮拍照")
    }
    /**
     * Called from the downloader's success callback and resets it before stitching. The path is
     * passed to genPanoramaPhoto even when empty; only the status text differs.
     */
    fun onPhotoDownloaded(downloadedPath: String) {
        mPhotoDownloader?.reset()
        runOnUiThread(Runnable {
            if (!TextUtils.isEmpty(downloadedPath)) {
                findViewById<TextView>(R.id.statueTextView).setText("开始拼接照片--->。")

            } else {
                findViewById<TextView>(R.id.statueTextView).setText("无法开始拼接照片。")
            }
        })
        //拼接
        HZPhotoProcessor.sharedProcessor().genPanoramaPhoto(downloadedPath, object : HZPhotoProcessor.IProcessorStitchPhotoResult {
            @SuppressLint("SetTextI18n")
            override fun onStitchProgress(percent: Int) {
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statueTextView).setText("正在拼接图片：${percent}%")
                })
            }

            // A null path skips the preview, but the button is still restored.
            override fun onStitchSucceed(photoPath: String?) {
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statueTextView).setText("图片拼接完成")

                    if (photoPath != null) {
                        onShowPhoto(photoPath!!)
                    }
                    onTakePhotoProgressFinished()
                })
            }

            override fun onStitchFailed(errCode: Int) {
                println("拼接失败错误码")
                println(errCode)
                runOnUiThread(Runnable {
                    findViewById<TextView>(R.id.statueTextView).setText("拼接照片失败：${errCode}")
                    showMsg("拼接照片失败：${errCode}")
                    onTakePhotoProgressFinished()
                })

            }

        })
    }


    fun onShowPhoto(photoPath: String?) {
        val imageBitmap = getSampleBitmapOfLargePicture(photoPath)
        findViewById<ImageView>(R.id.mPhotoPreviewIv).setImageBitmap(imageBitmap)
    }

    /**
     * The first pass reads only the bounds; the second decodes with inSampleSize 4, about a
     * quarter per side, e.g. 8000x4000 gives 2000x1000. An empty path returns null, which clears
     * the preview.
     */
    private fun getSampleBitmapOfLargePicture(largePicPathStr: String?): Bitmap?{
        if (TextUtils.isEmpty(largePicPathStr)) {
            return null
        }
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(largePicPathStr, op)

        // Fixed downsampling factor
        op.inSampleSize = 4

        // Decode bitmap with inSampleSize set
        op.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(largePicPathStr, op)
    }

    /**
     * When the child returns RESULT_CLOSE, this activity passes it to its own caller and closes
     * too, so both screens close together.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }
    }
}
