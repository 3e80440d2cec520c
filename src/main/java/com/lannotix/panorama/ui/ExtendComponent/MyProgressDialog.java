package com.lannotix.panorama.ui.ExtendComponent;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, which the user cannot cancel; it stays until closeProgressDialog.
 */
public class MyProgressDialog {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, int stringId) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(stringId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
