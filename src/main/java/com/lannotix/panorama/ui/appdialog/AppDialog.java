package com.lannotix.panorama.ui.appdialog;

import android.app.AlertDialog;
import android.content.Context;

public class AppDialog {
    /**
     * Shows a Wi-Fi connection problem; the OK button only closes the dialog.
     */
    public static void showDialogWifi(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
