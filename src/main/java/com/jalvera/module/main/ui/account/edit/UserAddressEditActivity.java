/*
 * Lets the user edit a delivery contact (name, phone, postcode, address) and save it to the
 * server. onCreate builds the views and then pre-fills them from AddressPrefs. A save click runs
 * submitAddress, which validates the fields in order and posts them. Only a "true" reply writes
 * the same values back to AddressPrefs and closes the screen. The four String fields carry the
 * validated values from submitAddress into the asynchronous success callback.
 */
package com.jalvera.module.main.ui.account.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.NetworkUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.utils.AddressPrefs;
import com.jalvera.module.main.utils.UserInfoUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class UserAddressEditActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText postcodeEdit;
    private EditText addressEdit;
    private Button saveButton;

    /**
     * Assigned in submitAddress before the request starts and read later by onSuccess, so they
     * must hold the values that were actually sent.
     */
    private String name;
    private String phone;
    private String postcode;
    private String address;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.buy_self_edit_address_titleView);
        titleView.setTitle(context.getString(R.string.account_edit_address_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        nameEdit = (EditText) findViewById(R.id.account_edit_address_name_et);
        phoneEdit = (EditText) findViewById(R.id.account_edit_address_phone_et);
        postcodeEdit = (EditText) findViewById(R.id.account_edit_address_code_et);
        addressEdit = (EditText) findViewById(R.id.account_edit_address_addr_et);
        addressEdit.addTextChangedListener(new TextWatcher() {
            private int insertStart;
            private int insertCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Records the range just inserted so afterTextChanged can undo exactly that edit. The
            // delete below fires this again with count 0, which stops the nested afterTextChanged
            // from deleting a second time.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                insertStart = start;
                insertCount = count;
            }

            // Deletions (insertCount 0) are never reverted, so an over-long address can still be
            // shortened. Example: typing one character at index 40 that opens a sixth line gives
            // start=40, count=1, so delete(40, 41) removes just that character. A paste is removed
            // as a whole.
            @Override
            public void afterTextChanged(Editable s) {
                // Keep the address within five lines
                if (addressEdit.getLineCount() > 5 && insertCount > 0) {
                    s.delete(insertStart, insertStart + insertCount);
                }
            }
        });
        saveButton = (Button) findViewById(R.id.account_edit_address_save_btn);
        saveButton.setOnClickListener(this);
    }

    /**
     * Only non-empty stored values are written, so an empty preference leaves the field's layout
     * default in place.
     */
    private void loadSavedAddress() {
        String name = AddressPrefs.getName(context);
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
        String phone = AddressPrefs.getPhone(context);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        String postcode = AddressPrefs.getPostcode(context);
        if (!TextUtils.isEmpty(postcode)) {
            postcodeEdit.setText(postcode);
        }
        String address = AddressPrefs.getAddress(context);
        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }
    }

    /**
     * Checks run in field order and stop at the first failure with its own toast. The length
     * checks count characters only, so the phone must be exactly 11 and the postcode exactly 6
     * after trimming.
     */
    private void submitAddress() {
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_name_empty));
            return;
        }

        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_phone_empty));
            return;
        }
        if (phone.length() != 11) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_phone_number_error));
            return;
        }

        postcode = postcodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(postcode)) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_code_empty));
            return;
        }
        if (postcode.length() != 6) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_code_error));
            return;
        }

        address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.show(context.getString(R.string.tip_account_edit_address_empty));
            return;
        }

        // Checked only after every field is valid, so input errors are reported even when offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context.getResources().getString(R.string.tip_network_none));
            return;
        }

        // Each callback below dismisses this loading indicator, so the screen is never left
        // blocked.
        showLoading(null);
        OkGo.post("http://www.service.example:8133/webs/app_jk/zxzc/xg_shdz.jsp")
                .tag(this)
                .params("userid", UserInfoUtils.getUserId(context), new boolean[0])
                .params("name", name, new boolean[0])
                .params("mobilephone", phone, new boolean[0])
                .params("postmark", postcode, new boolean[0])
                .params("shdz", address, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        dismissLoading();
                        s = s.trim();
                        if (TextUtils.isEmpty(s)) {
                            ToastUtils.show(context.getString(R.string.tip_network_error));
                        } else if (s.equals("true")) {
                            AddressPrefs.saveAddress(context, name, phone, postcode, address);
                            finish();
                        } else {
                            ToastUtils.show(context.getString(R.string.tip_account_edit_save_fail));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        dismissLoading();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.account_edit_address_save_btn) {
            submitAddress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_account_info_edit_address);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();

        loadSavedAddress();
    }
}
