/*
 * Wraps a response code, message and list of industry_item entries, decoded from JSON by the
 * nested deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class industry (
        val code :Int,
        val msg:String,
        var data: ArrayList<industry_item>?


 ){
    class Deserializer : ResponseDeserializable<industry> {
        override fun deserialize(content: String): industry? {
            // Gson decodes each data element into an industry_item.
            return Gson().fromJson(content, industry::class.java)
        }
    }
}
