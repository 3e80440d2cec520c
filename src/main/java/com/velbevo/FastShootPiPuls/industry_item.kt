/*
 * Holds one entry of the list in industry, with nullable id, name and sort, plus a Gson
 * deserializer for a lone object.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class industry_item (
        var id :Int?,
        var name:String?,
        var sort:Int?

    ){
    class Deserializer : ResponseDeserializable<industry_item> {
        override fun deserialize(content: String): industry_item? {
            return Gson().fromJson(content, industry_item::class.java)
        }
    }
}
