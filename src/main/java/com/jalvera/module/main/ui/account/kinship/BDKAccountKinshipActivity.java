/*
 * Shows the bound relative's phone number and leads to the screen where it is edited. loadKinship
 * runs on every onResume, so coming back from the edit screen queries the server again and
 * refreshes the text. The response is a JSON array whose first element is parsed into
 * BDKAccountUserInfoData, and the literal "false" means there is no record. kinshipPhone keeps the
 * last loaded number; onClick uses it to decide whether the action sheet shows the number as its
 * title.
 */
package com.jalvera.module.main.ui.account.kinship;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKAccountUserInfoData;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.account.user.edit.BDKAccountUserInfoEditActivity;
import com.jalvera.module.main.widget.BDKAccountKinshipEditDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主页-个人中心：绑定亲友（宝宝亲友手机号，来自个人信息）
 * Activity
 */
public class BDKAccountKinshipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows either the number or the "none" text, and its click opens the action sheet.
     */
    private TextView kinshipText;
    // 已绑定的亲友手机号
    private String kinshipPhone;

    private void initViews() {
        TitleView titleView = findViewById(R.id.account_kinship_title);
        titleView.setTitle(activity.getString(R.string.account_kinship_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        kinshipText = findViewById(R.id.account_kinship_tv);
        kinshipText.setOnClickListener(this);
    }

    /**
     * 查询个人信息中的亲友手机号
     */
    private void loadKinship() {
        // With no network nothing is requested, and the previously shown text stays.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
            return;
        }
        // Both callbacks call hideLoading, so the indicator is closed on success and on error.
        showLoading(null);
        OkGo.post("http://www.app-server.example:8133/webs/app_jk/app_grxxcx_ls.jsp")
                .tag(this)
                .params("userid", UserPrefs.getUserId(activity))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideLoading();
                        s = s.trim();
                        // An empty body is reported as a network error and leaves kinshipPhone and
                        // the text unchanged.
                        if (TextUtils.isEmpty(s)) {
                            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                            return;
                        }
                        // Cleared before parsing, so a "false" response or a parse error does not
                        // leave the number from an earlier load.
                        kinshipPhone = null;
                        if (!s.equals("false")) {
                            try {
                                // Only the first element is read. An empty array makes get(0)
                                // throw JSONException, which is handled below.
                                kinshipPhone = new Gson().fromJson(new JSONArray(s).get(0).toString(), BDKAccountUserInfoData.class).getBbqy_sjh();
                            } catch (JSONException e) {
                                ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                            }
                        }
                        // Also runs after a parse error; kinshipPhone is then null and the "none"
                        // text is shown.
                        kinshipText.setText(TextUtils.isEmpty(kinshipPhone) ? activity.getString(R.string.account_kinship_none) : kinshipPhone);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        hideLoading();
                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.account_kinship_tv) {
            BDKAccountKinshipEditDialog dialog = new BDKAccountKinshipEditDialog(activity).create();
            // The sheet's title shows the number only when one has been loaded.
            if (!TextUtils.isEmpty(kinshipPhone)) {
                dialog.setTitle(kinshipPhone);
            }
            // 亲友手机号在孕期信息中编辑
            dialog.addItem(activity.getString(R.string.account_kinship_edit), BDKAccountKinshipEditDialog.SheetItemColor.Blue, new BDKAccountKinshipEditDialog.OnItemClickListener2() {
                @Override
                public void onItemClick(int position) {
                    // onResume reloads the number when the user returns from the edit screen.
                    startActivity(new Intent(activity, BDKAccountUserInfoEditActivity.class));
                }
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_kinship);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate picks up changes made on the edit screen.
        loadKinship();
    }
}
