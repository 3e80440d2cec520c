/*
 * Turns a JSON response body holding a count and an item list into a CurrentData object.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class CurrentData(
        var count: Int = 0,
        var list: ArrayList<CurrentDataItem>)
{
    class Deserializer : ResponseDeserializable<CurrentData> {
        /**
         * Fuel passes the response text here, and Gson fills the fields by name.
         */
        override fun deserialize(content: String): CurrentData = Gson().fromJson(content, CurrentData::class.java)
    }
}
