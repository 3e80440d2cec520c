/*
 * Wraps a response in a status code, a message and a nullable data payload, which Gson parses
 * through a Fuel deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class DecorationProject(
        val code: Int,
        val msg: String,
        var data: DecorationProjectData?) {

    class Deserializer: ResponseDeserializable<DecorationProject> {
        override fun deserialize(content: String) = Gson().fromJson(content, DecorationProject::class.java)
    }
}
