/*
 * Wraps a login response: code, message and an optional login_data_data payload, decoded by Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class login_data(
        val code :Int,
        val msg:String,
        var data:login_data_data? = null
){
    class Deserializer: ResponseDeserializable<login_data> {
        override fun deserialize(content: String): login_data?{
            return Gson().fromJson(content, login_data::class.java)
        }
    }
}
