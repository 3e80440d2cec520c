/*
 * Wraps a reply of code, message and an optional list of decorationprogressdataitem records, which
 * Fuel turns from a response body through Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class decorationprogress(
    val code: Int,
    val msg: String,
    var data: ArrayList<decorationprogressdataitem>?
){
    class Deserializer: ResponseDeserializable<decorationprogress>{
        override fun deserialize(content: String):decorationprogress? = Gson().fromJson(content,decorationprogress::class.java)
    }

}
