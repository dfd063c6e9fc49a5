/*
 * Builds a short toast with the given text; the caller must still call show() for it to appear.
 */
package com.easemob.helpdesk.utils;

import android.content.Context;
import android.widget.Toast;

public class EMToast {

    public static Toast makeToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
