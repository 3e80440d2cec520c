/*
 * Holds one sub-account record that Fuel parses from a JSON response body with Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SubAccountData (
    var id: Long?,
    var username: String?,
    var nickname: String?,
    var isenabled: Boolean = false,
    var created: String?) {
    class Deserializer : ResponseDeserializable<SubAccountData> {
        /**
         * JSON keys must match the property names exactly, such as isenabled.
         */
        override fun deserialize(content: String): SubAccountData? = Gson().fromJson(content, SubAccountData::class.java)
    }
}
