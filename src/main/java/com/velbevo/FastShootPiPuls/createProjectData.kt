/*
 * Holds a nullable numeric id read by Gson, either nested as the date field of createProject or
 * from a response body on its own.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class createProjectData(
    val id :Long?
){
    class Deserializer:ResponseDeserializable<createProjectData>{
        override fun deserialize(content: String): createProjectData? {
            return Gson().fromJson(content,createProjectData::class.java)
        }
    }
}
