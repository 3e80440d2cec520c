/*
 * Shows a short toast from a string resource id.
 */
package com.lannotix.panorama.ui.ExtendComponent;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
