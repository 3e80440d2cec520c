/*
 * Lists the device's videos in a two-column grid, lets the user pick one, uploads it with a
 * progress bar, then posts a video log entry that refers to the uploaded file. onCreate reads the
 * target ids from the intent and fills videoPaths and the parallel selectStates from the media
 * store before building the grid. The upload button drives uploadVideo, whose response handler
 * chains into createLog, and both requests end in uploadSucceed or uploadError. Those two hide the
 * mask view shown during the upload and report the outcome in a dialog.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.daimajia.numberprogressbar.NumberProgressBar
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.upload_thumb
import java.io.File

class CreateVideoLogActivity : NavigationActivity() {
    /**
     * Parsed from the "ids" string extra; it stays null when that extra is missing or not numeric,
     * and createLog then stops with an error.
     */
    private var projectId: Long? = null
    private var logTitle: String = "新全景"
    /**
     * Filled from the "progress" extra with a default of 0, so after onCreate it is never null.
     */
    private var progressId: Int? = null
    private var videoPaths: ArrayList<String> = arrayListOf()
    /**
     * Holds one flag per entry of videoPaths at the same index; the grid's select callback keeps
     * at most one flag true.
     */
    private var selectStates = arrayListOf<Boolean>()

    /**
     * Selection icons for the cell button, loaded once in onCreate so binding a cell does not
     * reload them.
     */
    private lateinit var select_icon_before: Drawable
    private lateinit var select_icon_after: Drawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_video_log_activity)

        val id = intent.getStringExtra("ids")
        this.projectId = id?.toLongOrNull()

        val title = intent.getStringExtra("title")

        this.logTitle = title ?: "新日志"

        val progress = intent.getIntExtra("progress", 0)
        this.progressId = progress

        select_icon_before = getResources().getDrawable(R.drawable.select_btn_icon_before, null)

        select_icon_after = getResources().getDrawable(R.drawable.select_btn_icon_after, null)

        initUI()
        val vs = getAllMedia()

        if (vs != null) {
            this.videoPaths = vs
        }

        // One false per video keeps selectStates the same length as videoPaths, which the upload
        // loop and onBindViewHolder index in step.
        vs?.forEach {
            selectStates.add(false)
        }

        initRecycleView()

        val upload_btn = findViewById<Button>(R.id.upload_btn)
        upload_btn.setOnClickListener {
            // With no videos, count is -1 and the range 0..-1 is empty, so the click does nothing.
            val count = selectStates.count() - 1
            for (i in 0..count) {
                if (selectStates[i] == true) {
                    val mask = findViewById<ConstraintLayout>(R.id.mask_view)
                    mask.visibility = View.VISIBLE
                    // The mask stays visible until uploadSucceed or uploadError hides it.
                    uploadVideo(videoPaths[i])
                }
                if (i == count) {
                    break
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On KitKat only, the status bar is made translucent; from Lollipop on, it is cleared to
        // fully transparent and the layout extends beneath it.
        if (hasKitKat() && !hasLollipop()) {
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            // 全透明状态栏
            window.run {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE//表示让应用的主体内容占用系统状态栏的空间
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)//确保status bar背景透明
                statusBarColor = android.graphics.Color.TRANSPARENT
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            // From Marshmallow on, this replaces the flags set above with dark status bar icons
            // plus a fullscreen layout, dropping LAYOUT_STABLE.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        var navView: TitleBar = findViewById(R.id.nav_view)
        navView.setBackgroundColor(Color.parseColor("#0064b4ff"))
        navView.setTitleColor(Color.BLACK)
        navView.setActionTextColor(Color.parseColor("#007aff"))
        navView.setLeftVisible(true)
        navView.setLeftText("返回")
        navView.setLeftTextColor(Color.parseColor("#0487FF"))
        navView.setLeftImageResource(R.drawable.back_icon_blue)
        navView.setTitle("添加视频")
        navView.setDividerColor(Color.TRANSPARENT)

        navView.setLeftClickListener {
            finish()
        }

        var set = ConstraintSet()
        var view = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone needs every child to have an id, so children with View.NO_ID (-1)
        // get a generated one first.
        for (v in view.children) {
            if(v.id == View.NO_ID) v.id = View.generateViewId()
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))

        // Because the content is drawn under the status bar, the title bar's top is offset from
        // the parent top by the margin getNativeBarHeight returns.
        set.connect(navView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }



    /**
     * Returns the DATA file path of each external video. The HashSet drops duplicate paths and
     * does not keep query order, and the method never returns null.
     */
    fun getAllMedia(): ArrayList<String>? {
        val videoList = HashSet<String>()
        val projection = arrayOf(
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DISPLAY_NAME
        )
        // The !! throws if the provider returns no cursor.
        val cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)!!
        try {
            // On an empty result moveToFirst fails, getString throws, and the catch leaves the
            // list empty.
            cursor.moveToFirst()
            do{
                videoList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)))

            } while (cursor.moveToNext())

            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList(videoList)
    }

    fun initRecycleView() {
        //设置布局管理器
        val manager = GridLayoutManager(this, 2)

        var thisAdapter = MyAdapter(videoPaths)
        // Only the "select" event is handled: every flag is cleared, the tapped index is set, and
        // the cells are rebound to show the new icons.
        thisAdapter.setMyListener { str, index ->
            if(str == "select") {
                val count = selectStates.count() - 1
                for (i in 0..count) {
                    selectStates[i] = false
                    if (i == count) {
                        break
                    }
                }
                selectStates[index] = true
                // The RecyclerView's adapter is the HeaderViewAdapter wrapper built below, so the
                // inner MyAdapter is reached through it.
                val headerAdapter = findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter
                val myAdapter = headerAdapter.adapter as MyAdapter
                myAdapter.notifyDataSetChanged()
            }
        }

        //需要包装自定义的接口
        val recyclerAdapter = HeaderViewAdapter(thisAdapter)
        recyclerAdapter.addFooterView(LayoutInflater.from(this).inflate(R.layout.empty_recycle_view_footer_view, null, false))
        val recycleView = findViewById<RecyclerView>(R.id.recycle_view)
        recycleView.setHasFixedSize(true)
        recycleView.layoutManager = manager
        recycleView.adapter = recyclerAdapter

        // Ten dp of spacing between two columns; the column count must match the GridLayoutManager
        // span of 2.
        recycleView.addItemDecoration(EvenItemDecoration(dp2px(10f), 2))
    }






    /**
     * Binds each path to a cell showing a thumbnail, the file name and either a status text or a
     * select button wired to listener.
     */
    inner class MyAdapter(private val myDataset: ArrayList<String>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        var datas: ArrayList<String> = arrayListOf()
        var isEdit = false
        private var itemCount = 0
        var listener: ((String, Int) -> Unit)? = null

        fun setMyListener(listener: (String, Int) -> Unit) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.video_recycle_view_cell, parent, false)

            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Positions past the data, such as the footer slot, are left unbound.
            if(position > datas.size - 1) {
                return
            }

            Glide.with(this@CreateVideoLogActivity).load(datas[position]).placeholder(R.drawable.home_a_recycle_c_img).into(holder.cover)
            // A recycled cell drops what it showed for another video.
            holder.cover.setAlpha(1F)
            holder.statue.text = ""
            holder.selectBtn.setCompoundDrawablesWithIntrinsicBounds(select_icon_before, null, null, null)
            holder.selectBtn.setOnClickListener(null)

            val path: String? = datas[position]
            val name = path?.split("/")?.last()
            holder.mianTitle.text = name ?: ""
            if (name == null) {
                return
            }
            // Each check dims the cover, writes a reason, and returns before the select button is
            // wired, so these files cannot be chosen.
            if (!name.contains(".mp4") && !name.contains(".MP4")) {
                holder.cover.setAlpha(0.4F)
                holder.statue.text = "非mp4视频"
                return
            }
            val file = File(datas[position])
            if (!file.exists()) {
                holder.cover.setAlpha(0.4F)
                holder.statue.text = "文件不存在"
                return
            }
            // The limit is 100 × 1,048,576 = 104,857,600 bytes, so a 120 MiB file is rejected and
            // a 99 MiB one passes.
            if (file.length() > 100 * 1048576) {
                holder.cover.setAlpha(0.4F)
                holder.statue.text = "大于100M"
                return
            }
            if (position > selectStates.count() - 1) {
                return
            }

            holder.selectBtn.setCompoundDrawablesWithIntrinsicBounds(if (selectStates[position])select_icon_after else  select_icon_before, null, null, null)
            holder.selectBtn.setOnClickListener {
                // The callback receives the bound position, which the activity uses as the index
                // into selectStates.
                listener?.let { it1 -> it1("select", position) }
            }
        }

        override fun getItemCount(): Int {
            return this.datas.size
        }

        fun setData(data: ArrayList<String>) {
            this.datas = data
        }

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover: ImageView
            var mianTitle: TextView
            var selectBtn: Button
            var statue: TextView
            init {
                cover = view.findViewById(R.id.iv)
                mianTitle = view.findViewById(R.id.tv_main_title)
                selectBtn = view.findViewById(R.id.select_btn)
                statue = view.findViewById(R.id.statue_text)
            }
        }
        init {
            // datas starts as the list passed to the constructor, which is videoPaths.
            datas = myDataset
        }
    }

    /**
     * Splits the horizontal spacing so outer edges get a full space and every cell gets the same
     * total inset.
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int) //column代表列数
        :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) //item position
            // Each cell's share of the (column + 1) gaps, with integer division; for space 30 and
            // 2 columns it is 45.
            val width = (space * (column + 1) / column)      //每个item分摊的间距

            // 按所在列均分左右间距
            val leftTmp = width * (position % column)
            val rightTmp = space * (position % column + 1)

            // With space 30 and width 45: column 0 gets left 30, right 15, and column 1 gets left
            // 15, right 30. Both total 45, the outer edges are 30, and the middle gap is 15 + 15 =
            // 30.
            outRect.left = space * (position % column + 1) - leftTmp
            outRect.right = width * (position % column + 1) - rightTmp

            // Only rows after the first get a top gap; the first row sits flush with the list top.
            if (position >= column) {
                outRect.top = space
            }
        }
    }


    /**
     * Sends the file as a multipart upload with an "action" form field, then hands the returned
     * file URL and id to createLog.
     */
    private fun uploadVideo(videoPath: String) {
        // 新建文件对象
        val file = File(videoPath)

        // 发起请求
        Fuel.upload(CLOUD_FILE_API + "api/files/upload?token=${TOKEN}")
            .add(InlineDataPart("cloudapp.decoration.video", "action"))
            .add {
                FileDataPart(file, filename = file.name, contentType = "video/mpeg4")
            }
            .requestProgress { readBytes, totalBytes ->
                val progress = readBytes.toFloat() / totalBytes.toFloat() * 100
                // Fuel reports progress off the main thread, so the bar is updated via
                // runOnUiThread. For example, 5,242,880 of 10,485,760 bytes gives 50.0, shown as
                // 50.
                runOnUiThread {
                    val progressBar = findViewById<NumberProgressBar>(R.id.progress_bar)

                    progressBar.progress = progress.toInt()
                }
            }
            .response { _request, _response, _result ->
                println(_response)

                // A transport error or missing body ends the flow in uploadError with no log
                // created.
                val (bytes, error) = _result
                if (error != null || bytes == null) {
                    this.uploadError("服务器出错")
                    return@response
                }
                // Success is judged by the text "200" appearing anywhere in the body, before
                // parsing it as upload_thumb.
                if (String(bytes).contains("200")) {
                    var result = Gson().fromJson(String(bytes), upload_thumb::class.java)
                    if (result.data.count() > 0) {

                        // Only the first returned file is used; its id is sent as the log's
                        // content field.
                        val video_url = result.data.first().file_url!!

                        val img_ids = result.data.first().file_id.toString()
                        println("--->")
                        println(video_url)
                        this.createLog(this.projectId, this.progressId, video_url, img_ids)
                    } else {
                        this.uploadError("服务器出错")
                    }
                } else {
                    this.uploadError("服务器出错")
                }
            }

    }

    /**
     * Posts the log entry that links the uploaded video to the project and progress ids.
     */
    private fun createLog(project_id: Long?, progress_id: Int?, videoUrl: String?, content: String?) {
        if (project_id == null) {
            this.uploadError("项目id未知")
            return
        }
        if (progress_id == null) {
            this.uploadError("进度id未知")
            return
        }
        // Gson.toJson turns each string into a quoted, escaped JSON string or the literal null,
        // while the two ids are inserted as bare numbers.
        val json = """
            {
    "decoration_id": ${project_id},
    "name": ${Gson().toJson(logTitle)},
    "progress_id": ${progress_id},
    "type": 3,
    "pano_id": 1000,
    "rich_content": {
        "content": "",
        "image_ids": [],
        "image_urls": []
    },
    "content": ${Gson().toJson(content)},
    "video_url": ${Gson().toJson(videoUrl)}
}
        """

        Fuel.post(CLOUD_APP_API + "api/decoration/company/decorationlogs?token=${TOKEN}")
            .jsonBody(json)
            .response { request, response, result ->
                println(response)
                val (bytes, error) = result
                if (bytes != null) {
                    println("[response bytes] ${String(bytes)}")

                    // As with the upload, any body containing "200" counts as success.
                    if (String(bytes).contains("200")) {
                        // 成功
                        println("成功")
                        this.uploadSucceed()
                    } else {
                        // 失败

                        println("失败")
                        this.uploadError("服务器错误")
                    }
                } else {
                    this.uploadError("服务器错误")
                }

            }

    }

    /**
     * Hides the mask, then shows a dialog whose button sets the result and closes the activity.
     */
    private fun uploadSucceed() {
        var mask = findViewById<ConstraintLayout>(R.id.mask_view)
        mask.visibility = View.INVISIBLE
        var alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("视频日志已经发布")
        alertDialog.setMessage("视频已经发布并创建日志，将返回详情页面。")

        alertDialog.setPositiveButton("好的") { dialog, which ->
            setResult(RESULT_CLOSE)
            finish()
        }

        // The dialog is shown on the main thread, because the response callback may run on another
        // thread.
        runOnUiThread {
            alertDialog.show()
        }

    }

    private fun uploadError(message: String) {
        println("Upload ERROR ${message}")
        // Resets the status label and hides the mask so the user can try the upload again.
        findViewById<TextView>(R.id.upload_state_tv).text = "准备上传"
        var mask = findViewById<ConstraintLayout>(R.id.mask_view)
        mask.visibility = View.INVISIBLE
        var alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("上传出错！")
        alertDialog.setMessage("在上传中发生了错误，请重试。\n $message。 ")


        // The button has no action of its own, so pressing it only dismisses the dialog and leaves
        // the activity open.
        alertDialog.setPositiveButton("好的") { dialog, which ->

        }

        runOnUiThread {
            alertDialog.show()
        }

    }
}
