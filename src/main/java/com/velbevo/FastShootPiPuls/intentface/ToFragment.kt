/*
 * Declares one callback that hands an untyped message to its implementer.
 */
package com.velbevo.FastShootPiPuls.intentface

interface ToFragment {
    fun onMessage(message: Any)
}
