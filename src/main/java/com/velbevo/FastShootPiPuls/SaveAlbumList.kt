/*
 * Pairs a name with a list of Album entries, parsed from JSON by Gson; keys absent from the JSON
 * keep the empty defaults.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class SaveAlbumList(var name: String = "", var data: ArrayList<Album> = ArrayList())
{
    //反序列化类
    class Deserializer : ResponseDeserializable<SaveAlbumList> {
        override fun deserialize(content: String): SaveAlbumList? =
        Gson().fromJson(content, SaveAlbumList::class.java)
    }
}
