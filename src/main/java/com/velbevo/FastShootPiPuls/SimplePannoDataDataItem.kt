/*
 * Holds one panorama entry's name, tag id, icon source and view URL, which Fuel parses from a JSON
 * response body through Gson.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SimplePannoDataDataItem(
    var pano_name: String = "",
    var tag_id: String = "",
    var icon_src: String = "",
    var panoview_url: String = "")
{
    /**
     * Gson matches JSON keys to these snake_case property names, and a new Gson is built for each
     * body.
     */
    class Deserializer : ResponseDeserializable<SimplePannoDataDataItem> {
        override fun deserialize(content: String): SimplePannoDataDataItem?
                = Gson().fromJson(content, SimplePannoDataDataItem::class.java)
    }
}
