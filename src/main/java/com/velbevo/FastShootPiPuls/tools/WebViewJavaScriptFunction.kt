/*
 * Declares one callback that receives a nullable string tag.
 */
package com.velbevo.FastShootPiPuls.tools

interface WebViewJavaScriptFunction {
    fun onJsFunctionCalled(tag : String?)
}
