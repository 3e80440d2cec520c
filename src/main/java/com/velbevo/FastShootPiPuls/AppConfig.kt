/*
 * Prints a Fuel request and its response for debugging, with the response body bytes turned into
 * text.
 */
package com.velbevo.FastShootPiPuls

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response

object AppConfig {
    var isDebug  = true

    fun FuelDebugPrint(req : Request, res : Response) {
        println(req)
        println(res)
        println("[response bytes] ${String(res.data)}")
    }
}
