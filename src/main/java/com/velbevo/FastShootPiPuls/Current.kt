/*
 * Wraps a server reply of a status code, an optional message and its payload, parsed by Gson from
 * a Fuel response body.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Current(var code: Int, var msg: String?, var data: CurrentData) {

    class Deserializer : ResponseDeserializable<Current> {
        override fun deserialize(content:String) = Gson().fromJson(content, Current::class.java)
    }
}
