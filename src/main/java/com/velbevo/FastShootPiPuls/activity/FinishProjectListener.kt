/*
 * Marks a decoration project as finished by POSTing to its finish endpoint when the dialog button
 * is clicked. On a body containing 200, it shows a toast, writes the completed-state text into
 * statue_tv, reloads the project through initDatas and hides button2. A body without 200 gets a
 * server-error toast, while a missing body or Fuel error gets a network-error toast.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.github.kittinunf.fuel.Fuel
import com.velbevo.FastShootPiPuls.R

class FinishProjectListener (private val activity: ProjectDetilActivty, private val id: Long): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Fuel
                .post("${activity.CLOUD_APP_API}api/decoration/company/decorations/${id}/finish?token=${activity.TOKEN}")
                .response { request, response, result ->
                    val (bytes, error) = result
                    if (bytes != null && error == null) {
                        if (String(bytes).contains("200")) {
                            Toast.makeText(activity,"已经设为完工。", Toast.LENGTH_LONG).show()
                            val tstate = activity.findViewById<TextView>(R.id.statue_tv)
                            tstate.text="已完工"
                            activity.initDatas(activity.projectId)
                            // Only the button change is wrapped in runOnUiThread; the toast and
                            // the label update above run directly on whatever thread delivers the
                            // callback.
                            activity.runOnUiThread {
                                val btn = activity.findViewById<Button>(R.id.button2)
                                btn.visibility= View.GONE
                            }
                        } else {
                            Toast.makeText(activity,"完工失败，服务器错误。", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(activity,"网络错误", Toast.LENGTH_LONG).show()
                    }
                }
    }
}
