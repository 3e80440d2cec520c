/*
 * Polls the panorama task list on each timer tick and, once the reply lists no pending task,
 * stops polling and schedules the scene-material step. It shares checkPanoTaskTimer and
 * checkPanoTaskRequest with LocalLogActivity, and each tick cancels any request that is still
 * running before it sends a new one.
 */
package com.velbevo.FastShootPiPuls.activity

import com.github.kittinunf.fuel.Fuel
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

internal class CheckPanoTask(val activity: LocalLogActivity): TimerTask() {

    override fun run() {
        val req = activity.checkPanoTaskRequest
        if (req != null) {
            req.cancel()

        }
        // check whether task end.
        activity.checkPanoTaskRequest = null
        activity.checkPanoTaskRequest = Fuel.get(activity.CLOUD_APP_API + "api/panorama/company/panotasks?token=" + activity.TOKEN)
            .response { request, response, result ->
                val (bytes, error) = result
                // A reply whose data list is empty counts as no pending tasks. getSceneMaterials
                // then runs 2000 ms later on a new timer thread, which ends after that one run.
                if (bytes != null && runCatching { JSONObject(String(bytes)).getJSONArray("data").length() == 0 }.getOrDefault(false)) {
                    activity.checkPanoTaskTimer.cancel()
                    val req = activity.checkPanoTaskRequest
                    if (req != null) {
                        req.cancel(true)
                    }
                    val materialsTimer = Timer("GET_MATERIALS", false)
                    materialsTimer.schedule(object : TimerTask() {
                        override fun run() {
                            println("-->GET_MATERIALS")
                            activity.getSceneMaterials()
                            materialsTimer.cancel()
                        }
                    }, 2000)
                }
            }
    }

}
