/*
 * Deletes one decoration project with a DELETE request built from the activity's API base, the
 * project id and the token, and reports the result in a toast. A body containing 200 counts as
 * success and closes the detail activity. Any other body is treated as a server error, and a
 * missing body or Fuel error is treated as a network error.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.DialogInterface
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel

class DeleteProjectListener (private val activity: ProjectDetilActivty, private val id: Long): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Fuel
                .delete("${activity.CLOUD_APP_API}api/decoration/company/decorations/${id}?token=${activity.TOKEN}")
                .response { request, response, result ->
                    val (bytes, error) = result
                    if (bytes != null && error == null) {
                        if (String(bytes).contains("200")) {
                            Toast.makeText(activity,"删除成功。", Toast.LENGTH_LONG).show()
                            activity.finish()
                        } else {
                            Toast.makeText(activity,"删除失败，服务器错误。", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(activity,"删除失败，网络错误。", Toast.LENGTH_LONG).show()
                    }
                }
    }
}
