/*
 * Changes the signed-in user's password on the server and then in the account store on the device.
 * The title's right text triggers savePassword. It checks that the old and new fields are filled
 * and that the new one matches the confirmation, then posts both passwords with the user id from
 * UserPrefs. Only a trimmed body of exactly "true" counts as success; the remembered password is
 * then updated through UserAccountDao and the screen closes. Failures and network errors each show
 * a toast and keep the screen open.
 */
package com.jalvera.module.main.ui.account.user.modify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.database.UserAccountDao;
import com.jalvera.module.main.manager.UserPrefs;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主页-个人中心：修改密码（服务器与本机记住的账号密码）
 * Activity
 */
public class BDKAccountUserModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldEdit, newEdit, confirmEdit;

    private void initViews() {
        TitleView titleView = findViewById(R.id.account_modify_password_title);
        titleView.setTitle(activity.getString(R.string.account_modify_password_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        // The right text acts as the save button; onClick recognises it by the id right_text.
        titleView.setRightText(activity.getString(R.string.account_edit_address_save), this);
        oldEdit = findViewById(R.id.account_modify_password_old_et);
        newEdit = findViewById(R.id.account_modify_password_new_et);
        confirmEdit = findViewById(R.id.account_modify_password_confirm_et);
    }

    private void savePassword() {
        // All three inputs are trimmed, so spaces around a password are not part of what is sent
        // or compared.
        String oldPass = oldEdit.getText().toString().trim();
        String newPass = newEdit.getText().toString().trim();
        // The confirmation needs no separate emptiness check, because it must equal a non-empty
        // newPass.
        if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_modify_password_empty));
            return;
        }
        if (!newPass.equals(confirmEdit.getText().toString().trim())) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_modify_password_differ));
            return;
        }
        // Read once and kept final, so the callback updates the same account the request was sent
        // for.
        final String userId = UserPrefs.getUserId(activity);
        showLoading(null);
        OkGo.post("http://www.app-server.example:8133/webs/app_xgmm.jsp")
                .tag(this)
                .params("userid", userId)
                .params("oldpass", oldPass)
                .params("newpass", newPass)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideLoading();
                        // Any other body, including "false", is reported as a wrong old password.
                        if (!"true".equals(s.trim())) {
                            ToastUtil.showToast(activity.getString(R.string.tip_account_modify_password_old_error));
                            return;
                        }
                        // The local copy changes only after the server accepted the new password,
                        // so the remembered login stays consistent with the server.
                        new UserAccountDao(activity).updatePass(userId, newPass, true);
                        ToastUtil.showToast(activity.getString(R.string.tip_account_modify_password_success));
                        finish();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideLoading();
                        // Transport failures leave both the server and the local password
                        // unchanged.
                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            savePassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_user_modify_password);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }
}
