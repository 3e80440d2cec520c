/*
 * Models a province with its list of cities, which Gson fills from the JSON children array when
 * Fuel hands it response text.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.util.ArrayList

data class Province(val id:Int, var name: String?, var ext_name: String?, var children:ArrayList<City> = arrayListOf()) {
    class Deserializer : ResponseDeserializable<Province> {
        override fun deserialize(content: String): Province? =
                Gson().fromJson(content, Province::class.java)
    }
}
