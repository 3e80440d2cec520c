/*
 * Handles add and delete clicks from the description-picture list, and does all of its work on the
 * UI thread. A delete drops the picture path and its uploaded data at the same index. An add opens
 * a picker for up to 20 photos in three columns. Commands other than these two are ignored.
 */
package com.velbevo.FastShootPiPuls.activity

import com.werb.pickphotoview.PickPhotoView

/*圈文混排页面的添加或移除说明描述图片事件处理过程*/
class DescribePicClickHandler(val activity: CreatNewProjectActivity, val viewAdapter: CreatNewProjectActivity.MyAdapter) : (String, Int) -> Unit {
    override fun invoke(c: String, i: Int) {
        activity.runOnUiThread {
            when (c) {
                "del" -> {
                    if (activity.describePicturePaths.size != activity.uploadDescribeDataList.size) return@runOnUiThread   //如果没有上传完成 动作就失败
                    // Removing the same index from both lists keeps each path paired with its
                    // uploaded data entry.
                    activity.describePicturePaths.removeAt(i)
                    activity.uploadDescribeDataList.removeAt(i)
                    viewAdapter.notifyDataSetChanged()
                }
                "add" -> {
                    PickPhotoView.Builder(activity)
                            .setPickPhotoSize(20)
                            .setSpanCount(3)
                            .setLightStatusBar(true)
                            .start()
                    activity.currentSelectPhotoCmd = 1
                }

            }
        }
    }
}
