/*
 * Parses an upload reply with a status code, a message and an item list from Fuel's response text.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class upload_thumb(
        var code: Int?,
        var msg:String?,
        var data: ArrayList<upload_thumb_item> = ArrayList()) {
    class Deserializer : ResponseDeserializable<upload_thumb> {
        override fun deserialize(content: String): upload_thumb? {
            return Gson().fromJson(content, upload_thumb::class.java)
        }
    }
}
