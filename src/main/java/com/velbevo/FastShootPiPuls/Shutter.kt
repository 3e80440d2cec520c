/*
 * Parses a Fuel response body into a name, state, id and a progress value kept as a raw Gson JSON
 * object.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor and Gson keeps these
 * defaults for keys absent from the JSON.
 */
data class Shutter(val name: String = "", val state: String = "", val id: String = "", val progress: JsonObject? = null) {
    class Deserializer : ResponseDeserializable<Shutter> {
        override fun deserialize(content: String): Shutter? = Gson().fromJson(content, Shutter::class.java)
    }
}
