/*
 * Shrinks an image so its longer side is at most 300 pixels, saves that copy as a JPEG in the
 * activity's disk cache, and uploads either the copy or the original file as multipart form data.
 * It runs off the main thread and switches to the UI thread for the thumbnail update and for each
 * progress tick. The first file_id in the reply, or null on failure, reaches the activity only
 * through a message on coverHandle.
 */
package com.velbevo.FastShootPiPuls.activity

import android.graphics.Bitmap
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
import kotlin.jvm.internal.Ref

class NewHandleCoverRunnable(private val activity: CreatNewProjectActivity,
                                     private val path:String
) : Runnable {
    override fun run() {
        val thumb = File(path)
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // The larger side always gets 300. For example, a 1200x800 image gives larger 1200 and
        // smaller 800, so the call passes 300 and 800*300/1200 = 200.
        val width = options.outWidth
        val height = options.outHeight
        var bitmap = BitmapFactory.decodeFile(path)
        var thumbnail: Bitmap? = null
        // This stays the original path when neither side exceeds 300, and thumbnail then stays null.
        var temp_path = path
        if (width > 300 || height > 300) {
            val larger = if (width > height) width else height
            val smaller = if (width < height) width else height
            if (width > height) {
                thumbnail = Tools.createBitmapThumbnail(
                    bitmap,
                    300,
                    (smaller * (300) / larger)
                )
            } else if (width == height) {
                thumbnail = Tools.createBitmapThumbnail(bitmap, 300, 300)
            } else if (width < height) {
                thumbnail = Tools.createBitmapThumbnail(
                    bitmap,
                    (smaller * (300) / larger),
                    300
                )
            }

            temp_path = activity.getDiskCachePath(activity) + "/" + thumb.name + ".temp.jpg"
            thumbnail?.let { Tools.saveAsJpg(it, temp_path) }
        }
        // A picture that needs no shrinking is shown as it is.
        activity.runOnUiThread(CoverImageRunnable(activity, Ref.ObjectRef<Bitmap?>().apply { element = thumbnail ?: bitmap }))
        val file = File(temp_path)
        Fuel.upload(activity.CLOUD_FILE_API + "api/images/upload?token=" + activity.TOKEN).add(
            InlineDataPart(
                "cloudapp.decoration.image",
                "action"
            )
        ).add { request -> FileDataPart(file, "files", "image.jpg", "image/jpeg") }
            .requestProgress { readBytes, totalBytes ->
                val progress = ((readBytes.toFloat() / totalBytes.toFloat()) * 100).toInt()
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        val progressBar: ProgressBar =
                            activity.findViewById<ProgressBar>(R.id.progressBar2)
                        progressBar.progress = progress
                    }
                })
            }.responseObject(upload_thumb.Deserializer()) { request, response, result ->
                val (bytes, error) = result
                // Message.obtain reuses a pooled message, and obj carries the file id or null.
                val msg = Message.obtain()
                if (bytes != null && error == null) {
                    println("SUCCEED ->")
                    msg.obj = bytes.data.first().file_id
                } else {
                    msg.obj = null
                    println("ERROR ->")
                }
                activity.coverHandle.sendMessage(msg)
            }

    }

}
