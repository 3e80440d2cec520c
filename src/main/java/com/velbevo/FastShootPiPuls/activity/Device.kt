package com.velbevo.FastShootPiPuls.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.velbevo.FastShootPiPuls.tools.Tools
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Image helpers for the project screens. getFile writes its scaled copies into cachePath, which
 * the screen sets to its cache_path before use.
 */
object Device {

    lateinit var cachePath: String

    /**
     * Scales the image at relPath to fit inside newWidth x newHeight pixels, keeping its aspect
     * ratio and never enlarging it, saves it as "<name without .jpg>.thumb.jpg" in cachePath and
     * hands that path and the bitmap to cb on the calling thread. An unreadable image gives a
     * null bitmap and no file. isCleanCache removes an older copy first.
     */
    fun getFile(relPath: String, newWidth: Int, newHeight: Int, isCleanCache: Boolean, cb: (String, Bitmap?) -> Unit) {
        val thumbPath = "$cachePath/${File(relPath).name.replace(".jpg", "")}.thumb.jpg"
        if (isCleanCache) {
            File(thumbPath).delete()
        }

        val src = BitmapFactory.decodeFile(relPath)
        if (src == null) {
            cb(thumbPath, null)
            return
        }

        val scale = minOf(1f, newWidth.toFloat() / src.width, newHeight.toFloat() / src.height)
        val bitmap = Bitmap.createScaledBitmap(src, maxOf(1, (src.width * scale).toInt()), maxOf(1, (src.height * scale).toInt()), true)
        Tools.saveAsJpg(bitmap, thumbPath)
        cb(thumbPath, bitmap)
    }

    /**
     * Writes the image at src to dst as a JPEG of quality 80. False when src cannot be read or
     * dst cannot be written.
     */
    fun compressBmpToFile(src: String, dst: String): Boolean {
        val bitmap = BitmapFactory.decodeFile(src) ?: return false
        return try {
            FileOutputStream(dst).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
