/*
 * Runs one panorama capture session against a connected camera. A shoot button starts a delayed
 * capture, and PhotoDownloader fetches each captured frame into the public Pictures directory.
 * Once four frames have arrived, the folder goes to HZPhotoProcessor for stitching. A stitched
 * result becomes a Photo named from the title field, is counted in shootedPhotos and, when the
 * activity was opened with shootType "添加" and an album ID, is appended to that album in
 * SaveAlbumList.json. Camera, download and stitch callbacks may arrive off the main thread, so
 * every view change is wrapped in runOnUiThread, and isHandle blocks the back key while stitching
 * runs.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson
import com.bralelor.camera.library.cameramanager.HZCameraConnector
import com.bralelor.camera.library.cameramanager.HZCameraEvent
import com.bralelor.camera.library.cameramanager.HZCameraManager
import com.bralelor.camera.library.cameramanager.HZICameraStatus
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback
import com.bralelor.camera.library.cameramanager.HZCameraSettings
import com.bralelor.camera.library.cameramanager.HZCameraStateModel
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.fragment.ShootAlbumFragment
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.io.File
import java.lang.ref.WeakReference

import kotlin.io.readText
import kotlin.io.writeText

import kotlinx.android.synthetic.main.xiao_hong_wu_shoot_activity.*


class XiaoHongWuShootActivity : NavigationActivity(), HZCameraConnector.ICallback {

    // Stays null unless the intent carries an albumID of 0 or above; while it is null, the album
    // button does nothing and saveToAlbum never writes to an album.
    private var albumID: Int? = null
    // True between replaceCard and hideCard; onBackPressed uses it to close the album card before
    // closing the activity.
    private var isFragmentShowed = false
    // Set in onPhotoDownloaded when stitching begins and cleared in onTakePhotoProgressFinished,
    // so back presses are refused only while a stitch is in progress.
    private var isHandle = false

    // Created in onCreate after the views exist; the capture callback reaches it through ?., so a
    // capture reported before that point is dropped.
    private var mPhotoDownloader: PhotoDownloader? = null

    // Replaced by a non-empty "shootType" intent extra; only the value "添加" lets saveToAlbum write
    // into an existing album.
    private var shootType = "创建"
    // Grows by one per successful stitch, and its size is shown in shooted_count; for example, the
    // third stitched photo shows "+3".
    private var shootedPhotos = ArrayList<Photo>();

    // One instance is reused every time the album card opens, so its arguments are overwritten
    // with the current albumID on each opening.
    private var albumFragment: ShootAlbumFragment = ShootAlbumFragment()

    // Camera Connector
    private val mConnector: HZCameraConnector = HZCameraConnector.sharedConnector()

    // The layout must be set before initUI and the synthetic view references are used. The
    // connector callback is registered here so connect and disconnect events reach this activity.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xiao_hong_wu_shoot_activity)
        initUI()
        mConnector.setCallback(this)

        val shootTypeStr = intent.getStringExtra("shootType")
        // -1 is the "no album" default; any value above it, including 0, is kept.
        val albumIDInt = intent.getIntExtra("albumID",-1)
        if (shootTypeStr != null && shootTypeStr.isNotEmpty()) {
            shootType = shootTypeStr
        }
        if (albumIDInt > -1) {
            albumID = albumIDInt
        }
        mPhotoDownloader = PhotoDownloader(this)
        next_btn.setOnClickListener(onShootBtnClick)


        // Each of these buttons acts as a preset: tapping one copies its own label into
        // title_edittext, replacing whatever was typed, and addNewPhoto later uses that text as
        // the photo name.
        val buttonArr = arrayOf(
            button0, button1, button2, del_btn,
            button4, button5, button6, button7,button8,button9,button12
        )

        buttonArr.forEach { button ->
            button.setOnClickListener {
                val text = button.text.toString()
                title_edittext.setText(text, TextView.BufferType.EDITABLE)
            }

        }

        // Opens the album card only when an album ID was passed in; otherwise the tap is ignored.
        album_btn.setOnClickListener {
            if (albumID != null) {
                val bundle = Bundle()
                bundle.putInt("albumID", albumID!!)
                albumFragment.arguments = bundle
                replaceCard(albumFragment)
            }
        }

        /*设置已拍摄张数文本*/
        shooted_count.text = "0"
        // Hidden until addNewPhoto records the first stitched photo.
        shooted_count.visibility = View.INVISIBLE

        /*获取当前 wifi ssid*/
        getWifiSSID()
    }


    // Starts one capture cycle. It returns at once when the shared connector reports no
    // connection; otherwise it shows the mask, asks the camera for a three-second delayed shot and
    // follows the progress callbacks. Removing the mask happens later, at the end of the download
    // and stitch path.
    var onShootBtnClick = View.OnClickListener { view ->
        val connector = HZCameraConnector.sharedConnector()
        if (!connector.isConnected) {
            return@OnClickListener
        }
        mask_view.visibility = View.VISIBLE
        upload_state_tv.text = "开始拍照"
        // A progress of 1 shows that the cycle has begun before any stitch percentage arrives.
        progress_bar.progress = 1
        // Delay to shoot photo.
        HZCameraManager.sharedManager().takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval.kDelaySec3, object :
            HZCameraManager.HZITakePhotoProgressDelegate {
            // Only codes 1043 and 1039 get a dialog (the charging and low-battery messages). Any
            // other code is only printed, and the mask is hidden so the user can try again.
            override fun onFailed(event: HZCameraEvent?, errorCode: Int) {
                println(errorCode)
                runOnUiThread {
                    if(errorCode == HZICameraStatus.kDeviceInCharging){
                        println("相机充电中，暂时无法拍照")
                        showMsg("相机充电中,暂时无法拍照")
                    }else if(errorCode == HZICameraStatus.kLowBattery){
                        println("相机电量低")
                        showMsg("相机电量低,暂时无法拍照")
                    }
                    mask_view.visibility = View.INVISIBLE
                }
            }

            override fun onTakePhotoStart() {
                runOnUiThread {
                    upload_state_tv.text = "相机正在测光 ..."
                }
            }

            // Each frame the camera reports is passed to the downloader by name and file index. A
            // null name is dropped and never counts toward the four frames needed for stitching.
            override fun onCapture(photoResName: String?, photoFileIndex: Int, isSaved: Boolean) {
                if (photoResName != null) {
                    runOnUiThread {
                        upload_state_tv.text = "从相机中取回照片..."
                    }
                    mPhotoDownloader?.download(PhotoInfo(photoResName, photoFileIndex))
                }
            }

            // The status text changes only when the steering engine reports kPosition4; other
            // positions leave the metering message in place.
            override fun onValidateLight(position: HZCameraSettings.HZSteeringEnginePosition?) {
                runOnUiThread {
                    if (position == HZCameraSettings.HZSteeringEnginePosition.kPosition4) {
                        upload_state_tv.text = "测光结束 相机正在拍摄 ..."
                    }
                }
            }

            override fun onTakePhotoEnd() {
            }
        })
    }

    // Identifies one camera frame for requestPhotoResFile: the resource name plus its file index.
    private data class PhotoInfo(
        var name: String,
        var index: Int
    )

    // Fetches captured frames one at a time. download either starts a request or, if one is
    // already running, queues the frame; each success pulls the next queued frame through doNext,
    // and the fourth success in a cycle hands the folder to the activity. The activity is held
    // through a WeakReference, and doDownload returns without starting a request once it is gone.
    private class PhotoDownloader(activity: XiaoHongWuShootActivity) {
        /**
         * Counts successful downloads since the last reset; reaching 4 ends the download phase of
         * a cycle.
         */
        var mDownloadedCount = 0
        private var mIsDownloading = false
        var mActivityRef: WeakReference<XiaoHongWuShootActivity>? = null
        private val mNeedDownloadList: MutableList<PhotoInfo>
        private var mCameraManager: HZCameraManager

        init {
            mActivityRef = WeakReference(activity)
            mNeedDownloadList = ArrayList()
            mCameraManager = HZCameraManager.sharedManager()
        }

        /**
         * The activity calls this after both success and failure, so the next shoot cycle starts
         * with an empty queue and a count of zero.
         */
        fun reset() {
            synchronized(this.mNeedDownloadList) {
                mNeedDownloadList.clear()
            }
            mIsDownloading = false
            mDownloadedCount = 0
        }

        /**
         * While a request is in flight the frame is only queued; doNext picks it up when that
         * request succeeds.
         */
        fun download(photo: PhotoInfo) {
            if (mIsDownloading) {
                synchronized(this.mNeedDownloadList) {
                    mNeedDownloadList.add(photo)
                    return
                }
            }
            doDownload(photo)
        }

        private fun doDownload(photo: PhotoInfo) {
            val activity = mActivityRef?.get()
            if (activity == null) {
                return
            }
            // Set before the request is sent so that frames captured meanwhile are queued instead
            // of starting parallel requests.
            mIsDownloading = true
            val picturesDirPath = getPublicImageCacheDir(activity) ?: return
            mCameraManager.requestPhotoResFile(
                photo.name,
                photo.index,
                picturesDirPath,object : HZICommandCommonResultCallback {
                    override fun onSucceed(event: HZCameraEvent?) {
                        mDownloadedCount += 1
                        // Example: successes one to three give counts 1, 2 and 3, and each calls
                        // doNext; the fourth gives 4 and falls through to hand off the folder.
                        if (mDownloadedCount < 4) {
                            doNext()
                            return
                        }
                        val picturesDirPath =
                            getPublicImageCacheDir(activity) ?: return
                        // The folder passed on is the Pictures path plus the name of the frame
                        // whose download completed fourth, with a trailing slash.
                        val photoDirPath = "$picturesDirPath/${photo.name}/"
                        println("----->${photoDirPath}")
                        mActivityRef?.get()?.onPhotoDownloaded(photoDirPath)
                    }

                    // A failure neither retries nor calls doNext. The activity resets the
                    // downloader, unlocks the screen and shows a retry dialog.
                    override fun onFailed(event: HZCameraEvent?, errorCode: Int) {
                        println("下载照片失败：$errorCode")
                        mActivityRef?.get()?.runOnUiThread {
                            mActivityRef?.get()?.onPhotoDownloadFailed()
                            val uploadStateTv: TextView? = mActivityRef?.get()?.findViewById(R.id.upload_state_tv)
                            uploadStateTv?.text = "下载照片失败。"
                        }
                    }
                })
        }

        /**
         * Takes queued frames in arrival order; when the queue is empty it clears mIsDownloading
         * so the next download call starts a request directly.
         */
        fun doNext() {
            if (mNeedDownloadList.size > 0) {
                val photo: PhotoInfo = mNeedDownloadList.first()
                synchronized(this.mNeedDownloadList) {
                    mNeedDownloadList.removeAt(0)
                }
                doDownload(photo)
            } else {
                mIsDownloading = false
            }
        }

        /**
         * Returns the path of the shared Pictures directory, which every frame of every cycle is
         * downloaded into.
         */
        fun getPublicImageCacheDir(context: Context): String? {
            val dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            return dir.path
        }
    }

    // The builder is made on the calling thread but shown on the UI thread, so this can be called
    // from camera callbacks.
    private fun showMsg(msg: String?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage(msg)
        builder.setNegativeButton("好", { dialog, which -> })
        runOnUiThread {
            builder.show()
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // Between KitKat and Lollipop only a translucent status bar is set. From Lollipop on, the
        // translucent flags are cleared and the layout is drawn behind a transparent status bar
        // instead.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
            // Transparent status bar
            val decorView: View = window.decorView
            val option: Int =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.setSystemUiVisibility(option)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // Make status bar fill with light
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
            // Assigning systemUiVisibility here replaces the flags set above: LAYOUT_FULLSCREEN is
            // kept, light status-bar icons are added, and LAYOUT_STABLE is no longer set on API 23
            // and later.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        titleBar.let { tb ->
            tb.setBackgroundColor(Color.parseColor("#0064b4ff"))
            tb.titleColor = Color.BLACK
            tb.actionTextColor = Color.parseColor("#007aff")
            tb.setLeftVisible(true)
            tb.leftText = "返回"
            tb.leftTextColor = Color.parseColor("#0487FF")
            tb.setLeftImageResource(R.drawable.back_icon_blue)
            tb.title = "拍摄"
            tb.dividerColor = Color.TRANSPARENT
            tb.setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
            tb.actionTextColor = Color.parseColor("#007aff")
            // The "完成" action clears the shot-photos cache, sets this activity's result to
            // RESULT_CLOSE and opens NewAlbumActivity.
            tb.addAction(object : TitleBar.TextAction("完成") {
                override fun performAction(view: View?) {
                    Shooted_Photos_Cache = null
                    val intent = Intent(this@XiaoHongWuShootActivity, NewAlbumActivity::class.java)
                    setResult(RESULT_CLOSE)
                    Tools.startActivityForResult(true, this@XiaoHongWuShootActivity, intent)
                }
            })


            /*Dynamic set titleBar marginTop to nativeBarHeight*/
            val tbSet = ConstraintSet()
            // ConstraintSet.clone needs every child to have an ID, so views without one (id -1,
            // View.NO_ID) get a generated ID before cloning.
            val cl = findViewById<ConstraintLayout>(R.id.view)
            cl.children.let {
                val iterator = it.iterator()
                iterator.forEach {
                    if (it.id == View.NO_ID) {
                        it.id = View.generateViewId()
                    }
                }
            }
            tbSet.clone(findViewById<ConstraintLayout>(R.id.view))
            // Pins the title bar's top to the parent's top with getNativeBarHeight as the margin,
            // so the bar sits below the status bar that the layout now draws under.
            tbSet.connect(
                tb.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                getNativeBarHeight()
            )
            tbSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
        }
    }

    // Offers to end the session. "结束拍摄" clears the cache, sets RESULT_CLOSE and opens
    // AlbumActivity, while "取消" only closes the dialog.
    private fun showNoShootedDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("警告")
        builder.setMessage("你还没有拍摄任何照片，不能保存。")
        builder.setPositiveButton("取消", { dialog, which -> })
        builder.setNegativeButton("结束拍摄", { dialog, which ->
            Shooted_Photos_Cache = null
            val intent = Intent(this, AlbumActivity::class.java)
            setResult(RESULT_CLOSE)
            Tools.startActivityForResult(true, this, intent)
        })
        builder.show()
    }

    // Shows the current Wi-Fi SSID; the double quotes that WifiManager puts around an SSID are
    // stripped before display.
    @SuppressLint("SetTextI18n")
    private fun getWifiSSID() {
        val wifiManager = applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        println("-->" + connectionInfo.ssid)
        val wifiSsid = connectionInfo.ssid.replace("\"", "")
        runOnUiThread {
            wifi_statue_text_view.text = "当前wifi：${wifiSsid}"
        }
    }

    // Failure path of the downloader: it clears the queue and count, unlocks the shoot button and
    // mask, then asks the user to retry.
    private fun onPhotoDownloadFailed() {
        mPhotoDownloader?.reset()
        onTakePhotoProgressFinished()
        showMsg("图片下载失败，请重试")
    }

    // Common end of a cycle for stitch success, stitch failure and download failure; clearing
    // isHandle lets the back key work again.
    private fun onTakePhotoProgressFinished() {
        next_btn.isEnabled = true
        mask_view.visibility = View.INVISIBLE
        isHandle = false
    }

    // The reset runs first so that frames from the next shot start a fresh count toward four.
    // isHandle is set before stitching starts, so back presses are refused until a stitch callback
    // ends the cycle.
    private fun onPhotoDownloaded(downloadedPath: String) {
        mPhotoDownloader?.reset()
        runOnUiThread {
            if (TextUtils.isEmpty(downloadedPath)) {
                upload_state_tv.text = "无法开始拼接照片。"
            } else {
                upload_state_tv.text = "开始拼接照片。"
            }
        }
        isHandle = true
        // Stitch progress drives progress_bar as a percentage. On success the stitched file is
        // recorded through addNewPhoto before the cycle ends. On failure the error code appears in
        // both the status text and a dialog.
        HZPhotoProcessor.sharedProcessor()
            .genPanoramaPhoto(downloadedPath, object : HZPhotoProcessor.IProcessorStitchPhotoResult {
                override fun onStitchSucceed(filePath: String?) {
                    runOnUiThread {
                        upload_state_tv.text = "图片拼接完成"
                        if (filePath != null) {
                            onShowPhoto(filePath)
                            addNewPhoto(filePath)
                        }
                        onTakePhotoProgressFinished()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onStitchProgress(progress: Int) {
                    runOnUiThread {
                        upload_state_tv.text = "正在拼接图片：${progress}%"
                        progress_bar.progress = progress
                    }
                }

                override fun onStitchFailed(errorCode: Int) {
                    println("拼接失败错误码")
                    println(errorCode)
                    runOnUiThread {
                        upload_state_tv.text = "拼接照片失败：${errorCode}"
                        showMsg("拼接照片失败：${errorCode}")
                        onTakePhotoProgressFinished()
                    }
                }

            })
    }

    // The first pass reads only the image bounds. The second decodes at inSampleSize 4, a quarter
    // of the width and height and about 1/16 of the pixels; for example, an 8000×4000 panorama
    // decodes to about 2000×1000. Returns null for a null or empty path.
    private fun getSampleBitmapOfLargePicture(largePicPathStr: String?): Bitmap? {
        if (TextUtils.isEmpty(largePicPathStr)) {
            return null
        }

        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(largePicPathStr, this)
        }
        options.inSampleSize = 4
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(largePicPathStr, options)
    }

    // Shows a reduced-size preview of the file in mPhotoPreviewIv.
    private fun onShowPhoto(photoPath: String) {
        val photo = getSampleBitmapOfLargePicture(photoPath)
        mPhotoPreviewIv.setImageBitmap(photo)
    }

    // Names the photo from title_edittext, falling back to "未命名" when the field is empty, and
    // stamps it with getNow(). It then updates the counter and tries to add the photo to the
    // stored album.
    @SuppressLint("SetTextI18n")
    private fun addNewPhoto(path: String) {
        var photoName:String = ""
        if (title_edittext.text.toString().isEmpty()) {
            photoName = "未命名"
        } else {
            photoName = title_edittext.text.toString()
        }
        val photo = Photo(photoName, path, getNow())

        shootedPhotos.add(photo)
        runOnUiThread {
            shooted_count.text = "+" + shootedPhotos.size.toString()
            shooted_count.visibility = View.VISIBLE
        }

        saveToAlbum(photoName,path)
    }

    // Reads, updates and rewrites SaveAlbumList.json under getAlbums_json_path. The folder and an
    // empty file are created first when missing, and an empty file leaves a fresh SaveAlbumList in
    // place.
    private fun saveToAlbum(title:String,path: String) {
        val gson = Gson()

        var saveAlbumList:SaveAlbumList = SaveAlbumList()

        val dirsJson = File(albums_json_path)

        if (!dirsJson.exists()) {
            dirsJson.mkdirs()
        }
        val file = File(albums_json_path + "/SaveAlbumList.json")

        if (!file.exists()) {
            file.createNewFile()
        }

        if (file.exists() && file.readText().isNotEmpty()) {
            saveAlbumList = gson.fromJson(file.readText(), SaveAlbumList::class.java)
        }

        // Writes only when the stored list has albums, an album ID was passed and shootType is
        // "添加"; otherwise the file stays unchanged. The photo is added only to the first album
        // whose id matches.
        if (saveAlbumList.data.size > 0 && albumID != null && albumID != -1 && shootType == "添加") {


            for (value in saveAlbumList.data) {
                if (value.id == albumID) {
                    val photo = Photo(title,path, getNow())
                    value.datas.add(photo)
                    break
                }
            }

            val jsonStr = gson.toJson(saveAlbumList)
            file.writeText(jsonStr)
        }
    }


    // A RESULT_CLOSE from a started activity is passed up and closes this one too, so a chain of
    // screens closes together.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }
    }

    // Adds the card on top of the content, under the tag "albumFragment", rather than replacing
    // what is there.
    fun replaceCard(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
        transaction.add(R.id.card_content, fragment, "albumFragment")
        transaction.commit()

        isFragmentShowed = true
    }

    // Called by the album card's finish: removes it and clears the flag, so Back leaves the
    // screen again.
    override fun hideCard(fragment: Fragment) {
        super.hideCard(fragment)
        isFragmentShowed = false
    }

    // An active stitch blocks leaving with a toast. Otherwise an open album card is closed through
    // albumFragment.finish, and only if neither applies does the activity finish.
    override fun onBackPressed() {
        if (isHandle) {
            Toast.makeText(this,"请等待拼接完成！放弃请点击\"返回\"",Toast.LENGTH_LONG).show()
        } else if (isFragmentShowed) {
            albumFragment.finish()
        } else {
            finish()
        }
    }

    // showMsg switches to the UI thread itself, so this callback needs no wrapping.
    override fun onCameraConnectFailed(errorType: HZCameraConnector.ErrorType?) {
        showMsg("相机连接失败，请注意。")
    }

    override fun onCameraDisconnected(errorType: HZCameraConnector.ErrorType?) {
        runOnUiThread {
            showCameraDisconnected()
        }
    }

    // "重新连接" finishes this activity; "取消" only closes the dialog.
    private fun showCameraDisconnected() {
        val ad = AlertDialog.Builder(this)
        ad.setTitle("警告")
        ad.setMessage("相机断开连接，请注意。")
        ad.setPositiveButton("重新连接") { _, _ ->
            finish()
        }
        ad.setNegativeButton("取消") { _, _ ->

        }
        ad.show()
    }

    override fun onCameraConnected() {
    }
}
