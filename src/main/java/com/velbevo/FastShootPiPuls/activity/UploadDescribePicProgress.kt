/*
 * Prints the share of bytes sent as a truncated percentage, so 999 of 1000 prints 99.
 */
package com.velbevo.FastShootPiPuls.activity

private object UploadDescribePicProgress :
    (Long, Long) -> Unit {
    override fun invoke(readBytes: Long, totalBytes: Long) {
        println(((readBytes.toFloat() / totalBytes.toFloat()) * 100).toInt())
    }
}
