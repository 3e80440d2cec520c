/*
 * Parses a JSON response body into a nullable Long id; Fuel calls the nested Deserializer, which
 * delegates to Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class PublishPanoData (var id: Long?)
{
    class Deserializer : ResponseDeserializable<PublishPanoData> {
        override fun deserialize(content: String): PublishPanoData? =
        Gson().fromJson(content, PublishPanoData::class.java)
    }
}
