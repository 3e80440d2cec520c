/*
 * Wraps a reply that carries a status code, a message and a nested createProjectData record
 * holding an id.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class createProject(
    var code:Int=0,
    var msg:String?,
    var date: createProjectData?=null
){
    class Deserializer: ResponseDeserializable<createProject> {
        override fun deserialize(content: String): createProject? {
            return Gson().fromJson(content,createProject::class.java)
        }
    }
}
