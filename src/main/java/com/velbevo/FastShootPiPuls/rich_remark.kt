/*
 * Holds a text-and-image remark: its content plus rich_remark_image entries, parsed from JSON by
 * Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
* 图文说明
*/
data class rich_remark(
    var content: String?,
    var image_list: ArrayList<rich_remark_image> = arrayListOf()
) {
    class Deserializer : ResponseDeserializable<rich_remark> {
        /**
         * As in progress_log, a missing image_list key leaves it null despite the default.
         */
        override fun deserialize(content: String) =
            Gson().fromJson(content, rich_remark::class.java)
    }
}
