/*
 * Writes a picture-text (图文) log: a text and pictures. onCreate reads the project id, progress id
 * and title from the intent; in edit mode also the log id, the text and the log's rich_remark JSON,
 * whose pictures stay in the log. Pictures picked here are shrunk with Device.getFile, uploaded in
 * one request, and the log is then posted (or, with a log id, put) as type 2 with
 * rich_content{content, image_ids, image_urls}. Success shows a dialog that returns RESULT_CLOSE.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import com.bumptech.glide.Glide
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SimpleResponse
import com.velbevo.FastShootPiPuls.rich_remark
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.velbevo.FastShootPiPuls.upload_thumb
import com.werb.pickphotoview.PickPhotoView
import java.io.File

/**
 * Edit mode is chosen by logId alone: the same screen both creates a log and rewrites an existing
 * one, and only the request method and address differ in createLog.
 */
class CreateLogActivity : NavigationActivity() {

    /**
     * Parsed from the string extra "ids". A missing or non-numeric value leaves it null, and
     * createLog then stops with an error dialog instead of sending.
     */
    private var projectId: Long? = null
    private var logTitle = "新日志"
    /**
     * Null when the "progress" extra is absent, which createLog also refuses.
     */
    private var progressId: Int? = null
    /**
     * 0 for a new log; otherwise the log being edited, which is sent with PUT.
     */
    private var logId: Long = 0

    /**
     * Pictures already on the server, in display order: the edited log's own, then those uploaded
     * here.
     */
    private var imageIds = ArrayList<String>()
    /**
     * Kept in step with imageIds: both lists grow together, so entry i here is the address of
     * picture imageIds[i].
     */
    private var imageUrls = ArrayList<String>()
    /**
     * Local pictures picked here and not yet uploaded.
     */
    private var picturePaths = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_log_activity)
        // Device.getFile writes into cachePath, a lateinit property, so it must be set here before
        // publish can shrink any picture.
        Device.cachePath = getDiskCachePath(this)

        projectId = intent.getStringExtra("ids")?.toLongOrNull()
        logTitle = intent.getStringExtra("title") ?: "新日志"
        progressId = intent.getSerializableExtra("progress") as Int?
        logId = intent.getLongExtra("log_id", 0)

        initUI()

        // In edit mode this fills in the earlier text. A new log starts with an empty field.
        findViewById<EditText>(R.id.content_edit).setText(intent.getStringExtra("content") ?: "")

        val jsonData = intent.getStringExtra("jsonData")
        if (!jsonData.isNullOrEmpty()) {
            // A picture without an id is stored as an empty string rather than skipped, so
            // imageIds and imageUrls keep the same length and order.
            Gson().fromJson(jsonData, rich_remark::class.java)?.image_list?.forEach {
                imageIds.add(it.image_id ?: "")
                imageUrls.add(it.image_url)
                addPictureView(it.image_url)
            }
        }

        // The limit of 20 applies to one pick. Further picks add to the pictures chosen before.
        findViewById<Button>(R.id.add_picture_btn).setOnClickListener {
            PickPhotoView.Builder(this)
                .setPickPhotoSize(20)
                .setSpanCount(3)
                .setLightStatusBar(true)
                .start()
        }
    }

    private fun initUI() {
        val bar = findViewById<TitleBar>(R.id.title_bar)
        bar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        bar.setTitle("图文日志")
        bar.setTitleColor(Color.BLACK)
        bar.setActionTextColor(Color.parseColor("#007aff"))
        bar.setLeftVisible(true)
        bar.setLeftText("返回")
        bar.setLeftTextColor(Color.parseColor("#0487FF"))
        bar.setLeftImageResource(R.drawable.back_icon_blue)
        bar.setDividerColor(Color.TRANSPARENT)
        bar.setLeftClickListener { finish() }
        bar.addAction(object : TitleBar.TextAction("发布") {
            override fun performAction(view: View?) {
                publish()
            }
        })

        // ConstraintSet.clone needs an id on every child.
        val root = findViewById<ConstraintLayout>(R.id.view)
        for (v in root.children) {
            if (v.id == View.NO_ID) v.id = View.generateViewId()
        }
        ConstraintSet().apply {
            clone(root)
            connect(bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        }.applyTo(root)
    }

    private fun addPictureView(path: String?) {
        // Each preview is 90dp wide and as tall as the strip, with a 6dp gap on its right. It is
        // appended at the end, so previews appear in the order they were added.
        val size = dp2px(90f)
        val iv = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT).apply { rightMargin = dp2px(6f) }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        findViewById<LinearLayout>(R.id.picture_list).addView(iv)
        Glide.with(this).load(path).into(iv)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PickPhotoView.PICK_PHOTO_DATA && data != null) {
            // Paths are appended without checking for repeats, so a photo picked twice is listed
            // and uploaded twice.
            val selected = data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT) as ArrayList<String>? ?: return
            picturePaths.addAll(selected)
            selected.forEach { addPictureView(it) }
        }
    }

    private fun publish() {
        val content = findViewById<EditText>(R.id.content_edit).text.toString()
        // Publishing needs text or at least one picture, whether already on the server or still
        // local.
        if (content.isEmpty() && imageIds.isEmpty() && picturePaths.isEmpty()) {
            Toast.makeText(this, "请填写日志内容！", Toast.LENGTH_LONG).show()
            return
        }
        // The mask stays up until uploadSucceed or uploadError hides it.
        findViewById<ConstraintLayout>(R.id.mask_view).visibility = View.VISIBLE

        if (picturePaths.isEmpty()) {
            createLog(content)
            return
        }

        // Shrinking reads and writes files, so it runs off the main thread; the upload reply comes
        // back on the main thread.
        Thread {
            val files = ArrayList<File>()
            picturePaths.forEach {
                // Each picture is scaled to fit a 650dp by 450dp box. For example, at a density of
                // 3 the box is 1950x1350 px, so a 4000x3000 photo gets scale min(1, 0.4875, 0.45)
                // = 0.45 and becomes 1800x1350. A picture that cannot be decoded gives a null
                // bitmap and is left out of the upload.
                Device.getFile(relPath = it, newWidth = dp2px(650f), newHeight = dp2px(450f), isCleanCache = true) { strPath, bitmap ->
                    if (bitmap != null) files.add(File(strPath))
                }
            }
            // A multipart request: a field named "action" with the value
            // "cloudapp.decoration.image", then one part per shrunk file. The token travels in the
            // query string.
            Fuel.upload(CLOUD_FILE_API + "api/images/upload?token=$TOKEN")
                .add(InlineDataPart("cloudapp.decoration.image", "action"))
                .also { req -> files.forEach { req.add(UploadDescribePicFileDataPart(it)) } }
                .responseObject(upload_thumb.Deserializer()) { _, _, result ->
                    val (thumbs, err) = result
                    if (err != null || thumbs == null) {
                        uploadError("图片上传失败")
                        return@responseObject
                    }
                    // Uploaded pictures are appended after those already on the server, in the
                    // order the reply lists them.
                    thumbs.data.forEach {
                        imageIds.add(it.file_id ?: "")
                        imageUrls.add(it.file_url ?: "")
                    }
                    // Cleared only on success. A failed upload keeps the paths, so the next
                    // publish tries again. After success, a retry of a failed log request does not
                    // upload the same pictures a second time, because their ids are already in
                    // imageIds.
                    picturePaths.clear()
                    createLog(content)
                }
        }.start()
    }

    private fun createLog(content: String) {
        // These checks run after any upload, so the pictures are already stored by the time a
        // missing id is reported.
        if (projectId == null) {
            uploadError("项目id未知")
            return
        }
        if (progressId == null) {
            uploadError("进度id未知")
            return
        }
        // Gson().toJson turns each string into a quoted, escaped JSON literal, so quotes or line
        // breaks in the title or text cannot break the body. The lists become JSON arrays. The two
        // ids are inserted as bare numbers.
        val json = """
            {
    "decoration_id": ${projectId},
    "name": ${Gson().toJson(logTitle)},
    "progress_id": ${progressId},
    "type": 2,
    "pano_id": 1000,
    "rich_content": {
        "content": ${Gson().toJson(content)},
        "image_ids": ${Gson().toJson(imageIds)},
        "image_urls": ${Gson().toJson(imageUrls)}
    },
    "content": "",
    "video_url": ""
}
        """

        val url = CLOUD_APP_API + "api/decoration/company/decorationlogs"
        // With logId 42 this sends PUT to ".../decorationlogs/42?token=..."; with 0 it sends POST
        // to ".../decorationlogs?token=...".
        val request = if (logId != 0L) Fuel.put("$url/$logId?token=$TOKEN") else Fuel.post("$url?token=$TOKEN")
        request.jsonBody(json)
            .response { _, _, result ->
                val (bytes, error) = result
                if (error != null || bytes == null) {
                    uploadError("服务器错误")
                    return@response
                }
                val simpleResponse = Gson().fromJson(String(bytes), SimpleResponse::class.java)
                // A body whose code is 200 counts as success. Any other code shows the server's
                // msg, or a generic text when the body has no msg.
                if (simpleResponse?.code == 200) {
                    uploadSucceed()
                } else {
                    uploadError(simpleResponse?.msg ?: "服务器错误")
                }
            }
    }

    private fun uploadSucceed() {
        findViewById<ConstraintLayout>(R.id.mask_view).visibility = View.INVISIBLE
        AlertDialog.Builder(this)
            .setTitle("图文日志已经发布")
            .setMessage("日志已经发布，将返回详情页面。")
            .setPositiveButton("好的") { _, _ ->
                setResult(RESULT_CLOSE)
                // The caller receives RESULT_CLOSE only after the user confirms the dialog.
                finish()
            }
            .show()
    }

    private fun uploadError(message: String) {
        // The screen keeps its text and pictures, so the user can tap publish again.
        findViewById<ConstraintLayout>(R.id.mask_view).visibility = View.INVISIBLE
        AlertDialog.Builder(this)
            .setTitle("发布出错！")
            .setMessage("在发布中发生了错误，请重试。\n $message。 ")
            .setPositiveButton("好的") { _, _ -> }
            .show()
    }
}
