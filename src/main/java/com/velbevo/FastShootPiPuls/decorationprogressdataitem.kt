/*
 * Holds one record with id, company_id, name, sort and created, decoded from a JSON response body
 * by the nested Gson deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class decorationprogressdataitem  (
    var id :Int?,
    var company_id:Long?,
    var name:String?,
    var sort:Int?,
    var created:String
       ){
    class Deserializer : ResponseDeserializable<decorationprogressdataitem> {
        override fun deserialize(content: String): decorationprogressdataitem? {
            // Gson sets fields reflectively, so a missing created key leaves it null.
            return Gson().fromJson(content, decorationprogressdataitem::class.java)
        }
    }
}
