/*
 * Parses a JSON body into a code, a message and a list of SubAccountData items, with Gson as
 * Fuel's response deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Gson uses the declared ArrayList type to build each list element as SubAccountData.
 */
data class SubAccount(var code: Int?, var msg: String?, var data:ArrayList<SubAccountData> = arrayListOf()) {
    class Deserializer : ResponseDeserializable<SubAccount> {
        override fun deserialize(content: String): SubAccount?
                = Gson().fromJson(content, SubAccount::class.java)
    }
}
