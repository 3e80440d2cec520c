/*
 * Holds one decoration project record and, through its nested deserializer, builds it from a JSON
 * response body with Gson for Fuel requests.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Gson fills these properties by matching JSON keys to the property names exactly as written, so
 * the snake_case names line up with the payload.
 */
data class DecorationProjectItem(
        var id: Long?,
        var company_id: Long?,
        var company_appuser_id: Long?,
        var name: String?,
        var cover_image_id: String?,
        var cover_image_url: String?,
        var cate_id: Int?,
        var is_public: Boolean = false,
        var province_id: Int = 0,
        var province_text: String = "",
        var city_id: Int = 0,
        var city_text: String = "",
        var area_id: Int = 0,
        var area_text: String = "",
        var address: String = "",
        var floor_area: Float?,
        var total_room: Int,
        var total_hall: Int?,
        var total_bathroom: Int,
        var isfeatured: Boolean?,
        var status: Int?,
        var status_text: String?,
        var is_finish: Boolean?,
        var isrecyled: Boolean,
        var preview_url: String,
        var created: String = ""
) {
    /**
     * Fuel passes the response body as a string to deserialize.
     */
    class Deserializer : ResponseDeserializable<DecorationProjectItem> {
        /**
         * A new Gson instance is created on every call.
         */
        override fun deserialize(content: String) = Gson().fromJson(content, DecorationProjectItem::class.java)
    }
}
