/*
 * Supplies the file part of a Fuel multipart upload, always naming the held file image.jpg with
 * type image/jpeg.
 */
package com.velbevo.FastShootPiPuls.activity

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Request
import java.io.File

class CoverFileDataProvider(val file: File) : (Request) -> FileDataPart {
    override fun invoke(request: Request): FileDataPart {
        return FileDataPart(file, filename = "image.jpg", contentType = "image/jpeg")
    }
}
