/*
 * Describes one area by id, name and extra name, and lets Fuel turn a JSON response body into it
 * with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Area(
    val id: Int,
    var name: String?,
    var ext_name: String?){

    class Deserializer : ResponseDeserializable<Area> {
        override fun deserialize(content:String) : Area? {
            return Gson().fromJson(content, Area::class.java)
        }
    }
}
