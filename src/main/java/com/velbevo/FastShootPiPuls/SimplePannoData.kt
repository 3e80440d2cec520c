/*
 * Parses a Fuel response holding a string code, a message and a list of SimplePannoDataDataItem
 * entries; a second class repeats the same shape.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Gson reads the declared generic type of data, so each JSON array element becomes a
 * SimplePannoDataDataItem.
 */
data class SimplePannoData(val code: String = "", val msg: String = "", var data: ArrayList<SimplePannoDataDataItem>) {
    class Deserializer : ResponseDeserializable<SimplePannoData> {
        override fun deserialize(content: String): SimplePannoData? = Gson().fromJson(content, SimplePannoData::class.java)
    }
}

data class SimplePannoData2(val code: String = "", val msg: String = "", var data: ArrayList<SimplePannoDataDataItem>) {
    class Deserializer : ResponseDeserializable<SimplePannoData> {
    }
}
