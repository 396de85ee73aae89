/*
 * Wraps Toast.makeText and show into one call, for text given either directly or as a string
 * resource id.
 */
package com.obvarex.android.libcommonsv7;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void show(Context context, String strText, int duration) {
        Toast.makeText(context, strText, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
