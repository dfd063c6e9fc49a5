package com.easemob.helpdesk.mvp.biz;

/**
 * Answer of the helpdesk server login: the server's text, or a message for the user.
 */
public interface OnLoginListener {
    void loginSuccess(String value);

    void loginFailed(String errorMsg);
}
