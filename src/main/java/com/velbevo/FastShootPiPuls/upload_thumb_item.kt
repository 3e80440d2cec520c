/*
 * Describes one uploaded file's id, URLs and pixel size, built by Gson from Fuel's response text.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class upload_thumb_item(
        var file_id: String?,
        var file_url: String?,
        var height: Int?,
        var width: Int?,
        var thumb_url: String?) {

    class Deserializer : ResponseDeserializable<upload_thumb_item> {
        override fun deserialize(content: String): upload_thumb_item? {
            return Gson().fromJson(content, upload_thumb_item::class.java)
        }
    }




}
