package com.velbevo.FastShootPiPuls

import android.content.res.Resources

// Converts dp to pixels; assigning a value has no effect
inline var Int.dp2px get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    set(v) {}

// Parses the string as an Int, 0 if it is not a number; assigning a value has no effect
inline var String.int: Int
    get() =
        this.toIntOrNull() ?: 0
    set(v) {}
