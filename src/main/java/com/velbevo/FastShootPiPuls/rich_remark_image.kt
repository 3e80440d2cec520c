/*
 * Pairs an image id with its URL, parsed from JSON; rich_remark and pictureLog hold lists of
 * these.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
* 说明图片
*/
data class rich_remark_image(var image_id: String?, var image_url: String) {
    class Deserializer : ResponseDeserializable<rich_remark_image> {
        /**
         * Gson does not check Kotlin nullability, so image_url can hold null if the key is
         * missing.
         */
        override fun deserialize(content: String) =
            Gson().fromJson(content, rich_remark_image::class.java)
    }
}
