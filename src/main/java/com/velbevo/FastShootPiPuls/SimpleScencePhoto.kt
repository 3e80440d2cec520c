/*
 * Parses a JSON body into a photo record with a title and a file path, using Gson as Fuel's
 * response deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * All parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class SimpleScencePhoto(var title: String = "全景", val filePath: String = "") {
    class Deserializer : ResponseDeserializable<SimpleScencePhoto> {
        override fun deserialize(content: String): SimpleScencePhoto?
                = Gson().fromJson(content, SimpleScencePhoto::class.java)
    }
}
