/*
 * Parses a JSON body with a nullable numeric code and message into SimpleResponse, using Gson as
 * Fuel's response deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SimpleResponse(var code: Int?, var msg: String?) {
    class Deserializer : ResponseDeserializable<SimpleResponse> {
        override fun deserialize(content: String): SimpleResponse?
                = Gson().fromJson(content, SimpleResponse::class.java)
    }
}
