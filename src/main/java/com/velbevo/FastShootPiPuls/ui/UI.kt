/*
 * Holds two link colors, parsed once from hex strings when UI first loads.
 */
package com.velbevo.FastShootPiPuls.ui

import android.graphics.Color

object UI {
    /**
     * 主链接颜色
     */
    val mianLinkColor = Color.parseColor("#007aff")
    /**
     * 次链接
     */
    val secondLinkColor = Color.parseColor("#51a4ff")
}
