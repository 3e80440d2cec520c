/*
 * Describes a log made of a titled list of photos with progress and creation text, parsed from
 * response text by Gson through Fuel's deserializer hook.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.util.ArrayList

data class NeedUploadSphereLog(var id: Long?, var title: String = "新日志", var progress: Int?, var datas: ArrayList<Photo> = arrayListOf(), var created: String?) {
    class Deserializer : ResponseDeserializable<NeedUploadSphereLog> {
        override fun deserialize(content: String): NeedUploadSphereLog? =
                Gson().fromJson(content, NeedUploadSphereLog::class.java)
    }
}
