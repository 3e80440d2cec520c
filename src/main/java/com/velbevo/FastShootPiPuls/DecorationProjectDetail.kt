/*
 * Turns a JSON response body into a code, a message and a nullable detail payload, for Fuel
 * requests through the nested Deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

//装修项目详情
data class DecorationProjectDetail(
    val code: Int,
    val msg: String,
    var data: DecorationProjectDetailData?
) {
    class Deserializer : ResponseDeserializable<DecorationProjectDetail> {

        override fun deserialize(content: String): DecorationProjectDetail? {
            // If the JSON has no "data" key, data is null.
            return Gson().fromJson(content,DecorationProjectDetail::class.java)
        }
    }
}
