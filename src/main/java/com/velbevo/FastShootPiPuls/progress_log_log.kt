/*
 * Holds one log entry of a progress: id, name, a numeric type with its text, raw json_data and a
 * creation string, read from JSON.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
* 项目日志中的对象
*/
data class progress_log_log(
    var id: Long?,
    var name: String?,
    var progress_id: Long?,
    var progress_text: String?,
    var type: Int,
    var type_text: String?,
    var json_data: String?,
    var created: String?) {
    class Deserializer : ResponseDeserializable<progress_log_log> {
        /**
         * A missing or null type key leaves type at 0, because Gson sets the primitive field
         * directly.
         */
        override fun deserialize(content: String) =
            Gson().fromJson(content, progress_log_log::class.java)
    }
}
