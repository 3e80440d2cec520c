/*
 * Models a response envelope of code, msg and a nullable Region_Data payload; its Deserializer
 * parses the whole JSON body with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

//地图数据
data class Region(val code: Int, val msg: String, var data: Region_Data?)
{
    class Deserializer : ResponseDeserializable<Region> {
        override fun deserialize(content: String): Region? =
        Gson().fromJson(content, Region::class.java)
    }
}
