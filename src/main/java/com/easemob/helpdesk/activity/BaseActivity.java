package com.easemob.helpdesk.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * Handler of Navbar2's back button, named in the layouts.
     */
    public void back(View view) {
        finish();
    }
}
