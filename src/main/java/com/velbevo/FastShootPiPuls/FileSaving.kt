/*
 * Pairs a fingerprint string with an optional raw JSON state object, and Fuel uses the nested
 * deserializer to parse response text into it with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject

data class FileSaving(val fingerprint: String = "", val state: JsonObject? = null) {
    class Deserializer : ResponseDeserializable<FileSaving> {
        override fun deserialize(content: String): FileSaving? =
                Gson().fromJson(content, FileSaving::class.java)
    }
}
