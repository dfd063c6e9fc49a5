/*
 * Shows the login form and acts as the IUserLoginView for a UserLoginPresenter. The button calls
 * presenter.login. The presenter reads the fields through the getters and controls validation, the
 * loading dialog, errors and navigation through the other methods. The loading dialog is created
 * lazily and dropped in closeDialog, so the next showLoading builds a new one.
 */
package com.easemob.helpdesk.mvp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.BaseActivity;
import com.easemob.helpdesk.activity.MainActivity;
import com.easemob.helpdesk.mvp.presenter.UserLoginPresenter;
import com.easemob.helpdesk.mvp.view.IUserLoginView;
import com.easemob.helpdesk.utils.DialogUtils;
import com.easemob.helpdesk.utils.EMToast;

/**
 * 登录界面：用户名、密码、隐身登录
 */
public class LoginActivity extends BaseActivity implements IUserLoginView {
    private EditText etUsername;
    private EditText etPassword;
    private CheckBox cbHidden;
    private Dialog loadingDialog;
    private UserLoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.username);
        etPassword = (EditText) findViewById(R.id.password);
        cbHidden = (CheckBox) findViewById(R.id.hidden_login);
        presenter = new UserLoginPresenter(this);
    }

    /**
     * The login button's handler, named in the layout.
     */
    public void login(View view) {
        // All checks and the request itself are left to the presenter.
        presenter.login();
    }

    @Override
    public boolean checkInputVaid() {
        // The user name is trimmed but the password is not. A user name of "  " counts as empty,
        // while a password of "  " passes.
        if (TextUtils.isEmpty(getUsername()) || TextUtils.isEmpty(getPassword())) {
            EMToast.makeToast(this, getString(R.string.login_input_empty)).show();
            return false;
        }
        return true;
    }

    @Override
    public void showLoading() {
        // Created on first use and reused until closeDialog clears the field.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.getLoadingDialog(this, R.string.logining);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public String getUsername() {
        return etUsername.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Not trimmed, so leading and trailing spaces stay part of the password.
        return etPassword.getText().toString();
    }

    @Override
    public boolean isHiddenLogin() {
        return cbHidden.isChecked();
    }

    @Override
    public void showFailedError(String errorMsg) {
        EMToast.makeToast(this, errorMsg).show();
    }

    @Override
    public void toMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // The login screen is finished, so Back from MainActivity does not return to it.
        finish();
    }

    @Override
    public void closeDialog() {
        hideLoading();
        // Cleared so that the next showLoading builds a fresh dialog for this activity.
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Asks the presenter to close the dialog before the window goes away.
        presenter.closeDialog();
        super.onDestroy();
    }
}
