/*
 * Shows one decoration project loaded from the cloud API and lets the user publish, preview,
 * share, finish or delete it, and edit, extend or delete its progress logs. onCreate parses the
 * "id" extra into projectId and wires the buttons. onResume calls initDatas, whose network callback
 * stores the result and hands it to loadView on the UI thread. loadView fills the text fields,
 * builds the horizontal picture list and the vertical log list, draws a timeline beside the logs
 * and records the values the share buttons read later. Log cells report taps through a tagged
 * callback that initRecycleView1 resolves against log_list, so log_list must always hold the same
 * items, in the same order, as the log adapter.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velbevo.FastShootPiPuls.Constraint
import com.velbevo.FastShootPiPuls.DecorationProjectDetail
import com.velbevo.FastShootPiPuls.DecorationProjectDetailData
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.dp2px
import com.velbevo.FastShootPiPuls.pictureLog
import com.velbevo.FastShootPiPuls.progress_log_log
import com.velbevo.FastShootPiPuls.rich_remark
import com.velbevo.FastShootPiPuls.sphereLog
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.ui.java.LVBlock

/**
 * Every return to this screen reloads the project, so changes made in the screens it launches
 * appear when the user comes back.
 */
class ProjectDetilActivty : NavigationActivity() {

    /**
     * Project payload from the last successful load. It is null until then, so the publish button
     * falls back to false, 0 and "新全景" for the extras it reads from here.
     */
    var detail:DecorationProjectDetailData? = null
    /**
     * Whole response from the last successful load, the wrapper whose data field is also kept in
     * detail.
     */
    var decorationProjectDetail:DecorationProjectDetail? = null
    /**
     * Logs of all progress groups flattened into one list, in the order the log list shows them;
     * the cell-tap handler indexes it by adapter position.
     */
    private  var log_list = arrayListOf<progress_log_log>()
    /**
     * Set to true by loadView when the project reports is_finish; the log adapter reads it while
     * binding cells.
     */
    private var isFinished = false

    /**
     * Cover image address of the project. When it is empty, sharing sends the link without a
     * thumbnail.
     */
    private var shareCoverurl  = ""
    /**
     * Link, title and description for sharing, filled at the end of loadView. An empty title or
     * description is replaced by the Constraint defaults when a share button is tapped.
     */
    private var shareUrl  = ""
    private var shareTitle  = ""
    private var shareShareDescribe  = ""


    /**
     * Project id parsed from the "id" extra. It is 0 when the extra is missing or not a number, a
     * value the preview button refuses.
     */
    var projectId = 0L

    /**
     * Arrow icons for the two collapsible sections. They are assigned in onCreate before any click
     * listener that reads them can run.
     */
    private lateinit var select_icon_before: Drawable
        private lateinit var select_icon_after: Drawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.project_detil_activity)

        initUI()

        // Starts the page at its top before any data arrives.
        findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0,0)

        // The raw string is kept in s because the publish button forwards it unchanged as "ids",
        // while projectId is the parsed number used everywhere else.
        val s = intent.getStringExtra("id") ?: ""
        this.projectId = s.toLongOrNull() ?: 0L


        // INVISIBLE rather than GONE, so the hidden delete button still takes up its place and the
        // neighbouring views do not move.
        if (IS_SUB_ACCOUNT == "YES") {
            findViewById<Button>(R.id.del_btn).visibility = View.INVISIBLE
        }

        projectId.also {

            // Both icons are loaded without a theme; the non-null assertion stops the activity at
            // once if a drawable cannot be loaded.
            this.select_icon_before = resources.getDrawable(R.drawable.arrow_down, null)!!

            this.select_icon_after = resources.getDrawable(R.drawable.arrow_up, null)!!


            // A new log inherits the project's visibility, category and region ids and takes the
            // project name as its title, so PublishActivity needs no second request for them.
            findViewById<Button>(R.id.new_log_btn).setOnClickListener {
                val intent = Intent(this,PublishActivity().javaClass)
                intent.putExtra("ids" , s)

                intent.putExtra("is_public" , detail?.is_public ?: false)
                intent.putExtra("cate_id" , detail?.cate_id ?: 0)
                intent.putExtra("province_id" , detail?.province_id ?: 0)
                intent.putExtra("city_id" , detail?.city_id ?: 0)
                intent.putExtra("area_id" , detail?.area_id ?: 0)
                intent.putExtra("pano_title" , detail?.name ?: "新全景")

                Tools.startActivityForResult(false,this, intent)
            }


            findViewById<Button>(R.id.del_btn).setOnClickListener {
                delProject(projectId)
            }

            findViewById<Button>(R.id.button2).setOnClickListener {
                finsihProject(projectId)
            }

            // The picture list gets a 4dp left gap before each picture; the log list gets 20dp
            // above and below each cell.
            findViewById<RecyclerView>(R.id.recycler_view0).addItemDecoration(EvenItemDecoration(dp2px(4f),2))

            findViewById<RecyclerView>(R.id.recycler_view1).addItemDecoration(EvenItemDecoration1(dp2px(20f),2))

            // Each tap flips isInfoCollapsed. When it becomes true the five detail fields go GONE and the
            // button shows the down arrow; when it becomes false they come back with the up arrow.
            // Starting from false, the first tap collapses the section.
            findViewById<Button>(R.id.arrow_down_btn0).setOnClickListener {
                isInfoCollapsed = !isInfoCollapsed
                val icon = if (isInfoCollapsed) select_icon_before else select_icon_after
                findViewById<Button>(R.id.arrow_down_btn0).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                arrayOf(
                    findViewById<TextView>(R.id.floor_area_tv),
                    findViewById<TextView>(R.id.rome_num_tv),
                    findViewById<TextView>(R.id.leader_tv),
                    findViewById<TextView>(R.id.leader_phone_tv),
                    findViewById<TextView>(R.id.address_tv)
                ).forEach {
                    it.visibility = if (isInfoCollapsed) View.GONE else View.VISIBLE
                }
            }


            // Same toggle for the remark text and its picture list, driven by isRemarkCollapsed.
            findViewById<Button>(R.id.arrow_down_btn).setOnClickListener {

                isRemarkCollapsed = !isRemarkCollapsed
                val icon = if (isRemarkCollapsed) select_icon_before else select_icon_after
                findViewById<Button>(R.id.arrow_down_btn).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                arrayOf(
                    findViewById<TextView>(R.id.rich_remark_tv),
                    findViewById<RecyclerView>(R.id.recycler_view0)
                ).forEach {
                    it.visibility = if (isRemarkCollapsed) View.GONE else View.VISIBLE
                }
            }

            // A projectId of 0 means no usable id was passed in, so a toast is shown instead of
            // opening a preview of a project that cannot exist.
            findViewById<Button>(R.id.preview_btn).setOnClickListener {
                if (projectId == 0L) {
                    Toast.makeText(this,"数据错误，无法预览。",Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                val intent = Intent(this@ProjectDetilActivty,PreviewWebViewActivty().javaClass)
                intent.putExtra("ids",projectId.toString())
                Tools.startActivityForResult(false,this, intent)
            }

            findViewById<Button>(R.id.share_btn).setOnClickListener {
                // Only shows the overlay; the share buttons inside it do the sending.
                alertViewShow()
            }

            // A tap on the dimmed area around the card closes the overlay.
            findViewById<ConstraintLayout>(R.id.alert_view).setOnClickListener {
                alertViewHide()
            }

            // Sends to a chat (type 0). Alpha is set back to 1 before the hide animation, so the
            // overlay fades out from fully visible.
            findViewById<Button>(R.id.share_wechat).setOnClickListener {
                shareWebToWX(shareUrl,if (shareTitle.isEmpty()) Constraint.defaultShareTitle else shareTitle,if (shareShareDescribe.isEmpty()) Constraint.defaultShareDescribe else shareShareDescribe)
                findViewById<ConstraintLayout>(R.id.alert_view).alpha = 1f
                alertViewHide()
            }

            // Same as the chat share, but type 1, which the sending methods map to the timeline
            // scene.
            findViewById<Button>(R.id.share_monent).setOnClickListener {
                shareWebToWX(shareUrl,if (shareTitle.isEmpty()) Constraint.defaultShareTitle else shareTitle,if (shareShareDescribe.isEmpty()) Constraint.defaultShareDescribe else shareShareDescribe , 1)
                findViewById<ConstraintLayout>(R.id.alert_view).alpha = 1f
                alertViewHide()
            }

        }

    }

    /**
     * True while the basic-info section is collapsed.
     */
    private var isInfoCollapsed = false

        /**
         * True while the remark section is collapsed.
         */
        private var isRemarkCollapsed = false

    /**
     * Picks the share path by whether a cover exists. With none, the link goes out at once.
     * Otherwise Fuel downloads the cover, the bytes are decoded and reduced by
     * Tools.createBitmapThumbnail with 99 by 99, and the result becomes the thumbnail. If the
     * download yields no bytes, nothing is sent. type 0 selects a chat; any other value selects
     * the timeline.
     */
    private fun shareWebToWX(url:String,title:String,description: String , type: Int = 0) {
        if (shareCoverurl.isEmpty()) { // 分享的图片为空 分享链接，标题，文字描述
            shareWithoutImage(url,title,description,type)
        }else {
            Fuel.get(shareCoverurl).response { _, _, result ->
                val (bytes,error) = result
                bytes?.apply {
                    val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    val bitmap =  Tools.createBitmapThumbnail(image ,99,99)
                    shareWithImage(url, title, description, type, bitmap)
                }
            }
        }
    }

    /**
     * Sends a web-page message with no thumbnail. The API object is created and registered with
     * Constraint.WX_ID on every call. If WeChat is not installed, a toast is shown and the method
     * returns before any request is built.
     */
    fun shareWithoutImage(url:String,title:String,description:String , type: Int = 0) {
        val WEIXIN_APP_ID = Constraint.WX_ID
        val api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true)
        api.registerApp(WEIXIN_APP_ID)
        if (!api.isWXAppInstalled) {
            Toast.makeText(this, "没有检测到微信或者微信版本过低", Toast.LENGTH_LONG).show()
            return
        }

        val webpage =  WXWebpageObject();
        webpage.webpageUrl = url

        val msg =  WXMediaMessage(webpage);
        msg.title = title
        msg.description = description

        msg.setThumbImage(null)

        val req =  SendMessageToWX.Req();
        // The current time in milliseconds labels the request so that the reply to it can be told
        // apart from others.
        req.transaction = System.currentTimeMillis().toString();
        req.message = msg
        // 0 sends to a chat session; every other value posts to the timeline.
        req.scene = if(type == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

        api.sendReq(req)
    }

    /**
     * Builds the same request as shareWithoutImage, except that the downloaded bitmap becomes the
     * message thumbnail.
     */
    fun shareWithImage(url:String,title:String,description:String , type: Int = 0 , image:Bitmap  ) {
        val WEIXIN_APP_ID = Constraint.WX_ID
        val api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true)
        api.registerApp(WEIXIN_APP_ID)
        if (!api.isWXAppInstalled) {
            Toast.makeText(this, "没有检测到微信或者微信版本过低", Toast.LENGTH_LONG).show()
            return
        }

        val webpage =  WXWebpageObject();
        webpage.webpageUrl = url

        val msg =  WXMediaMessage(webpage);
        msg.title = title
        msg.description = description

        msg.setThumbImage(image)

        val req =  SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis().toString();
        req.message = msg
        req.scene = if(type == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

        api.sendReq(req)
    }

    /**
     * Also runs on the first resume after onCreate, so projectId is already parsed when the first load
     * starts.
     */
    override fun onResume() {
        super.onResume()
        initDatas(projectId)
    }

    /**
     * The overlay is made visible first so that its fade-in and the card's slide-up, started
     * together, can be seen.
     */
    fun alertViewShow() {
        findViewById<ConstraintLayout>(R.id.alert_view).visibility = View.VISIBLE
        val alert_view_show = AnimationUtils.loadAnimation(this, R.anim.alert_view_show)
        findViewById<ConstraintLayout>(R.id.alert_view).startAnimation(alert_view_show)

        val alert_card_bottom_show = AnimationUtils.loadAnimation(this, R.anim.alert_card_bottom_show)
        findViewById<ConstraintLayout>(R.id.alert_content).startAnimation(alert_card_bottom_show)
    }

    /**
     * Starts the card's slide-down and the overlay's fade-out together. The overlay becomes
     * INVISIBLE only in onAnimationEnd, so it stays on screen and keeps taking taps until the fade
     * has finished.
     */
    private fun alertViewHide() {
        val alert_card_bottom_hide = AnimationUtils.loadAnimation(this, R.anim.alert_card_bottom_hide)
        findViewById<ConstraintLayout>(R.id.alert_content).startAnimation(alert_card_bottom_hide)

        val alert_view_hide = AnimationUtils.loadAnimation(this, R.anim.alert_view_hide)
        alert_view_hide.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                findViewById<ConstraintLayout>(R.id.alert_view).visibility = View.INVISIBLE
                println(findViewById<ConstraintLayout>(R.id.alert_view).visibility)

            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        findViewById<ConstraintLayout>(R.id.alert_view).startAnimation(alert_view_hide)
    }

    /**
     * Lets the content run under a transparent status bar, then moves the title bar down by the
     * bar's height so it is not covered.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {

        // When hasKitKat is true and hasLollipop is false, only the translucent flag is available.
        // From Lollipop on, translucency is cleared, the window draws the system bar backgrounds
        // itself and the status bar is made transparent over the content.
        if (hasKitKat() && !hasLollipop()) {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            with(window) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                val decorView = decorView
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = flags
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        }

        // On API 23 and later this assignment replaces the flags set just above: the full-screen
        // layout stays and the status-bar icons turn dark for a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }







        // The back control closes the activity, and the "编辑" action is added through
        // EditProjectAction with this activity.
        findViewById<TitleBar>(R.id.titleBar).run {

            setBackgroundColor(Color.parseColor("#0064b4ff"))

            setTitleColor(Color.BLACK)
            setActionTextColor(Color.parseColor("#007aff"))

            setLeftVisible(true)
            setLeftText("返回")
            setLeftTextColor(Color.parseColor("#0487FF"))
            setLeftImageResource(R.drawable.back_icon_blue)
            setTitle("项目详情")
            setDividerColor(Color.TRANSPARENT)

            setLeftClickListener {
                finish()
            }

            setActionTextColor(Color.parseColor("#007aff"))
            addAction(EditProjectAction("编辑",this@ProjectDetilActivty))
        }

            // ConstraintSet.clone throws when a child has no id, so every child of R.id.view
            // without one gets a generated id first.
            findViewById<ConstraintLayout>(R.id.view).children.forEach {
                if (it.id == View.NO_ID) {
                    it.id = View.generateViewId()
                }
            }

            // Pins the title bar's top to the parent's top (0 is ConstraintSet.PARENT_ID) with a
            // margin of getNativeBarHeight(), because the layout now extends under the status bar.
            ConstraintSet().also {
                it.clone(findViewById<ConstraintLayout>(R.id.view))
                it.connect(findViewById<TitleBar>(R.id.titleBar).id , ConstraintSet.TOP , ConstraintSet.PARENT_ID , ConstraintSet.TOP , getNativeBarHeight() )
            }.applyTo(findViewById<ConstraintLayout>(R.id.view))


    }

    /**
     * Adapter for the remark pictures: one cell per image address, each loaded by Glide with a
     * placeholder.
     */
    inner class MyAdapter(private val myDataset:ArrayList<String>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        var listener:((Int) -> Unit) ? = null

        var datas = arrayListOf<String>()

        private var itemCount = 0

        fun setMyListener(listener:(Int)-> Unit){
            this.listener = listener
        }

        // Holds the image view of one picture cell
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover_iv: ImageView = view.findViewById(R.id.img_view)

        }


        /**
         * datas points to the caller's list, not a copy, so changes to that list show up here.
         */
        init {
            datas = myDataset
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): MyViewHolder {
            // create a new view
            val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.project_detail_des_pic_cell, parent, false)

            return MyViewHolder(textView)

        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // A position past the last element leaves the cell untouched instead of throwing.
            if (position > datas.size - 1) {
                return
            }
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.cover_iv.apply {
                // Glide is tied to the activity, so its requests follow the activity's lifecycle.
                Glide.with(this@ProjectDetilActivty)
                    .load(datas[position])
                    .placeholder(R.drawable.home_a_recycle_c_img)
                    .into(this)
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = datas.size

    }

    /**
     * Adapter for the flattened progress logs. Each cell shows the name, the creation day and a
     * type icon, and type_text decides how the cover and the edit button are filled. Edit and
     * delete taps go to listener with the tag "edit0", "add" or "del" and the cell's position.
     */
    inner class MyAdapter1(private val myDataset:ArrayList<progress_log_log>) :
        RecyclerView.Adapter<MyAdapter1.MyViewHolder>() {

        var listener:((String , Int) -> Unit) ? = null

        var datas = arrayListOf<progress_log_log>()

        private var itemCount = 0

        fun setMyListener(listener:(String , Int)-> Unit){
            this.listener = listener
        }

        // Holds the views of one log cell
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var name_tv = view.findViewById<TextView>(R.id.name_tv)
            var time_tv = view.findViewById<TextView>(R.id.time_tv)
            var statuetv = view.findViewById<TextView>(R.id.statuetv)
            var cover_iv= view.findViewById<ImageView>(R.id.cover_iv)
            var editBtn= view.findViewById<TextView>(R.id.edittv)
            var delBtn= view.findViewById<TextView>(R.id.deltv)
            var type_iv= view.findViewById<ImageView>(R.id.type_iv)
        }


        init {
            datas = myDataset
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): MyViewHolder {
            // create a new view
            val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.p_d_a_logs_recycle_view_cell, parent, false)

            return MyViewHolder(textView)

        }


        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // A position past the last element leaves the cell untouched.
            if (position > datas.size  - 1) {
                return
            }

            holder.name_tv.text = datas[position].name

            // Keeps the part before "T", splits it on "-", and writes year, month and day only
            // when exactly three parts result. Any other shape leaves time_tv with what it already
            // showed.
            datas[position].created?.split("T")?.first()?.split("-")?.let {
                if (it.size == 3) {
                    holder.time_tv.text = "${it.first()}年${it[1]}月${it[2]}日"
                }
            }

            // The status text is cleared and the edit button shown and enabled for every cell, so a
            // recycled view never keeps an old value.
            holder.statuetv.text = ""
            holder.editBtn.visibility = View.VISIBLE
            holder.editBtn.isEnabled = true

            // Only three type_text values get cover, edit button and icon handling. Any other
            // value, or null, leaves those views as they were, with just name, date and delete
            // set.
            when(datas[position].type_text) {
                "全景" -> {
                    // json_data for a panorama entry is read as a sphereLog, giving the cover
                    // address and the creation flag.
                    val sphereLog = Gson().fromJson(datas[position].json_data,sphereLog::class.java)
                    // An empty json_data parses to null and leaves the cover as it was.
                    if (sphereLog?.cover_image_url != null) {
                        Glide.with(this@ProjectDetilActivty).load(sphereLog.cover_image_url).
                        placeholder(R.drawable.home_a_recycle_c_img).into(holder.cover_iv)
                    }

                    if (sphereLog?.iscreated == false) {
                        holder.editBtn.isEnabled = false
                        holder.editBtn.text = "正在生成"
                    } else {
                        holder.editBtn.text = "添加"
                    }

                    // The listener keeps the position from bind time; the handler checks it
                    // against log_list before use.
                    holder.editBtn.setOnClickListener ( AddSphereClickListener(this,position))

                    if (!isFinished) {

                    }

                    holder.type_iv.setImageDrawable(resources.getDrawable(R.drawable.sphere_icon_small,null))
                }

                "图文" -> {
                    holder.editBtn.text = "编辑"

                    // json_data for a picture-text entry is read as a pictureLog; its first image
                    // serves as the cover.
                    val pictureLog = Gson().fromJson(datas[position].json_data,pictureLog::class.java)


                    // An empty or null image list leaves the cover view as it was.
                    pictureLog?.image_list?.let {
                        if (it.size > 0) {
                            Glide.with(this@ProjectDetilActivty).load(it.first().image_url).placeholder(R.drawable.home_a_recycle_c_img).into(holder.cover_iv)
                        }
                    }



                    holder.editBtn.setOnClickListener(EditLogClickListener(this,position))

                    if (!isFinished) {

                    }

                    holder.type_iv.setImageDrawable(resources.getDrawable(R.drawable.actrice_icon_small_,null))
                }

                "视频" -> {
                    // Video entries offer no edit or add action.
                    holder.editBtn.visibility = View.INVISIBLE

                    if (!isFinished) {

                    }
                    holder.type_iv.setImageDrawable(resources.getDrawable(R.drawable.video_icon_small,null))
                }

            }


            // Sub-accounts lose the delete control on every cell whose type_text is set.
            if (datas[position].type_text != null && IS_SUB_ACCOUNT == "YES") {
                holder.delBtn.visibility = View.INVISIBLE
            }


            // Delete taps go to the handler with the "del" tag.
            holder.delBtn.setOnClickListener(DelLogClickListener(this,position))

            // A tap on the cell itself opens the log's content list.
            holder.view.setOnClickListener {
                Tools.startActivityForResult(false, this@ProjectDetilActivty, Intent(this@ProjectDetilActivty, LogContentActivity::class.java))
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int = datas.size

    }

    /**
     * Passes an edit tap to the adapter's listener as "edit0" with the position captured at bind
     * time. Nothing happens while no listener is set.
     */
    private class EditLogClickListener(val adapter: MyAdapter1,val position: Int) : View.OnClickListener{
        override fun onClick(v: View) {
            adapter.listener?.let {
                it("edit0", position)
            }
        }
    }

    /**
     * Passes a tap on a panorama cell's button to the adapter's listener as "add" with the bound
     * position.
     */
    private class AddSphereClickListener(val adapter: MyAdapter1,val position: Int) : View.OnClickListener{
        override fun onClick(v: View) {
            adapter.listener?.let {
                it("add", position)
            }
        }
    }

    /**
     * Passes a delete tap to the adapter's listener as "del" with the bound position.
     */
    private class DelLogClickListener(val adapter: MyAdapter1,val position: Int) : View.OnClickListener{
        override fun onClick(v: View) {
            adapter.listener?.let {
                it("del", position)
            }
        }
    }

    /**
     * Builds the horizontal picture list. HeaderViewAdapter wraps MyAdapter so that a footer view
     * inflated from empty_recycle_view_footer_view follows the last picture.
     */
    private fun initRecycleView0(datas:ArrayList<String>) {


        val adapter = MyAdapter(datas)

        // wrap the adapter to add a footer view
        val headerAdapter = HeaderViewAdapter(adapter).apply {
            this.addFooterView(LayoutInflater.from(this@ProjectDetilActivty).inflate(R.layout.empty_recycle_view_footer_view,null,false)) // 占位
        }

        // layout manager
        val layoutManager = LinearLayoutManager(this).apply {
            this.orientation = RecyclerView.HORIZONTAL
        }


        // 为表视图绑定
        findViewById<RecyclerView>(R.id.recycler_view0).run {
            // Tells RecyclerView that data changes do not change its own size, so it can skip a
            // full relayout.
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            this.adapter = headerAdapter
        }
    }

    /**
     * Builds the vertical log list and its tap handler. The handler reads log_list, not data, so
     * loadView assigns log_list before calling here. A position below 0 or past the end of
     * log_list is ignored.
     */
    private fun initRecycleView1(data:ArrayList<progress_log_log>) {

        //创建适配器，并设置相关点击响应函数
        val adapter = MyAdapter1(data)

        adapter.setMyListener { tag, position ->
            if (position  < 0) return@setMyListener
            if (position > log_list.size - 1) {return@setMyListener}


            // edit0 reads json_data as a rich_remark and opens PublishActivity in edit mode with
            // the content, log id, project id, progress id, raw json and the name ("新日志" when
            // absent). An empty json_data opens nothing.
            if (tag == "edit0") {
                val json_data = log_list[position].json_data
                val name = log_list[position].name

                if (!json_data.isNullOrEmpty()) {
                    val remark = Gson().fromJson(json_data,rich_remark::class.java)

                    println(remark.content)

                    val intent = Intent(this,PublishActivity().javaClass)
                    intent.putExtra("type","edit")
                    intent.putExtra("content",remark.content)
                    intent.putExtra("log_id",log_list[position].id)

                    intent.putExtra("ids",projectId.toString())
                    intent.putExtra("progress",log_list[position].progress_id?.toInt()) // 进度id

                    intent.putExtra("jsonData",json_data)

                    intent.putExtra("name",name ?: "新日志")

                    Tools.startActivityForResult(false,this, intent)

                }

            }else if (tag == "del"){
                // del asks for confirmation through delLog, and only for a log that has an id.
                val id = log_list[position].id
                id?.let {
                    delLog(it)
                }

            }else if (tag == "add") {
                // add reads json_data as a sphereLog and, only when it has a pano_id, opens
                // AddPhotosFromAlbumActivity in "add" mode for that panorama.
                val json_data = log_list[position].json_data

                if (!json_data.isNullOrEmpty()) {

                    Gson().fromJson(json_data,sphereLog::class.java).pano_id?.let {
                        val intent = Intent(this,AddPhotosFromAlbumActivity().javaClass)
                        intent.putExtra("upload_type","add")
                        intent.putExtra("add_pano_id",it)
                        Tools.startActivityForResult(false,this, intent)
                    }
                }
            }
        }



        val layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }

        findViewById<RecyclerView>(R.id.recycler_view1).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

        // 根据数据个数设置容器高度
        ConstraintSet().also {
            it.clone(findViewById<RecyclerView>(R.id.recycler_view1).parent as ConstraintLayout)
            it.constrainHeight(R.id.recycler_view1 , dp2px(120f) * adapter.itemCount)
        }.applyTo(findViewById<RecyclerView>(R.id.recycler_view1).parent as ConstraintLayout)


        // Returns the page to its top once the new list height has been applied.
        findViewById<ScrollView>(R.id.scroll_view).smoothScrollTo(0,0)
    }

    /**
     * Shows the LVBlock spinner, then requests the project with the stored token; the reply is
     * parsed with DecorationProjectDetail.Deserializer and handled by InitDatasCallback.
     */
    fun initDatas(id:Long){
        this.findViewById<LVBlock>(R.id.lv_block).startAnim()
        findViewById<LVBlock>(R.id.lv_block).visibility = View.VISIBLE

        Fuel.get("${CLOUD_APP_API}api/decoration/front/decorations/${id}${"?token="}${TOKEN}")
            .responseObject(DecorationProjectDetail.Deserializer(), InitDatasCallback(this))
    }

    /**
     * Returns at once when the response has no data; otherwise fills the page from it.
     */
    @SuppressLint("SetTextI18n")
    fun loadView(data:DecorationProjectDetail) {
        val projectData = data.data ?: return

        findViewById<TextView>(R.id.name_tv).text = projectData.name

        // Same date parsing as the log cells, with the "创建于" (created on) prefix; any other shape
        // leaves time_tv as it was.
        projectData.created?.split("T")?.first()?.split("-")?.let {
            if (it.size == 3) {
                findViewById<TextView>(R.id.time_tv).text = "创建于${it.first()}年${it[1]}月${it[2]}日"
            }
        }

        findViewById<TextView>(R.id.floor_area_tv).text = "建筑面积 ： ${projectData.floor_area}平"
        findViewById<TextView>(R.id.rome_num_tv).text = "项目房型： ${projectData.total_room}室${projectData.total_hall}厅${projectData.total_bathroom}卫${projectData.total_kitchen}厨房${projectData.total_balcony}阳台"
        findViewById<TextView>(R.id.leader_tv).text = "项目负责人： ${projectData.leader}"
        findViewById<TextView>(R.id.leader_phone_tv).text = "负责人电话： ${projectData.leader_phone}"
        findViewById<TextView>(R.id.address_tv).text = "项目地址： ${projectData.province_text} ${projectData.city_text} ${projectData.area_text} ${projectData.address}"
        findViewById<TextView>(R.id.rich_remark_tv).text = projectData.rich_remark?.content.toString()

        val image_list = projectData.rich_remark?.image_list



        // is_finish true hides the finish button, shows "已完工" and sets isFinished. false shows
        // status_text. The run branch covers a null is_finish and also shows status_text.
        data.data?.is_finish?.also {
            if (it) {
                findViewById<Button>(R.id.button2).visibility = View.GONE
                findViewById<TextView>(R.id.statue_tv).text = "已完工"
                isFinished = it
            } else {
                findViewById<TextView>(R.id.statue_tv).text = projectData.status_text
            }
        } ?: run {
                findViewById<TextView>(R.id.statue_tv).text = projectData.status_text
        }

        // Pictures in the remark feed the horizontal list; with none, the list is hidden.
        if (image_list != null && image_list.size > 0) {

            val datas = arrayListOf<String>()
            image_list.forEach {
                datas.add(it.image_url)
            }
            initRecycleView0(datas)
        } else {
            findViewById<RecyclerView>(R.id.recycler_view0).visibility = View.GONE
        }


        val progress_logs =  projectData.progress_logs

        // Flattens the groups in order: groups of 2, 3 and 1 logs give a 6-item dataset and times
        // of [2, 3, 1].
        if (progress_logs.size > 0) {
            val dataset = arrayListOf<progress_log_log>() // 对应日志的items
            val times = arrayListOf<Int>()                // 每组有多少条

            for (progressLog in progress_logs) {
                // 合并到一个dataset

                val logs = progressLog.logs
                dataset.addAll(logs)
                // 记录每组有多少条日志
                times.add(logs.size)
            }

            println(dataset)
            println("?????????--->"+dataset.size)

            // Assigned before initRecycleView1 because the tap handler created there reads
            // log_list.
            log_list = dataset

            initRecycleView1(dataset)

            findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.VISIBLE
            /**
             * 加载时间轴
             */


            // iterate over a copy so removing views does not skip any child
            findViewById<ConstraintLayout>(R.id.time_line_base).children.toList().forEach { view ->
                if (view is ImageView || view is TextView) {
                    // loadView runs again on every resume, so the markers and labels from an
                    // earlier load are removed here; without this each reload would stack another
                    // set.
                    findViewById<ConstraintLayout>(R.id.time_line_base).removeView(view)
                }
            }

            // One marker and one label per group. The first group uses the top-point drawable and
            // the others use the plain point.
            times.forEachIndexed { index, i ->
                // 初始化控件
                val view = ImageView(this)
                if (index == 0) {
                    view.setImageDrawable(getDrawable(R.drawable.time_line_point_top))
                }else {
                    view.setImageDrawable(getDrawable(R.drawable.time_line_point))
                }

                val text = TextView(this).apply {
                    this.textSize = 11f
                    this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    this.setTextColor(Color.parseColor("#7304040f"))
                    // Labels get 3030 + index and markers 2020 + index, so ids differ across
                    // groups and kinds while there are fewer than 1010 groups; ConstraintSet finds
                    // views only by id.
                    this.id = 3030 + index
                    this.text = projectData.progress_logs[index].progress_text.toString()
                    this.ellipsize = TextUtils.TruncateAt.END
                    this.isSingleLine = true
                    setPadding(15,0,0,0)
                }


                view.id = 2020 + index

                findViewById<ConstraintLayout>(R.id.time_line_base).addView(view)

                // The set is cloned after the marker is added, so the marker is part of it when
                // the constraints are applied.
                ConstraintSet().also { c ->
                    with(c) {
                        clone(findViewById<ConstraintLayout>(R.id.time_line_base))
                        constrainWidth(view.id, 13.dp2px)
                        constrainHeight(view.id, 13.dp2px)


                        // The top offset is the sum of all earlier group sizes times 120dp,
                        // matching the cell height set in initRecycleView1. With times [2, 3, 1],
                        // index 2 gives (2 + 3) × 120 = 600dp, level with the third group's first
                        // log.
                        var offSetTop = 0

                        if (index != 0) {
                            if (index - 1 >= 0) {
                                for (i in 0..(index - 1)) {
                                    offSetTop += (times[i]) * 120.dp2px
                                }
                            }

                        }

                        findViewById<ConstraintLayout>(R.id.time_line_base).addView(text)

                        constrainHeight(text.id,14.dp2px)
                        constrainWidth(text.id,73.dp2px)


                        // Label and marker share the same top offset, so each label sits beside
                        // its point.
                        connect(text.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, offSetTop)
                        connect(text.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 18.dp2px)
                        connect(text.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)


                        connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, offSetTop)
                        connect(view.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 2.dp2px)
                        applyTo(findViewById<ConstraintLayout>(R.id.time_line_base))
                    }



                }

            }
        } else {
            findViewById<RecyclerView>(R.id.recycler_view1).visibility = View.GONE
        }

        // The cover is shown on the page and kept as the thumbnail address for sharing.
        projectData.cover_image_url?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.cover_iv))

            shareCoverurl = it
        }

        // Share values come from the latest load; an empty description or link stays empty here
        // and is handled when a share button is tapped.
        shareTitle = projectData.name
        shareShareDescribe = projectData.rich_remark?.content ?: ""
        shareUrl = projectData.preview_url ?: ""
    }

    /**
     * Asks before deleting. The message says the project goes to the recycle bin and is removed
     * after 15 days. The positive listener gets the activity and the id, and the built dialog is
     * passed to DelProjectDialogRunnable on the UI thread.
     */
    private fun delProject(id:Long){
        AlertDialog.Builder(this).apply {
            setTitle("确定删除此项目？")
            setMessage("将移动到项目回收站，保留15天后删除。")
            setPositiveButton("删除" , DeleteProjectListener(this@ProjectDetilActivty,id ))
            setNegativeButton("取消",DelProjectCancelListener)
        }.also {
            runOnUiThread (DelProjectDialogRunnable(it))
        }
    }

    /**
     * Asks before marking the project finished; FinishProjectListener gets the activity and the
     * id, and the built dialog is passed to FinishProjectDialogRunnable on the UI thread.
     */
    private fun finsihProject(id:Long){
        AlertDialog.Builder(this).apply {
            setTitle("完工此项目？")
            setMessage("将完工此项目。")
            setPositiveButton("完工", FinishProjectListener(this@ProjectDetilActivty,id ))
            setNegativeButton("取消", FinishProjectCancelListener)
        }.also {
            runOnUiThread(FinishProjectDialogRunnable(it))
        }
    }

    /**
     * Asks before deleting one log; DeleteLogListener gets the activity and the log id, and the built
     * dialog is passed to DelLogDialogRunnable on the UI thread.
     */
    private fun delLog(id:Long){
        AlertDialog.Builder(this).apply {
            setTitle("删除此日志？")
            setMessage("将此日志内容删除")
            setPositiveButton("删除" , DeleteLogListener(this@ProjectDetilActivty,id ))
            setNegativeButton("取消",DelLogCancelListener)
        }.also {
            runOnUiThread (DelLogDialogRunnable(it))
        }
    }

    /**
     * Gives every item a left gap of space pixels; with dp2px(4f), each picture sits 4dp after the
     * one before it.
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.run {
                left = space
            }

        }
    }

    /**
     * Adds space above and below every item, so neighbouring cells end up twice space apart, 40dp
     * with dp2px(20f).
     */
    inner class EvenItemDecoration1(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.run {
                top = space
                bottom = space
            }
        }
    }

}
