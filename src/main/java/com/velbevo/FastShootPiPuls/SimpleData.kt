/*
 * Parses a Fuel response body carrying an integer code and a message into a record whose fields
 * may both be null.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SimpleData(var code: Int?, var msg: String?) {
    class Deserializer : ResponseDeserializable<SimpleData> {
        override fun deserialize(content: String): SimpleData? = Gson().fromJson(content, SimpleData::class.java)
    }
}
