/*
 * Models a response envelope with nullable code, msg and ScenemMterialsData payload; the
 * Deserializer returns Gson's parse of the JSON body.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ScenemMterials(var code: Int?, var msg: String?, var data: ScenemMterialsData?)
{
    //反序列化类
    class Deserializer : ResponseDeserializable<ScenemMterials> {
        override fun deserialize(content:String)= Gson().fromJson(content, ScenemMterials::class.java)
    }
}
