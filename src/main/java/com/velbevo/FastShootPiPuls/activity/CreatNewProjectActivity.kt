/*
 * Lets a user create a new decoration project, or edit an existing one, and submits it to the
 * cloud app API as a hand-built JSON body. Chosen pictures go to the cloud file API first. The
 * returned file ids and urls are held in coverFileID and uploadDescribeDataList, which
 * createProject and editProject read when they build the body. The Handlers and the isUploadFinish
 * counter connect those upload callbacks to hasUploadAllPhotos, which hides the loading block and
 * sends a POST or a PUT depending on editType. Region data comes from a cached JSON file.
 * Categories come from a request whose ids are kept in the same order as the spinner entries.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.velbevo.FastShootPiPuls.AppConfig
import com.velbevo.FastShootPiPuls.DecorationProjectDetail
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.Region
import com.velbevo.FastShootPiPuls.activity.photoselecter.PhotoClipActivity
import com.velbevo.FastShootPiPuls.activity.photoselecter.XXSelectPhotoActivity
import com.velbevo.FastShootPiPuls.createProject
import com.velbevo.FastShootPiPuls.decorationcates
import com.velbevo.FastShootPiPuls.int
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.MyRegionData
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.ui.java.LVBlock
import com.velbevo.FastShootPiPuls.upload_thumb
import com.velbevo.FastShootPiPuls.upload_thumb_item
import com.werb.pickphotoview.PickPhotoView

import java.io.File

@SuppressLint("HandlerLeak")
class  CreatNewProjectActivity  : NavigationActivity() {

    /**
     * Receives a Pair of local paths: the first list holds cover pictures and the second holds
     * description pictures. Each non-empty list gets its own upload request. When both lists are
     * empty there is nothing to wait for, so hasUploadAllPhotos runs at once. The no-argument
     * Handler binds to the looper of the thread that builds the activity.
     */
    val handle: Handler = object : Handler() {

        override fun handleMessage(msg: Message?) {

            // The cast assumes the sender put exactly this Pair type in obj. A null message gives
            // a null obj, and the non-null cast then throws.
            val pair = msg?.obj as Pair<ArrayList<String>, ArrayList<String>>

            val imgForCover = pair.first

            val imgForDescribe = pair.second

            if (imgForCover.isNotEmpty()) {
                println("----->")
                println(imgForCover)
                uploadCover(imgForCover)
            }

            if (imgForDescribe.isNotEmpty()) {
                println(imgForDescribe)
                uploadDescribePic(imgForDescribe)
            }

            // This branch is the only path in this handler that finishes without any network
            // upload.
            if (imgForCover.isEmpty() && imgForDescribe.isEmpty()) {

                hasUploadAllPhotos()

            }



        }
    }

    /**
     * Stays null when readJson finds no usable region file, so the location button's
     * showCityPicker call does nothing in that case.
     */
    private var mPicker: CustomCityPicker? = null

    /**
     * Mirrors the public switch. It is copied into is_public in the request body.
     */
    private var isOpen: Boolean = false
    /**
     * Holds the id of the selected category. 0 matches the "全部" entry that loadCates puts at index
     * 0. In edit mode it starts as the project's cate_id.
     */
    private var currentCate: Int = 0

    /**
     * Runs when the user confirms a province, city and district in the wheel picker. It shows the
     * three names on the location button and stores the ids for the request body.
     */
    private val cityPickerItemClickListener = object : OnCustomCityPickerItemClickListener() {
        override fun onSelected(province: CustomCityData?, city: CustomCityData?, district: CustomCityData?) {

            // The button shows the names separated by slashes, for example "A/B/C".
            val location_text = "${province?.name}/${city?.name}/${district?.name}"
            val location = findViewById<Button>(R.id.location_button)
            location.text = location_text

            // A missing level, or a missing id, is stored as 0.
            this@CreatNewProjectActivity.province_id = province?.id?.int ?: 0
            this@CreatNewProjectActivity.city_id = city?.id?.int ?: 0
            this@CreatNewProjectActivity.area_id = district?.id?.int ?: 0

            // The selection is also written to the shared DEFAULT_* values. onCreate's create
            // branch reads them back, so the last picked region becomes the starting region for
            // the next new project.
            DEFAULT_PROVINCE_ID = this@CreatNewProjectActivity.province_id
            DEFAULT_CITY_ID = this@CreatNewProjectActivity.city_id
            DEFAULT_AERA_ID = this@CreatNewProjectActivity.area_id
            DEFAULT_PROVINCE = province?.name
            DEFAULT_CITY = city?.name
            DEFAULT_AERA = district?.name

            println(this@CreatNewProjectActivity.province_id)
            println(this@CreatNewProjectActivity.city_id)
            println(this@CreatNewProjectActivity.area_id)

        }
    }

    /**
     * These ids are sent as province_id, city_id and area_id. They come from the picker, from the
     * DEFAULT_* values, or from the edited project.
     */
    private var province_id: Int = 0
    private var city_id: Int = 0
    private var area_id: Int = 0

    /**
     * Category ids in spinner order, so cates[position] is the id for a spinner position. It stays
     * empty until the category request succeeds.
     */
    private var cates = ArrayList<Int>()

    /**
     * Records which picker the PickPhotoView result belongs to: 0 means the cover and 1 means
     * description pictures. onActivityResult resets it to null after handling a result, so a later
     * result with no pending command is ignored.
     */
    var currentSelectPhotoCmd: Int? = null

    /**
     * Gets the file id of an uploaded cover from a worker thread. It moves the id onto this
     * Handler's thread before storing it in coverFileID.
     */
    val coverHandle: Handler = object : Handler()  {
        override fun handleMessage(msg: Message?)  {
            // A null or empty id leaves the previous coverFileID unchanged, so a failed or blank
            // result does not clear a cover that was already chosen.
            val fileID = msg?.obj as String?

            if (!fileID.isNullOrEmpty()) {
                coverFileID = fileID
                println("fileID $coverFileID")
            }
        }
    }

    /**
     * Must be non-empty before a new project can be submitted. It is sent as cover_image_id
     * without escaping.
     */
    var coverFileID = ""


    /**
     * Local paths or remote urls of the description pictures. MyAdapter shares this same list, so
     * adding to it and then notifying the adapter shows new tiles.
     */
    var describePicturePaths = ArrayList<String>()
    /**
     * Appends uploaded description items to uploadDescribeDataList on this Handler's thread. Null
     * or empty lists are ignored.
     */
    val describePicHandle: Handler = object : Handler()  {
        override fun handleMessage(msg: Message?)  {
            val uploadDescribeDataList = msg?.obj as ArrayList<upload_thumb_item>?
            if (uploadDescribeDataList != null) {
                if (uploadDescribeDataList.isNotEmpty()) {
                    this@CreatNewProjectActivity.uploadDescribeDataList.addAll(uploadDescribeDataList)
                    println(this@CreatNewProjectActivity.uploadDescribeDataList)
                }
            }
        }
    }

    /**
     * Either "create" or "edit". It decides the button behaviour, whether the spinner preselects
     * an item, and whether hasUploadAllPhotos posts or puts.
     */
    private var editType = "create"

    /**
     * The id of the edited project, taken from the passed data. editProject appends it to the PUT
     * url.
     */
    private var projectId = ""

    private var coverImagePath: String? = null

    private var cover_image_id: String? = ""

    /**
     * Counts finished upload requests. The cover callback and the description callback each add
     * one. The description callback treats 2 as "both done".
     */
    private var isUploadFinish = 0

    /**
     * Set from the first item the cover upload returns.
     */
    private var uploadCoverDataItem: upload_thumb_item? = null

    /**
     * Uploaded description pictures, each with a file id and url. createProject and editProject
     * turn this list into image_ids and image_urls in the same order.
     */
    var uploadDescribeDataList = ArrayList<upload_thumb_item>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_new_project_activity)
        // Device.cachePath is set before any helper that may write into the disk cache.
        Device.cachePath = getDiskCachePath(this)

        initUI()

        loadCates()

        // A missing "type" extra counts as create.
        val type = intent.getStringExtra("type") ?: "create"
        editType = type
        if (type == "edit") {

            findViewById<TextView>(R.id.main_title).text = "编辑项目"
            findViewById<Button>(R.id.creat_project_btn).text = "保存编辑信息"

            // In edit mode the "data" extra holds a JSON DecorationProjectDetail. An empty string
            // skips all prefilling.
            val projectInfo = intent.getStringExtra("data") ?: ""

            if (projectInfo.isNotEmpty()) {

                val project = Gson().fromJson(projectInfo, DecorationProjectDetail::class.java)

                // Inside this block, unqualified names refer to the project's data. The
                // this@CreatNewProjectActivity qualifier is needed wherever a field of the
                // activity has the same name, such as province_id.
                project.data?.run {

                    projectId = id.toString()
                    // The existing cover id is kept, so a PUT without a new cover sends back the
                    // current one.
                    coverFileID = cover_image_id ?: ""

                    rich_remark?.apply {
                        // Each existing description image is added both to the upload list, as a
                        // file id and url, and to the display list. Images the user does not touch
                        // are therefore sent back unchanged.
                        image_list.forEach {

                            val uploadDescribeDataItem = upload_thumb_item(it.image_id, it.image_url, null, null, null)

                            this@CreatNewProjectActivity.uploadDescribeDataList.add(uploadDescribeDataItem)

                            describePicturePaths.add(uploadDescribeDataItem.file_url ?: "")
                        }

                        initDescribePicRecycleView(describePicturePaths)
                    }

                    // Set before the category request can finish, so that loadCates can find this
                    // id's spinner index.
                    currentCate = this.cate_id

                    findViewById<EditText>(R.id.project_name_edit).setText(name, TextView.BufferType.EDITABLE)

                    val coverURL = this.cover_image_url

                    Glide.with(this@CreatNewProjectActivity).load(coverURL).into(findViewById<ImageView>(R.id.cover_imgv))

                    findViewById<EditText>(R.id.p_describe_edit).setText(rich_remark?.content ?: "", TextView.BufferType.EDITABLE)

                    findViewById<SwitchButton>(R.id.is_open_switch).setChecked(is_public)
                    isOpen = is_public

                    findViewById<EditText>(R.id.built_area_edit).setText(floor_area.toString(), TextView.BufferType.EDITABLE)
                    findViewById<EditText>(R.id.room_edit).setText(total_room.toString(), TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.live_room_edit).setText(total_hall.toString(), TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.bath_room_edit).setText(total_bathroom.toString(), TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.kitchen_room_edit).setText(total_kitchen.toString(), TextView.BufferType.EDITABLE)
                    findViewById<EditText>(R.id.balcony_room_edit).setText(total_balcony.toString(), TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.p_manager_name_edit).setText(leader, TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.p_manager_phone_edit).setText(leader_phone, TextView.BufferType.EDITABLE)

                    findViewById<EditText>(R.id.p_loacation_edit).setText(address, TextView.BufferType.EDITABLE)

                    // The three region names come from the project data and are only displayed.
                    // The ids below are what gets submitted.
                    this@CreatNewProjectActivity.findViewById<Button>(R.id.location_button).text = "$province_text / $city_text / $area_text"

                    this@CreatNewProjectActivity.province_id = this.province_id ?: 0
                    this@CreatNewProjectActivity.city_id = this.city_id
                    this@CreatNewProjectActivity.area_id = this.area_id

                }
            }

        } else {
            // In create mode the last region picked in the picker is used.
            province_id = DEFAULT_PROVINCE_ID
            city_id = DEFAULT_CITY_ID
            area_id = DEFAULT_AERA_ID


            // The button text changes only when all three default names are present.
            if (!DEFAULT_PROVINCE.isNullOrEmpty() && !DEFAULT_CITY.isNullOrEmpty() && !DEFAULT_AERA.isNullOrEmpty() ) {
                findViewById<Button>(R.id.location_button).text = "$DEFAULT_PROVINCE / $DEFAULT_CITY / $DEFAULT_AERA"
            }

        }


        // A cover tap opens the photo selector with a clip ratio of 2.5 to 1.0, which is 5:2. A
        // clipped result comes back through onActivityResult as PhotoClipActivity.RESULT.CLIPED.
        findViewById<ImageView>(R.id.cover_imgv).setOnClickListener {

            val intent = Intent(this@CreatNewProjectActivity, XXSelectPhotoActivity::class.java)
            intent.putExtra("resizeWidth", 100)
            intent.putExtra("resizeHeight", 100)

            intent.putExtra("clipWidth", 5.0f / 2)
            intent.putExtra("clipHeight", 2.0f / 2)

            Tools.startActivityForResult(false, this, intent)

        }



        initDescribePicRecycleView(describePicturePaths)

        // The builder lets up to 20 photos be picked in a 3-column grid. The command is set to 1
        // so that onActivityResult routes the picked paths to the description list.
        findViewById<Button>(R.id.add_describe_picture_btn).setOnClickListener {

            PickPhotoView.Builder(this@CreatNewProjectActivity)
                .setPickPhotoSize(20)
                .setSpanCount(3)
                .setLightStatusBar(true)
                .start()

            currentSelectPhotoCmd = 1

        }

        // Must run before the location button can open anything, because it creates mPicker.
        initLocation()

        findViewById<Button>(R.id.location_button).setOnClickListener {
            mPicker?.showCityPicker()
        }

        // The button is disabled and the loading block is shown until a result dialog appears.
        // After an error, Dialog(1) turns the button back on.
        findViewById<Button>(R.id.creat_project_btn).setOnClickListener {


            // The edit path skips the name and cover checks below and goes straight to submission.
            if (type == "edit") {

                findViewById<LVBlock>(R.id.lv_block).apply {
                    visibility = View.VISIBLE
                }
                findViewById<LVBlock>(R.id.lv_block).startAnim()
                findViewById<Button>(R.id.creat_project_btn).isEnabled = false

                hasUploadAllPhotos()

                return@setOnClickListener

            }



            // In create mode the name and a cover file id are both required, in that order. Each
            // failed check shows a toast and leaves the button enabled.
            val project_name = findViewById<EditText>(R.id.project_name_edit).text

            if (project_name.isEmpty()) {
                Toast.makeText(this,"请填写项目名称", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (coverFileID.isEmpty()) {
                Toast.makeText(this,"请选择一张图片作为封面", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            findViewById<LVBlock>(R.id.lv_block).apply {
                visibility = View.VISIBLE
            }
            findViewById<LVBlock>(R.id.lv_block).startAnim()
            findViewById<Button>(R.id.creat_project_btn).isEnabled = false

            hasUploadAllPhotos()

        }

        findViewById<SwitchButton>(R.id.is_open_switch).setOnCheckedChangeListener { _, isChecked ->

            isOpen = isChecked

        }

        // Only colours the phone field's background. It never blocks submission. Input shorter
        // than two characters keeps whatever background it already had.
        val phoneNumberTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty()) {
                    println("isNullOrEmpty")
                    if (s.length >= 2) {
                        println(">=2")
                        // A number is marked invalid unless it starts with 1 and its second digit
                        // is 3 or higher; for example "12" and "1-" are marked and "13" is not.
                        if (s[0].toString() != "1" || (s[1].toString().toIntOrNull() ?: 0) < 3) {
                            println("toString==2")
                            findViewById<EditText>(R.id.p_manager_phone_edit).setBackgroundResource(R.drawable.error_edit_text_bg)
                        } else {
                            findViewById<EditText>(R.id.p_manager_phone_edit).setBackgroundResource(R.drawable.new_edit_bg)
                        }

                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        findViewById<EditText>(R.id.p_manager_phone_edit).addTextChangedListener(phoneNumberTextWatcher)

        // Adjust-pan moves the window up so the focused field stays visible above the soft
        // keyboard, instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

    }

    /**
     * Returns the region tree from RegionList.json in the cache path. Only a file that exists and
     * is larger than 200,000 bytes is parsed. Otherwise the result is null and no city picker is
     * built.
     */
    private fun readJson(): Region? {

        val regionJsonPath = "$cache_path/RegionList.json"
        val regionFile = File(regionJsonPath)

        if (regionFile.exists() && regionFile.length() > 200_000) {
            val regionJson = regionFile.readText()
            return Gson().fromJson<Region>(regionJson, Region::class.java)
        }

        return null

    }

    /**
     * Builds the city wheel from the cached region tree. The wheel shows 5 rows, the province,
     * city and district wheels do not wrap around, and confirmation goes to
     * cityPickerItemClickListener. Without region data mPicker stays null.
     */
    private fun initLocation() = run {

        val area = readJson()

        if (area != null) {
            val listData = MyRegionData(area).mProvinceListData

            mPicker = CustomCityPicker(this)

            val customConfig = CustomConfig.Builder()
                .title("选择城市")
                .visibleItemsCount(5)
                .setCityData(listData)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .titleBackgroundColor("#fafafa")
                .confirTextColor("#007aff")
                .setLineColor("#5856d6")
                .build()

            mPicker?.setCustomConfig(customConfig)
            mPicker?.setOnCustomCityPickerItemClickListener(cityPickerItemClickListener)

        }

    }

    /**
     * Turns the submit button back on after a failed create or edit so the user can try again.
     */
    private fun createProjectError() {
        findViewById<Button>(R.id.creat_project_btn).isEnabled = true
    }

    /**
     * Uploads every given cover path in one multipart request. The request has an "action" part
     * and then one file part per path.
     */
    private fun uploadCover(imgForCover: ArrayList<String>) {

        // The token is placed in the query string of the url.
        val reqUrl = CLOUD_FILE_API + "api/images/upload?token=$TOKEN"

        Fuel.upload(reqUrl)
            .add(InlineDataPart("cloudapp.decoration.image", "action"))
            .also { req ->

                imgForCover.forEach { coverPath->
                    val f = File(coverPath)
                    req.add(CoverFileDataProvider(f))
                }
            }
            .requestProgress { readBytes, totalBytes ->
                val progress = readBytes.toFloat() / totalBytes.toFloat()
                // The progress fraction is printed as a whole percentage. For example, 512 of 1024
                // bytes is 0.5, which prints "Bytes 50%".
                println("Bytes ${String.format("%.0f", progress * 100)}%")
            }
            .responseObject(upload_thumb.Deserializer()) { _, _, result ->

                val (uploaded, err) = result

                // A failed upload returns here without counting it, so this callback does not
                // reach hasUploadAllPhotos.
                if (err != null || uploaded == null) {
                    println("ERROR ->")
                    return@responseObject
                }

                println("SUCCEED ->")

                // Only the first returned item is kept as the cover.
                uploadCoverDataItem = uploaded.data.first()

                isUploadFinish++

                println("封面上传完成")

                // The cover callback waits only when description pictures exist and the
                // description upload has not yet counted. For example, if the cover finishes first
                // the counter is 1 and the callback returns. If the description finished first,
                // the cover brings the counter to 2 and submission continues. With no description
                // paths, the cover alone is enough.
                if (describePicturePaths.size > 0 && isUploadFinish < 2) {
                    return@responseObject
                }

                println("全部上传完成！")

                hasUploadAllPhotos()

            }

    }

    /**
     * Uploads all description paths in one multipart request, with the same action part as the
     * cover upload.
     */
    private fun uploadDescribePic(imgForDescribe: ArrayList<String> ) {

        val reqUrl = CLOUD_FILE_API + "api/images/upload?token=$TOKEN"

        Fuel.upload(reqUrl)
            .add(InlineDataPart("cloudapp.decoration.image", "action"))
            .also { req ->

                imgForDescribe.forEach { uploadDescribePicturePath->
                    val f = File(uploadDescribePicturePath)
                    req.add(UploadDescribePicFileDataPart(f))
                }
            }
            .requestProgress { readBytes, totalBytes ->
                val progress = readBytes.toFloat() / totalBytes.toFloat()
                println("Bytes ${String.format("%.0f", progress * 100)}%")
            }
            .responseObject(upload_thumb.Deserializer()) { _, _, result ->
                val (uploaded, err) = result

                if (err != null || uploaded == null) {
                    println("ERROR ->")
                    return@responseObject
                }
                println("SUCCEED ->")

                // This callback submits only when the counter reaches exactly 2, which means the
                // cover callback has already counted.
                isUploadFinish++

                println("描述上传完成")

                // The whole list is replaced with the server's items. Entries that
                // describePicHandle or edit prefilling added earlier are dropped.
                uploadDescribeDataList = uploaded.data

                if (isUploadFinish == 2) {
                    println("全部上传完成")
                    hasUploadAllPhotos()
                }

            }

    }

    /**
     * The single point where uploading ends and submission begins. It stops and hides the loading
     * block, then sends a PUT for edit or a POST for create.
     */
    private fun hasUploadAllPhotos() {

        println("upload finish ======================")

        println(uploadCoverDataItem)
        println(uploadDescribeDataList)

        findViewById<LVBlock>(R.id.lv_block).stopAnim()
        findViewById<LVBlock>(R.id.lv_block).apply {
            visibility = View.INVISIBLE
        }

        if (editType == "edit") {
            editProject()
            return
        }

        createProject()

    }

    /**
     * Sets up edge-to-edge drawing, styles the title bar, and pushes the title bar down by the
     * height that getNativeBarHeight returns.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {

        // On KitKat only, a translucent status bar is used. From Lollipop on, the status bar is
        // drawn transparent and the layout extends underneath it.
        if (hasKitKat() && !hasLollipop()) {

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        } else if (hasLollipop()) {
            window.apply {

                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT

            }
        }

        // From Marshmallow on, the light-status-bar flag gives dark status icons. This assignment
        // replaces the flags set just above, so LAYOUT_STABLE is no longer included.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        findViewById<TitleBar>(R.id.title_bar).apply {
            // The colour string is in #AARRGGBB form, with an alpha of 0x00.
            setBackgroundColor(Color.parseColor("#0064b4ff"))
            setTitleColor(Color.BLACK)
            setActionTextColor(Color.parseColor("#007aff"))
            setLeftVisible(true)

            setLeftText("返回")
            setLeftTextColor(Color.parseColor("#0487FF"))
            setLeftImageResource(R.drawable.back_icon_blue)
            setDividerColor(Color.TRANSPARENT)

            setLeftClickListener {
                finish()
            }

        }

        val sets = ConstraintSet().apply {
            // ConstraintSet.clone requires every child of the layout to have an id, so any child
            // without one is given a generated id first.
            findViewById<ConstraintLayout>(R.id.view).children.forEach {
                if (it.id == View.NO_ID) {
                    it.id = View.generateViewId()
                }
            }


            clone(findViewById<ConstraintLayout>(R.id.view))

            // The title bar's top is tied to the parent's top with a margin equal to
            // getNativeBarHeight(). This keeps the bar clear of the area behind the status bar.
            connect(findViewById<TitleBar>(R.id.title_bar).id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())

        }
        sets.applyTo(findViewById<ConstraintLayout>(R.id.view))



    }

    /**
     * Requests the company's decoration categories with the token as a query parameter. It builds
     * parallel lists of names and ids, fills the spinner, and then stores the ids in cates.
     */
    private fun loadCates() {

        // One request: CatesRequestLogger logs it in debug builds; only the deserialised result
        // is acted on.
        listOf("token" to TOKEN).let {
            val url = CLOUD_APP_API + "api/decoration/company/decorationcates"
            Fuel.get(url, it
            ).responseObject(decorationcates.Deserializer()) { request, response, result ->
                    CatesRequestLogger(request, response, Result.success(response.data))
                    val (cates, err) = result

                    if (err != null || cates == null) {
                        println("error")
                        return@responseObject
                    }

                    // cateNames and cateIDs are filled in step, so index i of one matches index i
                    // of the other. The spinner relies on that.
                    val cateNames = ArrayList<String>()
                    val cateIDs = ArrayList<Int>()

                    // Index 0 is always the "全部" entry with id 0, and the server's categories
                    // follow in the order received.
                    cateNames.add("全部")
                    cateIDs.add(0)

                    if( cates.data.size > 0 ){
                        cates.data.forEach {
                            cateNames.add(it.name)
                            cateIDs.add(it.id)
                        }
                    }

                    // Finds the spinner index of the category being edited. For example, with
                    // cateIDs [0, 5, 9] and currentCate 9 the spinner opens at index 2. In edit
                    // mode the spinner is set up only when currentCate appears in the list.
                    if (editType == "edit") {

                        var idx = 0
                        for (i in cateIDs) {
                            if (i == currentCate) {
                                initSpinner(cateNames, idx)
                                continue
                            }
                            idx++
                        }

                    } else {
                        initSpinner(cateNames)
                    }

                    // Stored after initSpinner, which is safe because the selection listener reads
                    // this field only when a selection happens.
                    this@CreatNewProjectActivity.cates = cateIDs

                }

        }
    }

    /**
     * Binds the category names to the spinner. Each selection updates currentCate from cates by
     * position. selectItem is applied only in edit mode.
     */
    private fun initSpinner( cateNames: ArrayList<String>, selectItem: Int = 0 ) {

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, cateNames)

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.p_cate_spinner).adapter = adapter
        findViewById<Spinner>(R.id.p_cate_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long){
                // Positions beyond the stored ids are ignored. This covers the case where cates is
                // still empty.
                if (position > this@CreatNewProjectActivity.cates.size - 1) {
                    return
                }

                currentCate = cates[position]

                if (AppConfig.isDebug) {
                    println("cate->$currentCate")
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }

        if (editType == "edit") {
            findViewById<Spinner>(R.id.p_cate_spinner).setSelection(selectItem)
        }

    }

    /**
     * Shows the description pictures in a horizontal list. The list is backed directly by data,
     * and a click handler tied to the adapter handles taps on the tiles.
     */
    private fun initDescribePicRecycleView(data: ArrayList<String>) {

        val describePicturePathsAdapter = MyAdapter(data)

        describePicturePathsAdapter.setMyListener(DescribePicClickHandler(this, describePicturePathsAdapter))

        findViewById<RecyclerView>(R.id.describe_pic_recycle_view).apply {

            val linearLayoutManger = LinearLayoutManager(this@CreatNewProjectActivity)
            linearLayoutManger.orientation = RecyclerView.HORIZONTAL

            // Each item gets dp2px(4f) pixels of space on its left.
            val itemDeco =  EvenItemDecoration(dp2px(4f),2)

            setHasFixedSize(true)
            this.layoutManager = linearLayoutManger
            adapter = describePicturePathsAdapter

            addItemDecoration(itemDeco)

            adapter?.notifyDataSetChanged()

        }

    }

    /**
     * Scales the image at path so its height is 480, uploads the result from coverImg.jpg in the
     * cache on a new thread, and passes the returned file id to coverHandle.
     */
    private fun handleCover (path: String) {

        Runnable {

            println("path -> $path")

            // Any previous coverImg.jpg is deleted first, so an older cover cannot be uploaded in
            // place of the new one.
            val coverImg = File(this.cache_path + "/coverImg.jpg")
            if (coverImg.exists()) {
                coverImg.delete()
            }

            val bitmap = BitmapFactory.decodeFile(path)

            val srcWidth = bitmap.width
            val srcHeight = bitmap.height

            // Integer division gives the whole-number ratio of the longer side to the shorter
            // side. For example, 1200x800 gives 1, so the output is 480x480. 1000x400 gives 2, so
            // 960x480. A portrait 600x1800 gives 0, which becomes 1800/600 = 3, so 1440x480.
            var scaleDst = srcWidth / srcHeight
            if (scaleDst < 1) {
                scaleDst = srcHeight / srcWidth
            }
            val dstWidth: Int = 480 * scaleDst
            val dstHeight: Int = 480

            Device.getFile(relPath = path, newWidth = dstWidth, newHeight = dstHeight, isCleanCache = true) { strPath, bitmap ->
                println(strPath)

                val coverImgFile = File("$cache_path/coverImg.jpg")

                val reqUrl = CLOUD_FILE_API + "api/images/upload?token=$TOKEN"
                val action = "cloudapp.decoration.image"

                Fuel.upload(reqUrl)
                    .add {
                        InlineDataPart(action, "action")
                    }.also { req ->
                        coverImgFile.also {
                            req.add(CoverFileDataProvider(it))
                        }
                    }

                    .responseObject(upload_thumb.Deserializer()) { _, _, result ->
                        val (uploaded, err) = result

                        if (err != null || uploaded == null) {
                            println("ERROR ->")
                            return@responseObject
                        }

                        println("SUCCEED ->")

                        // Only the first returned item's file id is used.
                        this.cover_image_id = uploaded.data.first().file_id

                        // The id goes through coverHandle because this callback does not run on
                        // the Handler's thread.
                        coverHandle.sendMessage(Message().apply {
                            obj = this@CreatNewProjectActivity.cover_image_id
                        })

                    }

            }

        }.let {
            val thread = Thread(it)
            thread.start()
        }

    }


    /**
     * Resets the progress bar on the UI thread, then uploads the given paths on a background
     * thread.
     */
    private fun handleDescribePic(imgForDescribe: ArrayList<String> )  {

        runOnUiThread {
            findViewById<ProgressBar>(R.id.progressBar).progress = 0
        }

        // One ordered upload of all the thumbnails, so the results line up with describePicturePaths.
        Thread(DescribePicUploadRunnable(this, imgForDescribe)).start()

    }

    /**
     * Handles two kinds of result: PickPhotoView selections, routed by currentSelectPhotoCmd, and
     * clipped covers from the photo selector.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {

            if (data == null) {
                return
            }

            // The picker returns its paths under "intent_img_list_select". A missing or empty
            // selection returns without clearing the pending command.
            var selected = data.getSerializableExtra("intent_img_list_select") as ArrayList<String>
            if (selected.isEmpty()) {
                return
            }

            // Without a pending command there is nothing to route the selection to.
            val currentSelectPhotoCmd = this.currentSelectPhotoCmd ?: return

            // A cover selection takes only the first path and opens the cover clip screen with it.
            if ( currentSelectPhotoCmd == 0) {

                val coverImagePath = selected.first()

                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight in
                // options and does not allocate pixels.
                BitmapFactory.decodeFile(coverImagePath, options)
                val imgWidth: Int = options.outWidth
                val imgHeight: Int = options.outHeight

                val bitmap = BitmapFactory.decodeFile(coverImagePath)

                // The field is cleared here, so the later check on the field does not also treat
                // this result as a description selection.
                this.currentSelectPhotoCmd = null

                runOnUiThread {
                    val intent = Intent(this@CreatNewProjectActivity, NewProjectCoverClipActivity::class.java)
                    intent.putExtra("photo_path", coverImagePath)

                    Tools.startActivityForResult(false, this, intent)

                }

            }

            if (this.currentSelectPhotoCmd == 1) {

                val tmpArray = ArrayList<String>()

                // Only the first 20 paths are kept. For example, 25 picked photos become 20.
                if (selected.size > 20) {

                    for (i in 0..19) {
                        tmpArray.add(selected[i])
                    }

                    selected = tmpArray

                }

                handleDescribePic(selected)

                // The paths are added to the list the adapter shows, after the upload has started
                // with the same list.
                describePicturePaths.addAll(selected)

                runOnUiThread {

                    findViewById<RecyclerView>(R.id.describe_pic_recycle_view).adapter?.notifyDataSetChanged()

                    findViewById<ProgressBar>(R.id.progressBar).progress = 0

                }

                // Clearing the command stops a later picker result from being added again.
                this.currentSelectPhotoCmd = null

            }


        }

        // A clipped cover comes back as a path in the "path" extra and is handled by
        // newHandleCover.
        if (resultCode == PhotoClipActivity.RESULT.CLIPED && data != null){

            println("ffhhfhfhfhfhfhfhf")

            val imgPath = data.getStringExtra("path")

            if (imgPath != null) {
                println("??????????$imgPath")
                newHandleCover(imgPath)
            }


        }


    }

    /**
     * Runs on a new thread. It compresses the clipped image into coverImg.jpg in the cache,
     * replacing any earlier file, and continues only if compression succeeds.
     */
    private fun newHandleCover(coverImgPath: String) {

        Thread(
            Runnable {
                val fixPath = "$cache_path/coverImg.jpg"

                val imgFile = File(fixPath)

                if (imgFile.exists()) {
                    imgFile.delete()
                }

                //压缩图片，并保存
                val result = Device.compressBmpToFile( coverImgPath, fixPath )

                //压缩成功: shown in the form, uploaded, and its id handed to coverHandle
                if (result) {
                    NewHandleCoverRunnable(this, fixPath).run()
                }
            }
        ).start()

    }

    // Escapes user text for use inside a JSON string literal
    private fun jsonText(value: CharSequence): String {
        // Gson writes the string as a JSON literal with surrounding quotes, and the substring
        // removes them. For example, He said "hi" becomes He said \"hi\", which is ready to place
        // between quotes in the body.
        val quoted = Gson().toJson(value.toString())
        return quoted.substring(1, quoted.length - 1)
    }

    /**
     * Builds the JSON body by string templates from the form fields and the upload results, POSTs
     * it, and shows the result dialog.
     */
    private fun createProject() {

        var describe_ids = ""

        var describe_urls = ""

        if (uploadDescribeDataList != null ) {

            if (uploadDescribeDataList!!.size > 0) {

                for (i in 0 until uploadDescribeDataList!!.size) {

                    val currentItem = uploadDescribeDataList!![i]

                    // Each id and url is quoted and joined with commas. For example, two items
                    // with ids f1 and f2 give "f1","f2", which goes inside the image_ids brackets.
                    // An empty list gives an empty array.
                    describe_ids += "\"" + currentItem.file_id + "\""
                    describe_urls += "\"" + currentItem.file_url + "\""

                    if (i < uploadDescribeDataList!!.size - 1) {
                        describe_ids += ","
                        describe_urls += ","
                    }

                }

            }

        }

        // Room counts are sent as numbers, and text that does not parse becomes 0. For example,
        // "3" is sent as 3, while "3a" or an empty field is sent as 0. floor_area is sent as a
        // string.
        val bodyParams = "\n" +
                "                {\n" +
                "                    \"name\": \"${jsonText(findViewById<EditText>(R.id.project_name_edit).text)}\",\n" +
                "                    \"cover_image_id\": \"${this.coverFileID}\",\n" +
                "                    \"cate_id\": ${this.currentCate},\n" +
                "                    \"is_public\": ${this.isOpen},\n" +
                "                    \"floor_area\": \"${jsonText(findViewById<EditText>(R.id.built_area_edit).text)}\",\n" +
                "                    \"total_room\": ${if (findViewById<EditText>(R.id.room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_hall\": ${if (findViewById<EditText>(R.id.live_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.live_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.live_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_bathroom\": ${ if (findViewById<EditText>(R.id.bath_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.bath_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.bath_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_kitchen\" : ${ if (findViewById<EditText>(R.id.kitchen_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.kitchen_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.kitchen_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_balcony\" : ${ if (findViewById<EditText>(R.id.balcony_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.balcony_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.balcony_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"leader\": \"${jsonText(findViewById<EditText>(R.id.p_manager_name_edit).text)}\",\n" +
                "                    \"leader_phone\": \"${jsonText(findViewById<EditText>(R.id.p_manager_phone_edit).text)}\",\n" +
                "                    \"province_id\": ${this.province_id},\n" +
                "                    \"city_id\": ${this.city_id},\n" +
                "                    \"area_id\": ${this.area_id},\n" +
                "                    \"address\": \"${jsonText(findViewById<EditText>(R.id.p_loacation_edit).text)}\",\n" +
                "                    \"rich_remark\": {\n" +
                "                        \"content\": \"${jsonText(findViewById<EditText>(R.id.p_describe_edit).text)}\",\n" +
                "                        \"image_ids\": [$describe_ids],\n" +
                "                        \"image_urls\": [$describe_urls]\n" +
                "                    }\n" +
                "                }\n" +
                "            "

        if (AppConfig.isDebug) {
            println(bodyParams)
        }

        // The token goes in the query string, and the body is sent as JSON.
        val url = CLOUD_APP_API + "api/decoration/company/decorations?token=" + TOKEN
        Fuel.post(url)
            .jsonBody(bodyParams)
            .responseObject(createProject.Deserializer()) { _, res, result ->

                val (project, err) = result

                // A transport or parse failure opens the error dialog. Its button re-enables
                // submission.
                if (err != null || project == null) {
                    println("创建项目失败")
                    Dialog(1)
                    return@responseObject
                }

                println(res)

                // Only code 200 counts as success. Any other code shows the server's msg in a
                // toast and then the error dialog.
                if (project.code == 200) {
                    println("创建项目成功")
                    println(project)
                    Dialog()
                } else {
                    println("创建项目失败")
                    Toast.makeText(this, project.msg, Toast.LENGTH_LONG).show()
                    Dialog(1)
                }

            }


    }

    /**
     * Builds the same body as createProject and sends it with PUT to the url of this project's id.
     * Success opens the "modified" dialog.
     */
    private fun editProject() {

        println("editProject======================")

        var describe_ids = ""

        var describe_urls = ""

        if (uploadDescribeDataList != null ) {

            if (uploadDescribeDataList!!.size > 0) {

                for (i in 0 until uploadDescribeDataList!!.size) {

                    val currentItem = uploadDescribeDataList!![i]

                    describe_ids += "\"" + currentItem.file_id + "\""
                    describe_urls += "\"" + currentItem.file_url + "\""

                    if (i < uploadDescribeDataList!!.size - 1) {
                        describe_ids += ","
                        describe_urls += ","
                    }

                }

            }

        }

        val bodyParams = "\n" +
                "                {\n" +
                "                    \"name\": \"${jsonText(findViewById<EditText>(R.id.project_name_edit).text)}\",\n" +
                "                    \"cover_image_id\": \"${this.coverFileID}\",\n" +
                "                    \"cate_id\": ${this.currentCate},\n" +
                "                    \"is_public\": ${this.isOpen},\n" +
                "                    \"floor_area\": \"${jsonText(findViewById<EditText>(R.id.built_area_edit).text)}\",\n" +
                "                    \"total_room\": ${if (findViewById<EditText>(R.id.room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_hall\": ${if (findViewById<EditText>(R.id.live_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.live_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.live_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_bathroom\": ${ if (findViewById<EditText>(R.id.bath_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.bath_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.bath_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_kitchen\" : ${ if (findViewById<EditText>(R.id.kitchen_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.kitchen_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.kitchen_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"total_balcony\" : ${ if (findViewById<EditText>(R.id.balcony_room_edit).text.isNotEmpty() && findViewById<EditText>(R.id.balcony_room_edit).text.toString().toIntOrNull() != null) {
                    findViewById<EditText>(R.id.balcony_room_edit).text.toString().toInt()
                } else {
                    0
                }
                },\n" +
                "                    \"leader\": \"${jsonText(findViewById<EditText>(R.id.p_manager_name_edit).text)}\",\n" +
                "                    \"leader_phone\": \"${jsonText(findViewById<EditText>(R.id.p_manager_phone_edit).text)}\",\n" +
                "                    \"province_id\": ${this.province_id},\n" +
                "                    \"city_id\": ${this.city_id},\n" +
                "                    \"area_id\": ${this.area_id},\n" +
                "                    \"address\": \"${jsonText(findViewById<EditText>(R.id.p_loacation_edit).text)}\",\n" +
                "                    \"rich_remark\": {\n" +
                "                        \"content\": \"${jsonText(findViewById<EditText>(R.id.p_describe_edit).text)}\",\n" +
                "                        \"image_ids\": [$describe_ids],\n" +
                "                        \"image_urls\": [$describe_urls]\n" +
                "                    }\n" +
                "                }\n" +
                "            "

        if (AppConfig.isDebug) {
            println("============================================================")
            println(bodyParams)
        }

        // The url has the form decorations/{projectId}?token=…. An empty projectId gives a url
        // that ends in "decorations/".
        val url = CLOUD_APP_API + "api/decoration/company/decorations" + "/" + projectId + "?token=" + TOKEN
        Fuel.put(url)
            .jsonBody(bodyParams)
            .responseObject(createProject.Deserializer()) { _, res, result ->

                val (project, err) = result

                if (err != null || project == null) {
                    println("创建项目失败")
                    Dialog(1)
                    return@responseObject
                }

                println(res)

                if (project.code == 200) {
                    println("创建项目成功")
                    println(project)
                    Dialog(2)

                } else {
                    println("创建项目失败")
                    Toast.makeText(this, project.msg, Toast.LENGTH_LONG).show()
                    Dialog(1)
                }

            }


    }

    /**
     * Shows one of three result dialogs: 0 for created, 1 for a server error and 2 for edited. The
     * success dialogs close the activity when confirmed. The error dialog re-enables the submit
     * button.
     */
    private fun Dialog(type: Int = 0) {

        val builder = AlertDialog.Builder(this)

        when(type) {
            0 -> {
                builder.apply {
                    setTitle("创建成功！")
                    setMessage("已经创建此项目。")
                    setPositiveButton("确认") { _, _ ->
                        finish()
                    }
                }
            }

            1 -> {
                builder.apply {
                    setTitle("创建出错，服务器错误。")
                    setMessage("请检查数据,稍候重试。")
                    setPositiveButton("确认") { _, _ ->
                        createProjectError()
                    }
                }
            } // 服务器错误
            2 -> {
                builder.apply {
                    setTitle("修改成功！")
                    setMessage("已经修改此项目。")
                    setPositiveButton("确认") { _, _ ->
                        finish()
                    }
                }
            }

        }

        // Network callbacks call this method, so the dialog is created and shown on the UI thread.
        runOnUiThread {

            val dialog = builder.create()

            dialog.show()

        }

    }

    /**
     * The first tile is always the add tile, followed by one tile per entry in datas. For example,
     * 3 paths give 4 items, and position 2 shows datas[1].
     */
    inner class MyAdapter(private val myDataset: ArrayList<String>) :
            RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Ends up as the same list object that was passed in, so changes to describePicturePaths
         * appear once the adapter is notified.
         */
        var datas: ArrayList<String> = ArrayList()

        init {
            datas = myDataset
        }

        var listener: ((String, Int) -> Unit)? = null  //函数参数
        fun setMyListener(listener: (String, Int) -> Unit) {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {
            val holder = MyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.p_d_a_photos_recycle_view_cell, parent, false))
            return holder
        }

        override fun onBindViewHolder(holder: MyAdapter.MyViewHolder, position: Int) {

            // Position 0 shows the add icon with the delete button hidden. A tap on it goes to the
            // listener with position 0.
            if (position == 0) {

                holder.cover_iv.setImageDrawable(this@CreatNewProjectActivity.resources.getDrawable(R.drawable.ic_add_new_album_cell,null))

                holder.del_btn.visibility = View.INVISIBLE

                holder.cover_iv.setOnClickListener(AddClickListener(this, 0))

                return

            }

            // Tile positions are shifted by one because of the add tile. Positions beyond the data
            // are left untouched.
            val p = position - 1

            if ( p > datas.size - 1) {
                return
            }

            Glide.with( this@CreatNewProjectActivity).load(datas[p]).placeholder(R.drawable.home_a_recycle_c_img).into(holder.cover_iv)

            // A recycled add tile comes back with its delete button hidden and its add click.
            holder.cover_iv.setOnClickListener(null)
            holder.del_btn.visibility = View.VISIBLE
            holder.del_btn.setOnClickListener(DelClickListener(this, p))

        }

        /**
         * One more than the number of pictures, to include the add tile.
         */
        override fun getItemCount(): Int {
            return datas.size + 1
        }

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val view: View = view
            var cover_iv: ImageView =view.findViewById(R.id.img_view)
            var del_btn: Button = view.findViewById(R.id.delete_btn)

        }

    }

    /**
     * Puts space pixels to the left of every item, and sets no other offsets.
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int): RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            outRect.left = space

        }

    }

}
