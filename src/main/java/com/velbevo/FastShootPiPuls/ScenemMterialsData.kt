/*
 * Holds a list of ScenemMterialsItem with a count, parsed by Gson; keys missing from the JSON keep
 * the empty list and zero.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

// 场景素材数据表
data class ScenemMterialsData(var list: ArrayList<ScenemMterialsItem> = ArrayList(), var count: Int = 0)
{
    //反序列化类
    class Deserializer : ResponseDeserializable<ScenemMterialsData> {
        override fun deserialize(content:String)= Gson().fromJson(content, ScenemMterialsData::class.java)
    }
}
