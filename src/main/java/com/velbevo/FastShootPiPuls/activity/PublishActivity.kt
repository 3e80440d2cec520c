/*
 * Collects the settings for a new or edited log and hands them to the next screen. onCreate reads
 * the launch extras (make_Type "create" or "edit", the location and category ids, and in edit mode
 * the existing log's content), then sets up the title bar and the three spinners. The industry and
 * progress spinners are filled by two network requests whose callbacks also store default choices
 * in industryID and progress_id. Spinner listeners keep create_log_type, industryID and
 * progress_id in step with the user's choice. The next button checks the title and opens the
 * panorama, rich-text or video screen with those values, and a RESULT_CLOSE coming back from that
 * screen closes this one too.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.decorationprogress
import com.velbevo.FastShootPiPuls.decorationprogressdataitem
import com.velbevo.FastShootPiPuls.industry
import com.velbevo.FastShootPiPuls.industry_item
import com.velbevo.FastShootPiPuls.rich_remark
import com.velbevo.FastShootPiPuls.ui.TitleBar
import java.io.Serializable

class PublishActivity : NavigationActivity() {
    /**
     * Null until the progress list loads in create mode (then the first item's id) or the user
     * picks an item; in edit mode it comes from the "progress" extra, which defaults to 0 when
     * that extra is absent.
     */
    var progress_id:Int ?= null
    private var decoration_progress = 0
    private var is_public = false
    private var cate_id = 0
    private var province_id = 0
    private var city_id = 0
    private var area_id = 0

    private var pano_title = "新全景"
    private var industry_id = 0
    /**
     * Kept in the same order as the industry spinner's items, so a spinner position indexes this
     * list directly.
     */
    var industryList = ArrayList<industry_item>()
    /**
     * Stays null until the industry request succeeds or an industry is picked, so pressing next
     * before then in panorama mode shows the "choose an industry" toast.
     */
    var industryID:Int ?= null

    private var content = ""
    private var log_id: Long = 0
    private var ids = ""
    private var jsonData = ""

    /**
     * Either "create" or "edit"; initSpinner, initProgressSpinner and the next button all branch
     * on it, so it must be read from the intent before they run.
     */
    var make_Type = "create"
    /**
     * Spinner position of the log type: 0 panorama, 1 rich-text, 2 video, matching the item order
     * built in initSpinner.
     */
    private  var create_log_type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.publish_activity)

         // Read in both modes but only forwarded in create mode; edit mode forwards the copy
         // stored in ids instead.
         val intent_ids = intent.getStringExtra("ids")
         is_public = intent.getBooleanExtra("is_public",false)
         cate_id = intent.getIntExtra("cate_id",0)
         province_id = intent.getIntExtra("province_id",0)
         city_id = intent.getIntExtra("city_id",0)
         area_id = intent.getIntExtra("area_id",0)
         make_Type = intent.getStringExtra("type")?:"create"
         pano_title = intent.getStringExtra("pano_title") ?: pano_title

        // A new log starts with the project's name as its title.
        if(make_Type=="create"){
            findViewById<EditText>(R.id.log_title_edit_text).setText(pano_title, TextView.BufferType.EDITABLE)
        }

        // Edit mode pre-fills the title, renames the screen and keeps the existing content, log id
        // and JSON so they can be passed on unchanged to the editor.
        if(make_Type=="edit"){

             content = intent.getStringExtra("content")?:""
             log_id = intent.getLongExtra("log_id",0)
             ids = intent.getStringExtra("ids")?:""
             progress_id = intent.getIntExtra("progress",0)
            println(progress_id)
             jsonData = intent.getStringExtra("jsonData")?:""
            var cur_title = intent.getStringExtra("name")?:"新日志"


            val log_title_edit_text = findViewById<EditText>(R.id.log_title_edit_text)
            log_title_edit_text.setText(cur_title, TextView.BufferType.EDITABLE)

            val text = findViewById<TextView>(R.id.main_title)
            text.text = "编辑日志"


            // The same jsonData string is also forwarded as-is to CreateLogActivity when editing.
            if(jsonData.isNotEmpty()){

                val r  = Gson().fromJson(jsonData, rich_remark::class.java)


            }
        }




        // initUI and initSpinner run synchronously, while initIndustry and initProgressSpinner
        // only start requests whose adapters arrive later. The listeners below are attached before
        // those adapters are set, so their selections are still seen.
        initUI()

        initSpinner()
        initIndustry()

        initProgressSpinner()

        val create_log_spinner  = findViewById<Spinner>(R.id.type_spinner)
        // Records only the position; the actual branching on it happens when next is pressed.
        create_log_spinner.setOnItemSelectedListener( object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, index: Int, p3: Long) {
                create_log_type = index
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        })

        val industrySpinner  = findViewById<Spinner>(R.id.industry_spinner)
        industrySpinner.setOnItemSelectedListener(industryListener)

        val progress = findViewById<Spinner>(R.id.decoration_progress_spinner)
        progress.setOnItemSelectedListener( object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, index: Int, p3: Long) {
                // When the request returned no items, the spinner shows a single placeholder entry
                // with no matching element in progressList, so indexing would fail without this
                // check.
                if (progressList.size == 0){
                    return
                }
                progress_id = progressList[index].id
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        })



        val next_btn = findViewById<Button>(R.id.next_btn)
        next_btn.setOnClickListener( object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val log_title_edit_text = findViewById<EditText>(R.id.log_title_edit_text)
                val title_str = log_title_edit_text.text
                // Only an empty title is rejected; any other text, including spaces, is accepted.
                if(title_str.length==0){
                    Toast.makeText(this@PublishActivity,"请输入日志标题！", Toast.LENGTH_LONG).show()
                    return
                }
                val cur_title = findViewById<EditText>(R.id.log_title_edit_text).text.toString()


                // Create mode branches on the chosen log type. Edit mode only acts when the type
                // is rich-text (1), which initSpinner forces for edits.
                if(make_Type=="create"){

                    when(create_log_type){
                        0 -> {//全景日志

                            // Only the panorama path requires both an industry and a progress; the
                            // rich-text and video paths forward progress_id even when it is null.
                            if (industryID == null){
                                Toast.makeText(this@PublishActivity,"必须选择行业！", Toast.LENGTH_LONG).show()
                                return
                            }
                            if (progress_id == null){
                                Toast.makeText(this@PublishActivity,"必须选择进度！", Toast.LENGTH_LONG).show()
                                return
                            }
                            val intent = Intent(this@PublishActivity, AddPhotosFromAlbumActivity::class.java)
                            intent.putExtra("ids",intent_ids)
                            // The null check just above lets the Int overload of putExtra be used
                            // here.
                            intent.putExtra("progress", progress_id!!)
                            intent.putExtra("title", cur_title)
                            intent.putExtra("industry_id", industryID?:0)
                            intent.putExtra("is_public",is_public)
                            intent.putExtra("cate_id",cate_id)
                            intent.putExtra("province_id",province_id)
                            intent.putExtra("city_id",city_id)
                            intent.putExtra("area_id",area_id)
                            com.velbevo.FastShootPiPuls.tools.Tools.startActivityForResult(false,this@PublishActivity,intent)
                        }

                        1 -> {//图文日志

                            val intent = Intent(this@PublishActivity, CreateLogActivity::class.java)
                            intent.putExtra("ids",intent_ids)
                            // Casting to Serializable? picks the Serializable overload of
                            // putExtra, which accepts a null progress_id; the Int overload would
                            // not.
                            intent.putExtra("progress", progress_id as Serializable?)
                            intent.putExtra("title", cur_title)
                            com.velbevo.FastShootPiPuls.tools.Tools.startActivityForResult(false,this@PublishActivity,intent)
                        }
                        2 -> {//视频日志

                            val intent = Intent(this@PublishActivity, CreateVideoLogActivity::class.java)
                            intent.putExtra("ids",intent_ids)
                            intent.putExtra("progress", progress_id as Serializable?)
                            intent.putExtra("title", cur_title)
                            com.velbevo.FastShootPiPuls.tools.Tools.startActivityForResult(false,this@PublishActivity,intent)
                        }
                    }
                }else if(make_Type=="edit"){

                    if(create_log_type == 1) {

                        val intent = Intent(this@PublishActivity, CreateLogActivity::class.java)
                        intent.putExtra("ids", ids)
                        intent.putExtra("progress", progress_id as Serializable?)
                        intent.putExtra("title", cur_title)
                        intent.putExtra("content",content)
                        intent.putExtra("log_id",log_id)
                        intent.putExtra("jsonData",jsonData)
                        com.velbevo.FastShootPiPuls.tools.Tools.startActivityForResult(false, this@PublishActivity, intent)
                    }
                }
            }
        })

    }

    /**
     * Requests the industry list. On success it appends the items to industryList, fills the
     * spinner with their names (or one placeholder when empty) and defaults industryID to the
     * first item. On error or null data nothing changes and industryID stays null.
     */
    private fun initIndustry(){
        Fuel.get(
            CLOUD_APP_API + "api/panorama/company/industrys?token=" + TOKEN
        ).responseObject(industry.Deserializer()) { _, _, result ->
            val (industry, err) = result
            if (industry != null && err == null) {//获取行业
                if(industry.data != null){
                    // Appends rather than replaces, so the list matches the spinner only because
                    // this runs once per onCreate.
                    industryList?.addAll(industry.data!!)
                    var industryNames = ArrayList<String>()
                    industry.data!!.forEach { item ->
                        industryNames.add(item.name ?: "")
                    }
                    if(industryNames.size == 0) {
                        industryNames.add("没有数据")
                    }
                    // 3. 创建 ArrayAdapter
                    val adapter =
                        ArrayAdapter(this@PublishActivity, android.R.layout.simple_spinner_item, industryNames)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    // The spinner is a view, so the adapter is assigned inside runOnUiThread to
                    // keep that on the main thread.
                    runOnUiThread {
                        val industry_spinner  = findViewById<Spinner>(R.id.industry_spinner)
                        industry_spinner.adapter = adapter
                    }
                    // Gives a default so a user who never touches the spinner still passes the
                    // industry check in the next button.
                    if(industryList.size > 0) {
                        industryID = industryList[0].id
                    }
                }
            }
        }
    }

    var progressList = ArrayList<decorationprogressdataitem>()

    /**
     * Same pattern as initIndustry for decoration progress, except that in edit mode it selects
     * the entry whose id equals the incoming progress_id, and in create mode it defaults
     * progress_id to the first item.
     */
    private fun  initProgressSpinner(){
        Fuel.get(
            CLOUD_APP_API + "api/decoration/company/decorationprogress?token=" + TOKEN
        ).responseObject(decorationprogress.Deserializer()) { _, _, result ->
            val (decorationprogress, err) = result
            if (decorationprogress != null && err == null) {//获取进度
                if(decorationprogress.data != null){
                    progressList?.addAll(decorationprogress.data!!)
                    val progressNames = ArrayList<String>()
                    decorationprogress.data!!.forEach { item ->
                        progressNames.add(item.name ?: "")
                    }

                    if(progressNames.size == 0) {
                        progressNames.add("没有数据")
                    }
                    // 3. 创建 ArrayAdapter
                    val adapter =
                        ArrayAdapter(this@PublishActivity, android.R.layout.simple_spinner_item, progressNames)
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    runOnUiThread {
                        val progress = findViewById<Spinner>(R.id.decoration_progress_spinner)
                        progress.adapter = adapter
                    }

                    // Example: data [{id 5}, {id 9}] with progress_id 9 selects index 1. The
                    // labeled return leaves the whole response callback after the first match.
                    if(make_Type == "edit"){

                        progressList?.forEachIndexed { index, item ->

                            if(item.id == progress_id){
                                println("--->" + index)
                                println("--->" + progress_id.toString())
                                progressList?.let {
                                    val progress = findViewById<Spinner>(R.id.decoration_progress_spinner)
                                    progress.setSelection(index)
                                    return@responseObject
                                }
                            }
                        }
                    }else{

                        // Create mode only; in edit mode progress_id keeps the value from the
                        // intent.
                        if(progressList.size > 0) {
                            progress_id = progressList[0].id
                        }
                    }

                }
            }
        }
    }

    /**
     * Mirrors the progress listener: it maps the spinner position to industryList and ignores
     * selections while only the placeholder item is shown.
     */
    private val industryListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (industryList.size==0){
                return
            }
            industryID = industryList[position].id
        }

        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initUI(){


        //沉浸式
        if (hasKitKat() && !hasLollipop()) {
            // Between KitKat and Lollipop only a translucent status bar is available; from
            // Lollipop on, the bar is drawn by the app and made transparent instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
             val window:Window = getWindow();
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );


            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.statusBarColor = Color.TRANSPARENT;
        }


        // 判断是否为 Android 6.0（API 23）及更高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置为深色状态栏字体
            val systemUIFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            // On API 23 and later this replaces the flags set at 323, dropping LAYOUT_STABLE and
            // adding dark status-bar icons so they stay visible on the light title bar.
            window.decorView.systemUiVisibility = systemUIFlags
        }

        //顶部标题栏
        val bar = findViewById<TitleBar>(R.id.titleBar01)
        // Eight hex digits are read as AARRGGBB, so the 00 alpha makes the background fully
        // transparent.
        bar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        bar.setTitleColor(Color.BLACK)
        bar.setActionTextColor(Color.parseColor("#007aff"))
        bar.setLeftVisible(true)
        bar.setLeftText("返回")
        bar.setLeftTextColor(Color.parseColor("#0487FF"))
        bar.setLeftImageResource(R.drawable.back_icon_blue)
        bar.setDividerColor(Color.TRANSPARENT)


        //iOS风格 左侧点击监听
        bar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // 通过ConstraintSet设置约束
        val constraintRoot: ConstraintLayout = findViewById<ConstraintLayout>(R.id.view)

        val viewSet: ConstraintSet = ConstraintSet()

        val topMargin = getNativeBarHeight()
        val childArray = constraintRoot.children
        var viewId:Int = 0
        // ConstraintSet.clone requires every child of the ConstraintLayout to have an id, so
        // children without one get a generated id first.
        for (view in childArray) {
            viewId = view.id
            if (viewId == View.NO_ID) {
                viewId = View.generateViewId()
                view.setId(viewId) // 动态设置id
            }
        }

        viewSet.clone(findViewById<ConstraintLayout>(R.id.view))

// 连接顶部导航视图
        viewSet.connect(bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMargin)
        viewSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }


    /**
     * The item order here defines the meaning of create_log_type.
     */
    private fun  initSpinner(){
        val spinnerItems = mutableListOf(
            "全景" ,"图文日志" ,"视频日志")

        // 3. 创建 ArrayAdapter
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val create_log_spinner_element  = findViewById<Spinner>(R.id.type_spinner)
        create_log_spinner_element.adapter = adapter

        if(make_Type == "edit"){
            // Editing is limited to rich-text logs, so the type is fixed at 1 and the spinner
            // disabled. create_log_type is set directly, so it is correct even if the listener has
            // not fired yet.
            findViewById<Spinner>(R.id.type_spinner).setSelection(1)
            findViewById<Spinner>(R.id.type_spinner).isEnabled = false
            create_log_type = 1
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes RESULT_CLOSE on to this screen's own caller and finishes, so a chain of screens
        // all close when the last one reports it. Other result codes leave this screen open.
        if(resultCode == RESULT_CLOSE){
            setResult(RESULT_CLOSE)
            finish()
        }
    }
}
