/*
 * Maps a JSON body with keys id, task_id and name into a record that Fuel requests can return.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ScenemMterialsItem(var id: Long?, var task_id: Long?, var name: String = "") {
    class Deserializer : ResponseDeserializable<ScenemMterialsItem> {
        override fun deserialize(content: String): ScenemMterialsItem? = Gson().fromJson(content, ScenemMterialsItem::class.java)
    }
}
