/*
 * Holds one decoration project's detail record and builds it from a JSON response body. Fuel hands
 * the body text to the nested Deserializer, which has Gson fill the data class properties by
 * matching JSON keys.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

import java.util.ArrayList

/**
 * Gson matches JSON keys to these property names exactly, so renaming a snake_case property
 * changes which key it reads.
 */
data class DecorationProjectDetailData(
        var id: Long?,
        var company_id: Long?,
        var company_appuser_id: Long?,
        var name: String = "",
        var cover_image_id: String?,
        var cover_image_url: String?,
        var cate_id: Int,
        var cate_text: String?,
        var is_public: Boolean = false,
        var floor_area: Float,
        var total_room: Int?,
        var total_hall: Int?,
        var total_bathroom: Int,
        var total_kitchen: Int?,
        var total_balcony: Int?,
        var leader: String?,
        var leader_phone: String?,
        var province_id: Int?,
        var province_text: String?,
        var city_id: Int,
        var city_text: String,
        var area_id: Int,
        var area_text: String?,
        var address: String?,
        var isfeatured: Boolean?,
        var status_text: String?,
        var status: Int?,
        var is_finish: Boolean?,
        var preview_url: String?,
        var rich_remark: rich_remark?,
        var created: String?,
        var progress_logs: ArrayList<progress_log> = arrayListOf<progress_log>()

        ) {
    class Deserializer : ResponseDeserializable<DecorationProjectDetailData> {
        /**
         * Builds a fresh Gson on each call, and malformed JSON makes fromJson throw rather than
         * return a partial object.
         */
        override fun deserialize(content: String) = Gson().fromJson(content, DecorationProjectDetailData::class.java)
    }
}
