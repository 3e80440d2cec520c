package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * The list type is shared with SimplePannoData, so items parse the same way.
 */
data class SimplePannoData2(val code: String = "", val msg: String = "", var data: ArrayList<SimplePannoDataDataItem>) {
    class Deserializer : ResponseDeserializable<SimplePannoData> {
    }
}
