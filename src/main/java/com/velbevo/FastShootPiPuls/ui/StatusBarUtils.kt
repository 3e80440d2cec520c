/*
 * Sets the status-bar color of an activity's or a dialog's window from a color resource on API 21
 * and up; on older versions both overloads do nothing.
 */
package com.velbevo.FastShootPiPuls.ui

import android.app.Dialog
import android.os.Build
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

object StatusBarUtils {

    fun setWindowStatusBarColor(activity: AppCompatActivity, colorResId: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
                val window = activity.window

                // Without this flag the window does not draw the bar background, so statusBarColor
                // would not show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(activity, colorResId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWindowStatusBarColor(dialog: Dialog, colorResId: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
                // A null window throws here and lands in the catch below, so the call simply does
                // nothing.
                val window = dialog.window!!

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(dialog.context, colorResId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
