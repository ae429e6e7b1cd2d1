/*
 * Edits the user's mailing address. The form is prefilled from ReceiptInfo when the activity is
 * created. Tapping the title's right text runs saveAddress, which checks the fields in order and
 * stops with a toast at the first failure. It then posts the user id with name, phone, postcode
 * and address. Only a trimmed reply of exactly "true" stores the values locally through
 * ReceiptInfo.saveReceiptInfo and closes the screen. A text watcher keeps the address field from
 * growing past five lines.
 */
package com.jalvera.module.main.ui.account.user.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.ReceiptInfo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主页-个人中心：修改邮寄地址
 * Activity
 */
public class BDKAccountUserAddressEditActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    /**
     * The String fields declared after these hold the trimmed values that saveAddress validated
     * and posted. The success callback saves those values, not whatever the EditTexts hold when
     * the reply arrives.
     */
    private EditText nameEdit, phoneEdit, postcodeEdit, addressEdit;
    // temp
    private String name, phone, postcode, address;

    private void initViews() {
        // titleView
        titleView = findViewById(R.id.buy_self_edit_address_titleView);
        titleView.setTitle(activity.getString(R.string.account_edit_address_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        // The right text shares this click listener, and onClick sends its id, right_text, to
        // saveAddress.
        titleView.setRightText(activity.getString(R.string.account_edit_address_save), this);

        nameEdit = (EditText) findViewById(R.id.account_edit_address_name_et);
        phoneEdit = (EditText) findViewById(R.id.account_edit_address_phone_et);
        postcodeEdit = (EditText) findViewById(R.id.account_edit_address_code_et);
        addressEdit = (EditText) findViewById(R.id.account_edit_address_addr_et);
        addressEdit.addTextChangedListener(new TextWatcher() {
            // onTextChanged records where the latest change started and how many characters it
            // added, and afterTextChanged reads them.
            private int insertStart;
            private int insertCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                insertStart = start;
                // count is the number of characters inserted by this change, so a pure deletion
                // leaves insertCount at 0.
                insertCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field passes five lines after an insertion, the inserted range is
                // removed. For example, pasting 20 characters at offset 100 that wraps to six
                // lines deletes 100 to 120. That delete fires the watcher again with insertCount
                // 0, so it does not remove anything more.
                if (addressEdit.getLineCount() > 5 && insertCount > 0) { //控制EditText输入的行数不能超过5行
                    s.delete(insertStart, insertStart + insertCount);
                }
            }
        });
    }

    /**
     * 加载保存的数据
     */
    private void loadSavedAddress() {
        // Name
        String tempName = ReceiptInfo.getReceiptName(activity);
        // Empty stored values are skipped, so the field keeps its layout default instead of being
        // set to "".
        if(!TextUtils.isEmpty(tempName)) {
            nameEdit.setText(tempName);
        }
        // Phone
        String tempPhone = ReceiptInfo.getReceiptPhone(activity);
        if(!TextUtils.isEmpty(tempPhone)) {
            phoneEdit.setText(tempPhone);
        }
        // Postcode
        String tempPostcode = ReceiptInfo.getReceiptCode(activity);
        if(!TextUtils.isEmpty(tempPostcode)) {
            postcodeEdit.setText(tempPostcode);
        }
        // Address
        String tempAddress = ReceiptInfo.getReceiptAddress(activity);
        if(!TextUtils.isEmpty(tempAddress)) {
            addressEdit.setText(tempAddress);
        }
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // Name
        name = nameEdit.getText().toString().trim();
        // Checks run in order: name, phone, postcode, address. The first failure shows its toast
        // and returns, so nothing is sent.
        if(TextUtils.isEmpty(name)) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_name_empty));
            return;
        }
        // Phone
        phone = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_phone_empty));
            return;
        }
        // Only the length is checked. Any 11 characters after trimming pass, so 10 digits fail but
        // 11 letters pass.
        if(phone.length() != 11){
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_phone_number_error));
            return;
        }
        // Postcode
        postcode = postcodeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(postcode)) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_code_empty));
            return;
        }
        // The postcode must be exactly 6 characters after trimming. The content is not checked.
        if(postcode.length() != 6){
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_code_error));
            return;
        }
        // Address
        address = addressEdit.getText().toString().trim();
        if(TextUtils.isEmpty(address)) {
            ToastUtil.showToast(activity.getString(R.string.tip_account_edit_address_empty));
            return;
        }
        // save
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            // Without a network, only a toast is shown. The entered text stays in the form so the
            // user can retry.
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));
        } else {
            // dialog
            showLoading(null);
            // http
            com.lzy.okgo.OkGo.post("http://www.app-server.example:8133/webs/app_jk/zxzc/xg_shdz.jsp")
                    .tag(this)
                    .params("userid", UserPrefs.getUserId(activity))
                    .params("name", name)
                    .params("mobilephone", phone)
                    .params("postmark", postcode)
                    .params("shdz", address)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // hide dialog
                            hideLoading();
                            // result
                            s = s.trim();
                            // An empty trimmed reply shows the network error toast. Exactly "true"
                            // saves locally and closes, and any other text shows the save-failure
                            // toast and keeps the form open.
                            if(TextUtils.isEmpty(s)) {
                                ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                            } else if(s.equals("true")) {
                                // success
                                ReceiptInfo.saveReceiptInfo(activity, name, phone, postcode, address);
                                // Closes only after the local copy is written, so the next prefill
                                // sees the new values.
                                finish();
                            } else {
                                // error
                                ToastUtil.showToast(activity.getString(R.string.tip_account_edit_save_fail));
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Only hides the loading dialog. No toast is shown and the form stays
                            // open with its text.
                            super.onError(call, response, e);
                            hideLoading();
                        }
                    });
        }
    }

    // ==================================================================================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Going back discards unsaved edits. Nothing is posted or stored.
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.right_text) {
            saveAddress(); // save address
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadSavedAddress, because loading writes into the EditTexts it
        // binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_user_info_edit_address);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // init
        initViews();
        // load saved address
        loadSavedAddress();
    }
}
