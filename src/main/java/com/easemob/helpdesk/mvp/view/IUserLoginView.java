package com.easemob.helpdesk.mvp.view;

/**
 * 登录界面
 */
public interface IUserLoginView {
    /**
     * False, after telling the user, when the user name or password is empty.
     */
    boolean checkInputVaid();

    void showLoading();

    void hideLoading();

    String getUsername();

    String getPassword();

    boolean isHiddenLogin();

    void showFailedError(String errorMsg);

    void toMainActivity();

    void closeDialog();
}
