/*
 * Picks one image and has it cropped. It opens the photo picker for a single photo, passes the
 * chosen path with the resize and clip extras it was started with to PhotoClipActivity, and hands
 * that screen's CLIPED result with its "path" back to its own caller. Cancelling either step just
 * closes this screen.
 */
package com.velbevo.FastShootPiPuls.activity.photoselecter

import android.content.Intent
import android.os.Bundle
import com.velbevo.FastShootPiPuls.activity.NavigationActivity
import com.velbevo.FastShootPiPuls.tools.Tools
import com.werb.pickphotoview.PickPhotoView

class XXSelectPhotoActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on the first start; a recreated screen is already waiting for a result.
        if (savedInstanceState == null) {
            PickPhotoView.Builder(this)
                .setPickPhotoSize(1)
                .setSpanCount(3)
                .setLightStatusBar(true)
                .start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
            val selected = data?.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT) as ArrayList<String>?
            if (selected.isNullOrEmpty()) {
                finish()
                return
            }

            val intent = Intent(this, PhotoClipActivity::class.java)
            intent.putExtra("path", selected.first())
            intent.putExtra("resizeWidth", this.intent.getIntExtra("resizeWidth", -1))
            intent.putExtra("resizeHeight", this.intent.getIntExtra("resizeHeight", -1))
            intent.putExtra("clipWidth", this.intent.getFloatExtra("clipWidth", 1f))
            intent.putExtra("clipHeight", this.intent.getFloatExtra("clipHeight", 1f))
            Tools.startActivityForResult(false, this, intent, 1)
            return
        }

        if (resultCode == PhotoClipActivity.RESULT.CLIPED && data != null) {
            setResult(PhotoClipActivity.RESULT.CLIPED, Intent().putExtra("path", data.getStringExtra("path")))
        }
        finish()
    }
}
