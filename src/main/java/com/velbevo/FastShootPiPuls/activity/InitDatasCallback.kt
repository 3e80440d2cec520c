/*
 * Handles the Fuel response for a project-detail request and applies it to ProjectDetilActivty. It
 * first stops and hides the LVBlock loading animation on the UI thread, whatever the outcome. It
 * then branches on the deserialized result: an error whose body holds a specific message sends the
 * user to ChooseCompanyActivity. A successful result is stored in decorationProjectDetail and
 * detail and rendered through loadView.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.Intent
import android.view.View
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.velbevo.FastShootPiPuls.DecorationProjectDetail
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.ui.java.LVBlock

class InitDatasCallback(private val activity: ProjectDetilActivty) : Function3<Request, Response, Result<DecorationProjectDetail, FuelError>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<DecorationProjectDetail, FuelError>) {
        // The raw body is decoded even on failure, so the error text can be matched below.
        val responseString = String(response.data)
        println(responseString)
        activity.runOnUiThread {
            activity.findViewById<LVBlock>(R.id.lv_block).stopAnim()
            activity.findViewById<LVBlock>(R.id.lv_block).visibility = View.INVISIBLE
        }

        val (listClientBeans, err) = result
        // If the error body says the decoration company no longer exists, ChooseCompanyActivity
        // starts in a new task with the old task cleared, so choosing a company becomes the only
        // screen.
        if (err != null && responseString.contains("该装修公司不存在")) {
            activity.startActivity(Intent(activity, ChooseCompanyActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
        if (err == null && listClientBeans != null) {
            println("???")
            println(listClientBeans)
            activity.decorationProjectDetail = listClientBeans
            activity.runOnUiThread {
                activity.loadView(listClientBeans)
            }
            // loadView is only posted to the UI thread, so it may run before or after detail is
            // assigned here.
            activity.detail = listClientBeans.data
            println(response)
        }
    }
}
