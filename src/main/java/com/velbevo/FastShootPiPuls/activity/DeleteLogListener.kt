/*
 * Sends a DELETE request for one decoration log when the dialog button is clicked, building the
 * URL from the activity's API base, the log id and the token. It reports the outcome in a toast,
 * and the raw body only has to contain the text 200 somewhere to count as success.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.DialogInterface
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel

class DeleteLogListener (private val activity: ProjectDetilActivty, private val id: Long): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Fuel
                .delete("${activity.CLOUD_APP_API}api/decoration/company/decorationlogs/${id}?token=${activity.TOKEN}")
                .response { request, response, result ->
                    val (bytes, error) = result
                    // A missing body or any Fuel error leads to the network-error toast instead of
                    // the server-error one.
                    if (bytes != null && error == null) {
                        if (String(bytes).contains("200")) {
                            Toast.makeText(activity,"已经删除此日志", Toast.LENGTH_LONG).show()
                            // Reloads the project by projectId so the deleted log drops out of the
                            // list.
                            activity.initDatas(activity.projectId)
                        } else {
                            Toast.makeText(activity,"删除失败，服务器错误。", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(activity,"网络错误", Toast.LENGTH_LONG).show()
                    }
                }
    }
}
