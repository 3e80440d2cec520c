/*
 * Describes a city whose areas are nested under children, parsed by Gson when Fuel hands over a
 * JSON response body.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class City(
    val id: Int,
    var name: String?,
    var ext_name: String?,
    var children: ArrayList<Area> = arrayListOf()){

    class Deserializer : ResponseDeserializable<City> {
        override fun deserialize(content:String) : City? {
            return Gson().fromJson(content, City::class.java)
        }
    }
}
