/*
 * Holds the user fields nested under login_data, including the access token, decoded by Gson like
 * its wrapper.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class login_data_data (
    var id :Long?,
    var avatar:String?,
    var phone:String?,
    var nickname:String?,
    var access_token:String?,
    var max_appuser_count :Int = 0


        ){
    class Deserializer : ResponseDeserializable<login_data_data> {
        override fun deserialize(content: String): login_data_data? {
            return Gson().fromJson(content, login_data_data::class.java)
        }
    }
}
