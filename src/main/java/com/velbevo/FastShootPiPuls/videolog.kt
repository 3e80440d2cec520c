/*
 * Holds a video id and URL that Deserializer parses with Gson from the response text Fuel
 * provides; malformed JSON makes fromJson throw.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class videolog(
        var video_id: String?,
        var video_url: String?
) {
    class Deserializer : ResponseDeserializable<videolog> {
        override fun deserialize(content: String): videolog? {
            return Gson().fromJson(content, videolog::class.java)
        }
    }
}
