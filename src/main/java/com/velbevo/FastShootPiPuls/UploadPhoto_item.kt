/*
 * Describes one uploaded file entry, which is parsed on its own or as an element of UploadPhoto's
 * data list.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class UploadPhoto_item  (
    var id: Long?,
    var name: String?,
    var filename: String?) {

    class Deserializer : ResponseDeserializable<UploadPhoto_item> {
        override fun deserialize(content: String): UploadPhoto_item? = Gson().fromJson(content, UploadPhoto_item::class.java)
    }

}
