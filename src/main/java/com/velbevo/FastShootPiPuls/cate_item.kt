/*
 * Holds one category record with a sort value, which Gson parses from the JSON response text that
 * Fuel passes to deserialize.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class  cate_item  (
    var id: Int,
    var company_id: String?,
    var name: String="",
    var sort: Int?,
    var created: String?) {

    class Deserializer : ResponseDeserializable<cate_item> {
        override fun deserialize(content: String): cate_item? = Gson().fromJson(content, cate_item::class.java)
    }

}
