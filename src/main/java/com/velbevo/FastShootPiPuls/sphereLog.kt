/*
 * Holds a panorama record that Deserializer builds with Gson from the response body text Fuel
 * passes in.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class sphereLog(
        var pano_id: Long?,
        var cover_image_url: String?,
        var iscreated: Boolean = false,
        var preview_url:String?,
        var edit_url:String?) {

    class Deserializer : ResponseDeserializable<sphereLog> {
        override fun deserialize(content: String): sphereLog? {
            // JSON keys must match these property names exactly, and empty content yields null.
            return Gson().fromJson(content, sphereLog::class.java)
        }
    }





}
