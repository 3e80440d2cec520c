/*
 * Holds a photo note's text and its list of rich_remark_image entries, read from JSON.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
* 图片拍照说明
*/
data class pictureLog(
    var content: String?,
    var image_list: ArrayList<rich_remark_image>?
) {
    /**
     * Fuel hands the response body to deserialize as a string, and Gson maps its keys to fields by
     * name.
     */
    class Deserializer : ResponseDeserializable<pictureLog> {
        override fun deserialize(content: String) =
            Gson().fromJson(content, pictureLog::class.java)
    }
}
