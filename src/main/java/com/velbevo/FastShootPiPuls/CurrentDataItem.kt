/*
 * Holds one item as Gson parses it from JSON, so the property names must match the JSON keys
 * exactly, which is why they are snake_case.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Several parameters have no default, so Gson creates instances without calling this constructor,
 * and the defaults here are not applied when a key is missing from the JSON.
 */
data class CurrentDataItem(
        var id: Long?,
        var name: String?,
        var full_cover_image_url: String?,
        var cate_id: Int?,
        var seecount: Int = 0,
        var praisecount: Int = 0,
        var preview_url: String?,
        var edit_url: String?,
        var created: String = "",
        var project_remark: String = "",
        var project_remark_image_urls: ArrayList<String> = ArrayList(),
        var cate_text: String = "",
        var industry_text: String = "",
        var province_text: String = "",
        var city_text: String = "",
        var area_text: String = ""
)
{
    class Deserializer : ResponseDeserializable<CurrentDataItem> {
        override fun deserialize(content: String): CurrentDataItem = Gson().fromJson(content, CurrentDataItem::class.java)
    }
}
