/*
 * Shows the blocking mask and a status text saying the panorama is being generated. It touches
 * views directly, so it must run on the UI thread.
 */
package com.velbevo.FastShootPiPuls.activity

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velbevo.FastShootPiPuls.R

internal class AddPhotoToPanoRunnable(private val activity: LocalLogActivity): Runnable {
    override fun run() {
        val mask_view = activity.findViewById<ConstraintLayout>(R.id.mask_view)
        mask_view.visibility = View.VISIBLE
        val upload_state_tv = activity.findViewById<TextView>(R.id.upload_state_tv)
        upload_state_tv.text = "生成全景中...时长根据上传图片数量而定。"
    }

}
