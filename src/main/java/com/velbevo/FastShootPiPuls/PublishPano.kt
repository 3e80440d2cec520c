/*
 * Wraps a publish response as a code, message and nested data object, all nullable, parsed from
 * response text with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class PublishPano(var code: Int?, var msg: String?,var data: PublishPanoData?) {
    class Deserializer : ResponseDeserializable<PublishPano> {
        override fun deserialize(content: String): PublishPano? =
                Gson().fromJson(content, PublishPano::class.java)
    }
}
