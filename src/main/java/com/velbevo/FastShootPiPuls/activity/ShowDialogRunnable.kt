/*
 * Creates and shows a dialog from the held builder each time it runs.
 */
package com.velbevo.FastShootPiPuls.activity

import androidx.appcompat.app.AlertDialog

class ShowDialogRunnable(val builder: AlertDialog.Builder): Runnable {

    override fun run() {
        builder.show()
    }
}
