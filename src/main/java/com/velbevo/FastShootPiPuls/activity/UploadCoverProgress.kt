/*
 * Prints upload progress as a whole percentage, so 512 of 1024 bytes prints 50.
 */
package com.velbevo.FastShootPiPuls.activity

private object UploadCoverProgress :
    (Long, Long) -> Unit {
    override fun invoke(readBytes: Long, totalBytes: Long) {
        println(((readBytes.toFloat() / totalBytes.toFloat()) * 100).toInt())
    }
}
