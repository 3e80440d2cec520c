/*
 * Serves as a Fuel response callback that only logs: when AppConfig.isDebug is set, it passes the
 * request and response to AppConfig.FuelDebugPrint and ignores the result.
 */
package com.velbevo.FastShootPiPuls.activity

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.velbevo.FastShootPiPuls.AppConfig

object CatesRequestLogger : (Request, Response, Result<ByteArray, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<ByteArray, FuelError>) {
        if (AppConfig.isDebug) {
            AppConfig.FuelDebugPrint(request, response)
        }

    }

}
