/*
 * Turns a JSON response body into a count and an optional item list, for Fuel requests through the
 * nested Deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

//装修项目列表
data class DecorationProjectData(var count:Int, var list:ArrayList<DecorationProjectItem>? = null) {
    class Deserializer : ResponseDeserializable<DecorationProjectData> {

        override fun deserialize(content: String): DecorationProjectData? {
            // If the JSON has no "list" key, list stays null.
            return Gson().fromJson(content,DecorationProjectData::class.java)
        }
    }
}
