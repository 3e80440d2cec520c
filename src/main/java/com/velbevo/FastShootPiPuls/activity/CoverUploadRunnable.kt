/*
 * Uploads a chosen cover image to the cloud file API and reports the outcome to the activity. An
 * image larger than 300 pixels on either side is first shrunk and saved under the activity's disk
 * cache, so the original file is left untouched. Upload progress is shown in progressBar2 on the
 * UI thread. The response is turned into one message for coverHandle, whose obj holds the first
 * returned file_id on success or null on failure.
 */
package com.velbevo.FastShootPiPuls.activity

import android.graphics.BitmapFactory
import android.os.Message
import android.widget.ProgressBar
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.upload_thumb
import java.io.File

/** 上传封面图片/如果太大则压缩后上传 **/
class CoverUploadRunnable(val activity: CreatNewProjectActivity, val path:String): Runnable {
    open override fun run() {
        val file = File(path)
        var bmOptions = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without loading pixels, so the size
        // test below is cheap.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bmOptions)
        val width = bmOptions.outWidth
        val height = bmOptions.outHeight
        val bitmap = BitmapFactory.decodeFile(path)
        // An image over 300 pixels on either side, e.g. 640 by 200, is shrunk; one of 300 by 300
        // or less is uploaded as it is.
        val uploadPath = if (height > 300 || width > 300) {
            val thumb = Tools.createBitmapThumbnail(bitmap, 300, 300)
            val thumbPath = "${activity.getDiskCachePath(activity)}/${file.name}.temp.jpg"
            Tools.saveAsJpg(thumb, thumbPath)   //缩略图另存路径防止覆盖
            thumbPath
        } else {
            path
        }

        val newFile = File(uploadPath)
        Fuel.upload("${activity.CLOUD_FILE_API}api/images/upload?token=${activity.TOKEN}")
                .add(InlineDataPart("cloudapp.decoration.image", "action"))
                .add({ FileDataPart(newFile, filename = "image.jpg", contentType = "image/jpeg") })
                .requestProgress { readBytes, totalBytes ->
                    val progress = (readBytes.toFloat() / totalBytes * 100).toInt()
                    activity.runOnUiThread {
                        val progressBar = activity.findViewById(R.id.progressBar2) as ProgressBar
                        progressBar.progress = progress
                    }
                }
                .responseObject(upload_thumb.Deserializer()) { request, response, result ->
                    val (r, e) = result
                    var msg = Message.obtain()
                    if (e == null && r != null) {
                        println("SUCCEED ->")
                        msg.obj = r?.data?.first()?.file_id //图片的service's ID
                    }
                    else{
                        println("ERROR ->")
                        msg.obj = null
                    }
                    // coverHandle is sent this message whether the upload succeeded or failed, and
                    // it tells the two apart by whether obj is null.
                    activity.coverHandle.sendMessage(msg)
                }
    }
}
