/*
 * Uploads a batch of description pictures in a single multipart request, after replacing each
 * large picture with a scaled copy in the activity's disk cache. Every resulting path becomes its
 * own image.jpg file part, in the order the paths were given. Progress drives progressBar on the
 * UI thread. On success, the returned data list goes to describePicHandle. On failure, the batch
 * is taken off describePicturePaths and the list is redrawn.
 */
package com.velbevo.FastShootPiPuls.activity

import android.graphics.BitmapFactory
import android.os.Message
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.InlineDataPart
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.upload_thumb
import java.io.File

class DescribePicUploadRunnable(val activity: CreatNewProjectActivity, val paths: ArrayList<String>) : Runnable {
    open override fun run() {
        val uploadPaths = ArrayList<String>() 
        for ( path in paths){
            // The loop variable is shadowed so that a thumbnail path can replace it while
            // uploadPaths keeps the order of paths.
            var path = path
            var file = File(path)
            var bmOptions = BitmapFactory.Options()
            bmOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bmOptions)
            val width = bmOptions.outWidth
            val height = bmOptions.outHeight
            val bitmap = BitmapFactory.decodeFile(path)
            // Only images wider or taller than 300 px are shrunk into a cached thumbnail, its
            // longer side 300 and its shape kept; the rest keep their own path.
            if (height > 300 || width > 300){
                // The longer side becomes 300 and the other is scaled with integer division: 1200
                // by 800 gives 300 by 200, and 1000 by 333 gives 300 by 99.
                val thumb = Tools.createBitmapThumbnail(bitmap, 300 * width / maxOf(width, height), 300 * height / maxOf(width, height))
                path = "${activity.getDiskCachePath(activity)}/${file.name}.temp.jpg"
                Tools.saveAsJpg(thumb, path)   //缩略图另存路径防止覆盖。
            }
            uploadPaths.add(path)
        }
        // All pictures go in one request, so they succeed or fail together.
        Fuel.upload("${activity.CLOUD_FILE_API}api/images/upload?token=${activity.TOKEN}")
                .add(InlineDataPart("cloudapp.decoration.image", "action"))
                .also { re ->
                    uploadPaths.forEach {
                        val file = File(it)
                        // Each provider captures its own File, so every part reads the path from
                        // its own loop step.
                        re.add { FileDataPart(file, filename = "image.jpg", contentType = "image/jpeg") }
                    }
                }.requestProgress { readBytes, totalBytes ->
                    val progress = (readBytes.toFloat() / totalBytes * 100).toInt()
                    activity.runOnUiThread {
                        val progressBar = activity.findViewById(R.id.progressBar) as ProgressBar
                        progressBar.progress = progress
                    }


                }

                .responseObject(upload_thumb.Deserializer()) { request, response, result ->
                    val (r, e) = result
                    var msg = Message.obtain()
                    // Only success notifies describePicHandle; on failure the pictures of this
                    // batch are taken off the picture list again, so it stays as long as the
                    // upload list, and the user is told.
                    if (e == null && r != null) {
                        println("SUCCEED ->")
                        // The server's data list is handed on whole as the message object.
                        val uploadDescribeDataList = r.data
                        msg.obj = uploadDescribeDataList //图片的service's ID
                        activity.describePicHandle.sendMessage(msg)
                    }
                    else{
                        println("ERROR ->")
                        activity.runOnUiThread {
                            // lastIndexOf takes the newest entry for each path, so an earlier copy
                            // of the same picture already in the list stays.
                            paths.forEach { activity.describePicturePaths.removeAt(activity.describePicturePaths.lastIndexOf(it)) }
                            // The adapter is looked up from the view, because this runnable holds
                            // no reference to it.
                            activity.findViewById<RecyclerView>(R.id.describe_pic_recycle_view).adapter?.notifyDataSetChanged()
                            Toast.makeText(activity, "图片上传失败，请重新选择", Toast.LENGTH_LONG).show()
                        }
                    }

                }
    }
}
