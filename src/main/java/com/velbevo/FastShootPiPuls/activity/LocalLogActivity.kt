/*
 * Shows one locally shot album (cover, title, time and photo count) and, on a button tap, uploads
 * its photos to the cloud file API, publishes them as a panorama and then creates a log entry for
 * the project. The upload is a chain: uploadPannoImage sends shootedPhotos[currentUploadIndex],
 * and each successful response adds the returned items to uploadedItems and starts the next photo
 * until the counts match. After that, either PublishPano runs and on success calls createLog, or
 * addPhotoToPano runs, and both paths end in uploadSucceed. Any failure goes to uploadError, which
 * resets the index, progress and uploadedItems, so the next tap starts again from the first photo.
 * In add mode, CheckPanoTask polls until the uploaded tasks are processed, then getSceneMaterials
 * and addManyScene add their scenes to the panorama.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.bumptech.glide.Glide
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.PublishPano
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.ScenemMterials
import com.velbevo.FastShootPiPuls.ScenemMterialsItem
import com.velbevo.FastShootPiPuls.SimpleResponse
import com.velbevo.FastShootPiPuls.UploadPhoto
import com.velbevo.FastShootPiPuls.UploadPhoto_item
import com.velbevo.FastShootPiPuls.ui.TitleBar
import java.io.File
import java.util.Timer

class LocalLogActivity : NavigationActivity() {
    /**
     * Set only when the "ids" extra parses to a number other than -1 and a JSON string was passed.
     * Otherwise it stays null, and createLog then stops with an error instead of posting.
     */
    private var project_id: Long? = null
    private var is_public: Boolean = false
    /**
     * -1 means the "progress" extra was missing, and createLog refuses to post a log with it.
     */
    private var progress_id: Int = -1

    var industry_id: Int = 0
    /**
     * Sent as cate_id in the publish body, from the "cate_id" extra.
     */
    var cate_id: Int = 0
    var province_id: Int = 0
    var city_id: Int = 0
    var area_id: Int = 0

    /**
     * Percentage from 0 to 100 for the file being sent, not for the whole album. Each new file
     * starts it again.
     */
    var currentProgress: Int = 0
    /**
     * Position in shootedPhotos of the photo being sent. After each success it also serves as the
     * count shown in the status text.
     */
    var currentUploadIndex: Int = 0

    /**
     * Grows with the items each upload response returns. When its size equals shootedPhotos.size,
     * the chain treats every photo as uploaded.
     */
    var uploadedItems: ArrayList<UploadPhoto_item> = arrayListOf()
    var shootedPhotos: ArrayList<Photo> = arrayListOf()

    var pano_title: String = "新全景"
    var addPanoId: Long = 0L
    /**
     * "new" or "add". Together with addPanoId it decides which step follows the last upload.
     */
    var uploadType: String = "new"

    /**
     * Shared with CheckPanoTask, which cancels this timer and its in-flight request once polling
     * is done.
     */
    var checkPanoTaskTimer: Timer = Timer()
    var checkPanoTaskRequest: CancellableRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.local_logs_activity)
        this.initUI()

        val pbar = this.findViewById<NumberProgressBar>(R.id.progress_bar)
        pbar.progress = 0

        // 行业ID
        this.is_public = intent.getBooleanExtra("is_public", false)
        this.industry_id = intent.getIntExtra("industry_id",0)
        this.cate_id = intent.getIntExtra("cate_id",0)
        this.province_id = intent.getIntExtra("province_id",0)
        this.city_id = intent.getIntExtra("city_id",0)
        this.area_id = intent.getIntExtra("area_id", 0)

        // A missing "ids" extra defaults to "-1", which the check below treats as having no
        // project.
        val ids = intent.getStringExtra("ids") ?: "-1"
        this.progress_id = intent.getIntExtra("progress", -1)

        uploadType = intent.getStringExtra("upload_type") ?: "new"
        addPanoId = intent.getLongExtra("add_pano_id",0L)

        pano_title = intent.getStringExtra("title") ?: "新全景"
        val jason_string =  intent.getStringExtra("jsonString")?: ""
        val id = ids.toLongOrNull()
        if (id != null && id != -1L && jason_string.isNotEmpty())
        {
            this.project_id = id
        }

        // The JSON must describe an Album with at least one photo, because first() throws on an
        // empty list. The first photo's path is used as the cover image.
        val album = Gson().fromJson(jason_string, Album::class.java)

        shootedPhotos = album.datas
        val path: String = album.datas.first().path
        val cover_iv = this.findViewById<ImageView>(R.id.cover_iv)
        Glide.with(this).load(path).into(cover_iv)
        val name_tv = this.findViewById<TextView>(R.id.name_tv)
        name_tv.text = pano_title
        val time_tv = this.findViewById<TextView>(R.id.time_tv)
        time_tv.text = this.getNow()
        val statue_tv = this.findViewById<TextView>(R.id.statue_tv)
        statue_tv.text = "共 " + album.datas.size + " 张"
        val upload_btn = this.findViewById<Button>(R.id.upload_btn)

        // Disabling the button and showing the mask stop a second tap from starting a parallel
        // upload chain. The chain starts at currentUploadIndex, which is 0 at first and after
        // uploadError.
        upload_btn.setOnClickListener {
            val btn = this@LocalLogActivity.findViewById<Button>(R.id.upload_btn)
            btn.isEnabled = false
            val mask_view = this@LocalLogActivity.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.mask_view)
            mask_view.visibility = View.VISIBLE
            val tv = this@LocalLogActivity.findViewById<Button>(R.id.upload_btn)
            tv.text = "正在上传..."
            this.uploadPannoImage(shootedPhotos[currentUploadIndex])
        }
    }

    /**
     * Called from network callbacks, so the dialog is shown through runOnUiThread. Confirming it
     * returns RESULT_CLOSE to the caller and closes this screen.
     */
    private fun uploadSucceed()
    {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("全景日志已经发布")
        alert.setMessage("全景已经发布并创建日志，将返回详情页面。")
        alert.setPositiveButton("好的") { _, _ ->
            this.setResult(RESULT_CLOSE)
            this.finish()
        }
        runOnUiThread {
            alert?.show()
        }
    }

    /**
     * Puts the screen back into its ready state. Clearing uploadedItems and the index means a
     * retry uploads every photo again from the first one.
     */
    fun uploadError(message: String)
    {
        println("Upload ERROR $message")
        val upload_state_tv = this.findViewById<TextView>(R.id.upload_state_tv)
        upload_state_tv.text = "准备上传"
        currentProgress = 0
        currentUploadIndex = 0
        uploadedItems.clear()
        val btn = this@LocalLogActivity.findViewById<Button>(R.id.upload_btn)
        btn.isEnabled = true
        val tv = this@LocalLogActivity.findViewById<Button>(R.id.upload_btn)
        tv.text = "重新上传"
        val mask_view = this@LocalLogActivity.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.mask_view)
        mask_view.visibility = View.INVISIBLE
        val alert = AlertDialog.Builder(this)
        alert.setTitle("上传出错！")
        alert.setMessage("在上传全景中发生了错误，请重试。\n $message。 ")
        alert.setPositiveButton("好的") { _, _ ->
        }
        runOnUiThread {
            alert?.show()
        }
    }


    /**
     * Makes the status bar transparent or translucent depending on the API level, styles the title
     * bar and moves it below the system bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        if (hasKitKat() && !hasLollipop()) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val titleBar = this.findViewById<TitleBar>(R.id.title_bar)
        titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titleBar.setTitleColor(Color.BLACK)
        titleBar.setActionTextColor(Color.parseColor("#007aff"))
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setTitle("上传列表")
        titleBar.setDividerColor(Color.TRANSPARENT)
        titleBar.setLeftClickListener({ (this).finish() })
        var set = ConstraintSet()
        val cons = this.findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone needs every child to have an id, so views without one get a
        // generated id first.
        for (view in cons.children) {
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        set.clone(this.findViewById(R.id.view) as ConstraintLayout)
        // Pins the title bar's top to the parent's top with a margin of getNativeBarHeight(), so
        // it sits below the status bar drawn over the layout.
        set.connect(titleBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(this.findViewById(R.id.view) as ConstraintLayout)

    }

    /**
     * Sends one photo as a multipart upload. From inside its own response callback it starts the
     * next photo, so uploads run strictly one after another.
     */
    fun uploadPannoImage(photo: Photo)
    {
        // 上传图片
        val file = File(photo.path)
        // A missing file ends the whole chain through uploadError rather than skipping that photo.
        if (!file.exists())
        {
            this.uploadError("没有图片文件")
            return
        }

        println("addPanoId...")
        println(addPanoId)
        val request = Fuel.upload(this.CLOUD_FILE_API + "api/panotask/upload?token=" + this.TOKEN)
            .add(InlineDataPart((if (addPanoId == 0L) {"1"} else { "" }), name = "ispanoupload"))
        if (addPanoId != 0L)
        {
            request.add(InlineDataPart(addPanoId.toString(), name = "pano_id"))
        }
        request.add { FileDataPart(file, filename = "${photo.name}.jpg", contentType = "image/jpeg") }
            .requestProgress { writtenBytes, totalBytes ->
                    val progress = writtenBytes.toFloat() / totalBytes.toFloat()
                    println("${writtenBytes} / ${totalBytes} ->  ${progress}")
                    currentProgress = (progress*100).toInt()
                    runOnUiThread {
                        val pbar = this.findViewById<NumberProgressBar>(R.id.progress_bar)
                        pbar.progress = currentProgress
                    }

            }
            .response { request, response, result ->
                val (bytes, error) = result
                if (error == null && bytes != null) {
                    val p = Gson().fromJson(bytes.toString(Charsets.UTF_8), UploadPhoto::class.java)
                    // A refused upload answers without data.
                    if (p?.data == null) {
                        uploadError("上传失败  ${p?.msg}")
                        return@response
                    }
                    uploadedItems.addAll(p.data)
                    // With 3 photos, the third successful response brings the size to 3 and the
                    // chain stops here. This assumes one returned item per photo.
                    if (uploadedItems.size == shootedPhotos.size)
                    {
                        runOnUiThread {
                            val upload_state_tv = this.findViewById<TextView>(R.id.upload_state_tv)
                            upload_state_tv.text = "全景图片已经上传完成..."
                        }
                        // Only these two pairings of uploadType and addPanoId lead on. Any other
                        // pairing ends after the status text is set.
                        if (uploadType == "new" && addPanoId == 0L)
                        {
                            PublishPano(pano_title, cate_id, industry_id, province_id, city_id, area_id, uploadedItems)
                        }
                        else if (uploadType == "add" && addPanoId != 0L)
                        {
                            addPhotoToPano()
                        }
                        return@response
                    }
                    // The index is advanced before the recursive call, so the status text reports
                    // how many photos are already done (1 after the first).
                    currentUploadIndex += 1
                    uploadPannoImage(shootedPhotos[currentUploadIndex])
                    runOnUiThread {
                        val upload_state_tv = this.findViewById<TextView>(R.id.upload_state_tv)
                        upload_state_tv.text = "已经上传完第${currentUploadIndex}张图片"
                    }
                } else {
                    uploadError("网络错误")
                }
            }
    }

    /**
     * Builds the JSON body by hand. The name goes through Gson.toJson so that quotes and special
     * characters are escaped, while the numbers and the boolean are inserted raw. The cate_id
     * parameter shadows the field.
     */
    internal fun PublishPano(name: String,
                             cate_id: Int,
                             industry_id: Int,
                             province_id: Int ,
                             city_id: Int,
                             area_id: Int,
                             items: ArrayList<UploadPhoto_item>
                             )
    {
        var json: String = """{
    "name":${Gson().toJson(name)},
    "is_public":$is_public,
    "cate_id": $cate_id,
    "cover_image_url":"", 
    "industry_id": $industry_id,
    "province_id": $province_id,
    "city_id": $city_id,
    "area_id": $area_id,
    "project_remark": "",
    "project_remark_images": [],
    "upload_scene_list":[
"""
        // Adds one {"task_id": id} object per uploaded item, with commas between them. For
        // example, two items give [{...},{...}].
        for ((i, one) in items.withIndex())
        {
            json += """{
"task_id": ${one.id} 
}
"""
            if (i < items.size - 1)
            {
                json += ","
            }
        }
        json += "]\n}"
        println(json)
        Fuel.post((this.CLOUD_APP_API + "api/panorama/company/panos?token=" + this.TOKEN))
            .jsonBody(json)
            .response{ request, response, result ->

                val (bytes, error) = result
                if (bytes != null) {
                    println("[response bytes] ${String(bytes)}")
                    val r = Gson().fromJson(String(bytes), PublishPano::class.java)

                    // Success requires a non-null data field and code 200. The new pano id from
                    // data is then passed on to createLog.
                    if (r != null && r.data != null && r.code != null && r.code!!.toInt() == 200)
                    {
                        // 成功上传了,做一下后续
                        this.createLog(this.project_id, r.data!!.id, this.progress_id)
                    }
                    else
                    {
                        this.uploadError("上传失败  ${r?.msg}")
                    }
                } else {
                    this.uploadError("上传失败  网络错误")
                }
            }
    }

    /**
     * Checks the ids in this order: project, pano, then progress. The first one missing aborts
     * through uploadError with its own message.
     */
    private fun createLog(project_id: Long?, panno_id: Long?, progress_id: Int) {
        if (project_id == null){
            this.uploadError("项目id未知")
            return
        }
        if (panno_id == null){
            this.uploadError("全景id未知")
            return
        }
        if (progress_id == -1){
            this.uploadError("进度id未知")
            return
        }
        // pano_title goes through Gson.toJson for escaping, while the ids are inserted as raw
        // numbers.
        val json = """
            {
    "decoration_id": ${project_id},
    "name": ${Gson().toJson(pano_title)},
    "progress_id": ${progress_id},
    "type": 1,
    "pano_id": ${panno_id},
    "rich_content": {
        "content": "",
        "image_ids": [],
        "image_urls": []
    },
    "content": "",
    "video_url": ""
}
        """
        println(json)
        Fuel.post((this.CLOUD_APP_API + "api/decoration/company/decorationlogs?token=" + this.TOKEN))
            .jsonBody(json)
            .response{ req, res, result ->
                val (bytes, error) = result
                if (bytes != null) {

                    val s = String(bytes)
                    // An empty body counts as an error. A body whose code is not 200 reports the
                    // server's msg, or a default text when msg is null.
                    if (s.isEmpty()){
                        this.uploadError("服务器无返回")
                        return@response
                    }
                    val simpleResponse = Gson().fromJson(s, SimpleResponse::class.java)
                    if (simpleResponse.code == null){
                        this.uploadError("服务器错误返回")
                        return@response
                    }
                    if (simpleResponse.code != 200){
                        this.uploadError(simpleResponse.msg ?: "服务器错误")
                    }else{
                        this.uploadSucceed()
                    }
                } else {
                    this.uploadError("上传失败  网络错误")
                }

            }
    }

    /**
     * Shows that the panorama is being made and polls its tasks every second; the scene step that
     * follows reports success.
     */
    internal fun addPhotoToPano()
    {
        runOnUiThread(AddPhotoToPanoRunnable(this))
        checkPanoTaskTimer = Timer()
        checkPanoTaskTimer.schedule(CheckPanoTask(this), 0, 1000)
    }
    /**
     * Fetches scene materials and keeps only those whose task_id matches an uploaded item's id.
     * The number in the path is 10 plus uploadedItems.size, so 3 items give 13.
     */
    internal fun getSceneMaterials()
    {
        Fuel.get(this.CLOUD_APP_API + "api/panorama/editor/scenematerials/1/" + (10 + uploadedItems.size).toString() +"?token=" + this.TOKEN)
            .responseObject(ScenemMterials.Deserializer()) { _, _, result ->
                val mterials = result.component1()
                if (result.component2() == null && mterials != null)
                {
                    if (mterials.code != 200)
                    {
                        this.uploadError("获取场景素材失败  ${mterials.msg}")
                        return@responseObject
                    }
                    println(mterials.data?.list)
                    // OK, we have material data
                    // Now, compare which material we want to use. caluate by task id.
                    if (mterials.data?.list == null || mterials.data?.list?.isEmpty() == true)
                    {
                        this.uploadError("没有场景素材")
                        return@responseObject
                    }
                    // if mterials is not empty,  continue
                    val materialList = mterials.data?.list
                    // Real scene material id list
                    var filtered_material_id: ArrayList<Long> = ArrayList()
                    // The name of the uploaded photo each material was made from.
                    var filtered_names: ArrayList<String> = ArrayList()
                    if (materialList != null)
                    {
                        // Material ids are collected in the order the server lists the materials.
                        // A matching material with a null id throws here.
                        for (one:ScenemMterialsItem in materialList)
                        {
                            val task_id = one.task_id
                            val material_id = one.id
                            for (photo_item: UploadPhoto_item in uploadedItems)
                            {
                                if (photo_item.id  == task_id){
                                    filtered_material_id.add(material_id?:throw NullPointerException())
                                    filtered_names.add(photo_item.filename ?: " 未命名")
                                }
                            }
                        }
                        println(uploadedItems)
                        println("最后结果为")
                        println(filtered_material_id)
                        // Now, it's time to add material scene to panno. if  filtered_material_id list is not empty
                    }

                    // Scenes are posted only when at least one material matched.
                    if (filtered_material_id.isNotEmpty() == true)
                    {
                        //  Add scene
                        this.addManyScene(filtered_material_id, filtered_names)
                    }
                    else
                    {
                        this.uploadError("没有找到上传的场景素材")
                    }
                }
                else
                {
                    this.uploadError("网络错误")
                }
            }

    }

    /**
     * Posts one scene per material id to the pano addPanoId, each named by names at the same
     * position.
     */
    private fun addManyScene(list: ArrayList<Long>, names: ArrayList<String>) {
        var json: String = "[\n"
        for (index in list.indices)
        {
            val material_id = list[index]
            json += """ {
    "material_id": $material_id, 
    "name": ${Gson().toJson(names[index])} 
}
"""
            if (index < list.size -1)
            {
                json += ","
            }
        }

        json += "]"
        Fuel.post(this.CLOUD_APP_API +  "api/panorama/editor/panos/${addPanoId}/scenes?group_id=0&token=" + this.TOKEN)
            .jsonBody(json)
            .response{ req, res, result ->
                val (bytes, error) = result
                if (bytes != null && error == null && bytes.isNotEmpty()) {

                    val s = String(bytes)
                    // Success is detected by the raw text "\"code\":200" in the body.
                    if (s.contains( "\"code\":200")){
                        this.uploadSucceed()
                        return@response
                    }
                }
                this.uploadError("添加场景失败")
            }
    }

}
