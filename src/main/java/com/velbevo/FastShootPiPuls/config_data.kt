/*
 * Wraps a config response of code and msg, plus an optional config_data_data payload that is null
 * when the key is absent.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class config_data     //接口数据信息
(
        val code: Int,
        val msg:  String,var data: config_data_data? = null

) {
    //内部类
    class Deserializer : ResponseDeserializable<config_data> {
        override fun deserialize(content: String): config_data? = Gson().fromJson(content,config_data::class.java)

    }

}
