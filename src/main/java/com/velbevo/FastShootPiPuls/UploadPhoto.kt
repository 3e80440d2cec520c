/*
 * Wraps an upload response: a status code, a message and the parsed UploadPhoto_item entries,
 * decoded from JSON by Gson via Fuel.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class UploadPhoto  (
        var code: Int,
        var msg: String?,
        var data : ArrayList<UploadPhoto_item> = arrayListOf()) {
    class Deserializer : ResponseDeserializable<UploadPhoto> {
        override fun deserialize(content: String): UploadPhoto? = Gson().fromJson(content, UploadPhoto::class.java)
    }
}
