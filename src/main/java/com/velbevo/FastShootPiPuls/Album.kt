/*
 * Holds one album with its list of photos, parsed by Gson from a JSON response body that Fuel
 * passes in.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Album (
    var id: Int, var name: String = "", var date: String = "",
    var datas: ArrayList<Photo> = arrayListOf(), var created: String = ""){

    class Deserializer : ResponseDeserializable<Album> {
        override fun deserialize(content:String) : Album? {
            // JSON keys must match the property names exactly, so the photo list must arrive under
            // datas.
            return Gson().fromJson(content, Album::class.java)
        }
    }
}
