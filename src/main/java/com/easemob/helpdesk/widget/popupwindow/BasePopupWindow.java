package com.easemob.helpdesk.widget.popupwindow;

import android.widget.PopupWindow;

/**
 * Base of the app's popups; each subclass sets its own content and size.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super();
    }
}
