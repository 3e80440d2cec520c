/*
 * Supplies the file part for a multipart upload, always named image.jpg with JPEG content type,
 * leaving the part name at its default.
 */
package com.velbevo.FastShootPiPuls.activity

import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Request
import java.io.File

class UploadDescribePicFileDataPart(private val file: File) :
    (Request) -> FileDataPart {
    override fun invoke(request: Request): FileDataPart {
        return FileDataPart(file, filename = "image.jpg", contentType = "image/jpeg")
    }
}
