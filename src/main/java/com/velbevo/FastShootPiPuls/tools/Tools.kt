/*
 * Groups stateless helpers for activity navigation, dp-to-pixel conversion, bitmap scaling, JPEG
 * saving, cache-directory lookup and vector rasterizing. The image path runs through
 * batchConvertPhotos. It checks the size of each input file with isPhotoSizeOver. Oversized files
 * are decoded, shrunk by createBitmapThumbnail and written by saveAsJpg under getDiskCachePath,
 * and filename supplies the base name of each written copy. Both navigation helpers start the
 * target first, optionally finish the caller, and then apply the slide animation.
 */
package com.velbevo.FastShootPiPuls.tools

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Environment

import androidx.appcompat.app.AppCompatActivity

import com.velbevo.FastShootPiPuls.dp2px
import com.velbevo.FastShootPiPuls.R

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object Tools{

    /**
     * 跳转到另一个界面... 增加了一些过渡效果 ( isFinishSelf ) 当前界面是否关闭
     */
    fun jumpToOtherAcitvity(isFinishSelf : Boolean, activity: AppCompatActivity, intent: Intent){
        activity?.startActivity(intent)
        if (isFinishSelf) { activity?.finish() }
        // Called after startActivity and the optional finish, so that the right-to-left slide
        // replaces the default transition for this switch.
        activity?.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    /**
     * Follows the same sequence as jumpToOtherAcitvity, but launches for a result under
     * requestCode, which defaults to 0.
     */
    fun startActivityForResult(isFinishSelf : Boolean, activity: AppCompatActivity, intent: Intent,requestCode : Int = 0){
        activity?.startActivityForResult(intent, requestCode)
        if (isFinishSelf) { activity?.finish() }
        activity?.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
    }

    fun dp2px(dpValue: Float): Int {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: at density 1.5, 11dp
        // gives 16.5 + 0.5 = 17 px. The density comes from the system display, not from any
        // Context.
        return (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 缩放图片
     */
    fun createBitmapThumbnail(bitMap: Bitmap, w : Int, h : Int): Bitmap {
        // 获得图片的宽高
        val width = bitMap.width
        val height = bitMap.height
        // 设置想要的大小
        val newWidth = w.dp2px
        val newHeight = h.dp2px
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / width
        // Width and height are scaled independently, so the aspect ratio is not kept: a 600x300
        // bitmap with targets of 300x300 px gives scales 0.5 and 1.0.
        val scaleHeight = newHeight.toFloat() / height
        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        // 得到新的图片
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true)
    }

    /**
     * 返回应用程序的app cache目录
     */
    fun getDiskCachePath(context: Context): String {
        // The external cache is chosen when media is mounted or storage is built in; the !! throws
        // if externalCacheDir is still null.
        val cachePath = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir!!.path
        }
        return cachePath
    }
    /**
     * 检查图片尺寸
     */
    fun String.isPhotoSizeOver(w: Int, h: Int):Boolean{
        // 第一步：读图片的尺寸
        val options = BitmapFactory.Options()
        // Only the dimensions are read and no pixels are allocated; if the file cannot be decoded,
        // both sizes are -1, so the check returns false.
        options.inJustDecodeBounds = true // 读取到options对象
        BitmapFactory.decodeFile(this, options)
        val height = options.outHeight // 图片的高
        val width = options.outWidth // 图片的宽
        // 判断图片尺寸是否超过正常的规格
        if ( width > w || height > h) {
            return true
        }
        return false
    }
    /**
     * 返回指定字符串 -------在安卓中根据 "/" 截取连接符
     */
    var String.filename : String
        get() = split("/").last()
        set(value) {

        }
    /**
     * 保存图片为JPG格式
     */
    fun saveAsJpg(bmp: Bitmap, name :String?){
        var file = File(name)
        try{
            var fos = FileOutputStream(file)
            // Quality 100 is the highest JPEG setting. The stream is flushed only when compress
            // returns true, and closed in any case.
            fos.use {
                if (bmp.compress(Bitmap.CompressFormat.JPEG,100,fos)) {
                    fos.flush()
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * 批量转换图片
     * @return 转换过的图片地址
     */
    fun batchConvertPhotos(context : Context, list : ArrayList<String>) : ArrayList<String>{
        // The output keeps the input order and holds one path per input, either the original or a
        // cached JPEG copy.
        var mPhotos : ArrayList<String> = ArrayList()
        list.forEach {
            //如果尺寸超过了
            if (it.isPhotoSizeOver(300, 300)) {
                val bitmapShow = BitmapFactory.decodeFile(it)
                // The 300x300 target goes through dp2px, so the thumbnail's pixel size depends on
                // screen density.
                val bmp = createBitmapThumbnail(bitmapShow, 300, 300)
                //将压缩后的jpg方法到临时文件夹
                var filePath = "${getDiskCachePath(context)}/${it.filename}.temp.jpg"
                saveAsJpg(bmp, filePath)
                // Both bitmaps are recycled only after saveAsJpg has finished writing from them.
                bmp.recycle()
                bitmapShow.recycle()
                mPhotos.add(filePath)
            } else {
                // The check is a substring match on the name, so ".jpg" anywhere in it, not only
                // at the end, skips re-encoding; other small images are re-saved as JPEG at full
                // size.
                if (it.filename.contains(".jpg") || it.filename.contains(".JPG")) {
                    //不压缩直接加入
                    mPhotos.add(it)
                } else{
                    //后缀名
                    val bitmapShow = BitmapFactory.decodeFile(it)
                    var filePath = "${getDiskCachePath(context)}/${it.filename}.temp.jpg"
                    saveAsJpg(bitmapShow, filePath)
                    mPhotos.add(filePath)
                    bitmapShow.recycle()
                }
            }
        }
        return mPhotos
    }

    /**
     * 获取矢量图的位图
     */
    fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap? {
        // From API 21, which draws vectors itself, the drawable is rasterized at its intrinsic
        // size. Below it the resource is decoded directly, which can return null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The !! throws if the resource resolves to no drawable.
            val vectorDrawable = context.getDrawable(vectorDrawableId)!!
            val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
                    vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A drawable's default bounds are empty, so without this step draw would paint nothing
            // onto the canvas.
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
            bitmap
        } else {
            BitmapFactory.decodeResource(context.resources, vectorDrawableId)
        }
    }


}
