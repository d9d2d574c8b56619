/*
 * Shows a short toast with the text of a string resource.
 */
package com.hikvision.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
