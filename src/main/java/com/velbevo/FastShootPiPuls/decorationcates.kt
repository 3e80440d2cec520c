/*
 * Wraps a reply holding a status code, a message and a list of cate_item entries that Gson builds
 * from the data array.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class decorationcates(
    var code :Int?,
    var msg :String?,
    var data :ArrayList<cate_item> = arrayListOf()
){
    class Deserializer: ResponseDeserializable<decorationcates> {
        override fun deserialize(content: String): decorationcates? {
            return Gson().fromJson(content,decorationcates::class.java)
        }
    }

}
