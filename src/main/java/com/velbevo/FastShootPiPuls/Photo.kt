/*
 * Holds a photo's name, path and creation text, each empty by default, and parses one from
 * response text using Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Photo(var name: String = "", var path: String = "", var created:String= "") {
    class Deserializer : ResponseDeserializable<Photo> {
        override fun deserialize(content: String): Photo? =
                Gson().fromJson(content, Photo::class.java)
    }
}
