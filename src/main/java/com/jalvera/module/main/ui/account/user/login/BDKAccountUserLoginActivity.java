/*
 * Signs a user in with username and password and remembers accounts on the device through
 * UserAccountDao. onCreate wires the views, opens the DAO and prefills the first account from
 * listRecentUsers; showAccounts offers the same list in a drop-down under the username field.
 * login checks the input and posts the credentials. When the result is "true" it stores the
 * session in UserPrefs, saves the account locally and closes the screen. The forgot-password link
 * opens a web view and passes it a JavaScript interface by class name. Requests tagged with this
 * activity are cancelled in onDestroy.
 */
package com.jalvera.module.main.ui.account.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.AccountUserAdapter;
import com.jalvera.module.main.data.BDKAccountUserData;
import com.jalvera.module.main.database.UserAccountDao;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.javaScript.BDKAccountForgetPasswordJavaScriptInterface;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录：用户名密码登录，记住最近登录的账号，忘记密码
 */
public class BDKAccountUserLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Created in onCreate before first use. It is shared by the prefill, showAccounts and
     * saveAccount.
     */
    private UserAccountDao accountDao;

    /**
     * 填入记住的账号
     */
    private void fillAccount(BDKAccountUserData user) {
        usernameEdit.setText(user.getName());
        passwordEdit.setText(user.getPass());
    }

    /**
     * 显示最近登录的账号列表
     */
    private void showAccounts() {
        final List<BDKAccountUserData> users = accountDao.listRecentUsers();
        // With no saved accounts, tapping "more" does nothing.
        if (users.isEmpty()) {
            return;
        }
        ListView listView = new ListView(activity);
        // The width follows usernameEdit, so the list lines up with the field; the view is already
        // laid out by the time the user taps. The last argument makes the window focusable.
        final PopupWindow popupWindow = new PopupWindow(listView, usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(new AccountUserAdapter(activity, users, popupWindow));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same users list the adapter was built from.
                fillAccount(users.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(usernameEdit);
    }

    /**
     * 保存登录成功的账号
     */
    private void saveAccount(String userId, String username, String password, boolean infoCompleted) {
        BDKAccountUserData user = new BDKAccountUserData();
        user.setUserID(userId);
        user.setName(username);
        user.setPass(password);
        user.setInfoCompleted(infoCompleted);
        // insertUser returns -1 when no row was added. In that case the record for userId gets the
        // new password and info flag instead.
        if (accountDao.insertUser(user) == -1) {
            accountDao.updatePass(userId, password, false);
            accountDao.updateInfoCompleted(userId, infoCompleted);
        }
    }

    private void login() {
        final String username = usernameEdit.getText().toString().trim();
        // The username is trimmed but the password is sent exactly as typed.
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(getString(R.string.account_user_login_username_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(R.string.account_user_login_password_empty));
            return;
        }
        // The loading indicator stays up until either callback hides it.
        showLoading(getString(R.string.account_user_login_loading));
        OkGo.post("http://www.app-server.example:8133/webs/app_login.jsp")
                .tag(this)
                .params("username", username)
                .params("password", password)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(s.trim());
                            // Only a result equal to "true" is a success. A missing "result" key
                            // makes getString throw, and that is shown as a login failure.
                            if ("true".equals(json.getString("result"))) {
                                String userId = json.getString("user_id");
                                // optBoolean gives false when "myinfor" is missing. In the next
                                // call, user and purchase types default to "0", while sq_user_id
                                // and sex default to an empty string.
                                boolean infoCompleted = json.optBoolean("myinfor");
                                UserPrefs.login(activity, userId, json.optString("username", username),
                                        json.optString("user_type", "0"), json.optString("sq_user_id"),
                                        json.optString("ecg_purchase_type", "0"), json.optString("fetal_purchase_type", "0"),
                                        infoCompleted, json.optString("sex"));
                                // The saved account uses the typed username, not the username
                                // returned by the server.
                                saveAccount(userId, username, password, infoCompleted);
                                finish();
                            } else {
                                // Shows the server's "msg". If that field is missing, optString
                                // returns an empty string.
                                ToastUtil.showToast(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.showToast(getString(R.string.account_user_login_fail));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideLoading();
                        ToastUtil.showToast(getString(R.string.account_user_login_fail));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.account_user_login_more_tv) {
            showAccounts();
        } else if (id == R.id.account_user_login_btn) {
            login();
        } else if (id == R.id.account_user_login_forget_tv) {
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            // The JavaScript interface is passed as a class name.
            intent.putExtra("key_web_view_data", new BaseWebViewData(false, getString(R.string.account_user_login_forget),
                    "http://www.app-server.example:8133/webs/app_webview/appWebview_CN/appWebview_wjmm.jsp",
                    "account", BDKAccountForgetPasswordJavaScriptInterface.class.getName(), false, "", false, ""));
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_user_login);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = findViewById(R.id.account_user_login_title);
        titleView.setTitle(getString(R.string.account_user_login_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        usernameEdit = findViewById(R.id.account_user_login_username_et);
        passwordEdit = findViewById(R.id.account_user_login_password_et);
        findViewById(R.id.account_user_login_more_tv).setOnClickListener(this);
        findViewById(R.id.account_user_login_btn).setOnClickListener(this);
        findViewById(R.id.account_user_login_forget_tv).setOnClickListener(this);
        accountDao = new UserAccountDao(this);
        // 填入最近登录的账号
        List<BDKAccountUserData> users = accountDao.listRecentUsers();
        if (!users.isEmpty()) {
            // The first entry from listRecentUsers prefills both fields.
            fillAccount(users.get(0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops callbacks of pending requests from touching this finished
        // activity.
        OkGo.getInstance().cancelTag(this);
    }
}
