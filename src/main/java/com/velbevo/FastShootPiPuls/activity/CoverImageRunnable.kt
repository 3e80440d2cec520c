/*
 * Sets the activity's cover image view to the bitmap in the shared ref, reading thumb.element only
 * when run, not when built.
 */
package com.velbevo.FastShootPiPuls.activity

import android.graphics.Bitmap
import android.widget.ImageView
import com.velbevo.FastShootPiPuls.R
import kotlin.jvm.internal.Ref

/**载入图片**/
class CoverImageRunnable(val activity: CreatNewProjectActivity, val thumb: Ref.ObjectRef<Bitmap?>) :Runnable {
    open override fun run() {
        activity.findViewById<ImageView>(R.id.cover_imgv).setImageBitmap(thumb.element)
    }
}
