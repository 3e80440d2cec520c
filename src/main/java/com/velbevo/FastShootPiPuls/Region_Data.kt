/*
 * Holds a version number and a list of Province entries; the Deserializer maps a JSON string onto
 * it with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class Region_Data(val version: Int, var list: ArrayList<Province> = ArrayList())
{
    class Deserializer : ResponseDeserializable<Region_Data> {
        override fun deserialize(content: String): Region_Data? =
        Gson().fromJson(content, Region_Data::class.java)
    }
}
