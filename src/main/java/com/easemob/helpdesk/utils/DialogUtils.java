package com.easemob.helpdesk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * A spinner with the given message that a tap outside does not close.
     */
    public static Dialog getLoadingDialog(Context context, int messageResId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageResId));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
