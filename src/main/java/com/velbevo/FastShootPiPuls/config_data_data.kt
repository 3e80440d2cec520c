/*
 * Maps a configuration reply of seven nullable string settings from JSON, for Fuel calls that take
 * a deserializer.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class config_data_data(
    var VERSION: String?,
    var COPYRIGHT: String?,
    var COOKIE_DOMAIN: String?,
    var CLOUD_API: String?,
    var CLOUD_FILE_API: String?,
    var CLOUD_APP_API: String?,
    var COMPANY_COOKIE_NAME: String?
){
    class Deserializer : ResponseDeserializable<config_data_data> {
        /**
         * Gson matches keys to these property names exactly, so any key absent from the body
         * leaves its property null.
         */
        override fun deserialize(content:String) = Gson().fromJson(content,config_data_data::class.java)
    }
}
