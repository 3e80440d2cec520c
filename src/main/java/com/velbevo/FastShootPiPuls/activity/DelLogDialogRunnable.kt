/*
 * Calls builder.show(), creating and showing a new dialog on each run.
 */
package com.velbevo.FastShootPiPuls.activity

import androidx.appcompat.app.AlertDialog

class DelLogDialogRunnable(private val builder: AlertDialog.Builder) : Runnable {
    override fun run() {
        builder.show()
    }
}
