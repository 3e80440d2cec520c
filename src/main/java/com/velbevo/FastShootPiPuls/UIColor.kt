/*
 * Holds shared UI colors as packed ARGB ints for reuse.
 */
package com.velbevo.FastShootPiPuls

import android.graphics.Color

object UIColor {
    val titleMainText = Color.parseColor("#6b30c1")



}
