package com.easemob.helpdesk;

import android.app.Activity;

/**
 * Window settings shared by the screens.
 */
public class AppConfig {

    /**
     * Keeps the screen's content clear of the status bar.
     */
    public static void setFitWindowMode(Activity activity) {
        activity.findViewById(android.R.id.content).setFitsSystemWindows(true);
    }
}
