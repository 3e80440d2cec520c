/*
 * Holds a progress id, its text and its progress_log_log entries, parsed from JSON.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
* 项目日志
*/
data class progress_log(
    var progress_id: Long?,
    var progress_text: String?,
    var logs: ArrayList<progress_log_log> = arrayListOf()
) {
    class Deserializer : ResponseDeserializable<progress_log> {
        /**
         * Gson builds the object by reflection and skips Kotlin defaults, so logs is null when the
         * key is absent.
         */
        override fun deserialize(content: String) =
            Gson().fromJson(content, progress_log::class.java)
    }
}
