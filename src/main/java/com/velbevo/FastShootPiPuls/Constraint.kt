/*
 * Holds the fixed share title and text, an app id and the cookie domain.
 */
package com.velbevo.FastShootPiPuls

object Constraint {
    val WX_ID = "YOUR_WX_APP_ID"
    val defaultShareTitle = "精彩全景。"
    val defaultShareDescribe = "拍加VR家装全景即拍即得，高效实现未来家体验。"

    var cookieDomain = ".photo-site.example"
}
