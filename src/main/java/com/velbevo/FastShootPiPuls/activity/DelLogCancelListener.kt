/*
 * Ignores the click, doing nothing with the dialog or the button.
 */
package com.velbevo.FastShootPiPuls.activity

import android.content.DialogInterface

object DelLogCancelListener :  DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
