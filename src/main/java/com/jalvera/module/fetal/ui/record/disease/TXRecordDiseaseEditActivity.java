/*
 * Lets the user write a disease record and send it to the server, either as a new record or as a
 * change to an existing one. onCreate decides the mode from the launching intent: when an sbid
 * extra is present, the activity edits that record and prefills its content. The save text in the
 * title bar runs submitModifiedRecord or submitNewRecord. Both validate the trimmed text and check
 * connectivity, then issue a GET tagged with this activity; they finish on a true reply and
 * otherwise stay open. onDestroy cancels any request still running under that tag.
 */
package com.jalvera.module.fetal.ui.record.disease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p>
 * 生病记录新建/更新
 * </p>
 */

public class TXRecordDiseaseEditActivity extends BaseActivity implements View.OnClickListener {
    private final Context context = this;
    private EditText contentEdit;
    /**
     * Set only in onCreate, from whether the intent carried an sbid; it picks which submit method
     * the save button runs.
     */
    private boolean editMode = false;// 编辑时，新建时为false
    private String recordId;
    private String recordDate;
    private String recordContent;
    private TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_tx_record_disease_edit);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.tx_record_disease_detail_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightText(context.getString(R.string.tx_record_disease_detail_save), this);
        contentEdit = (EditText) findViewById(R.id.et_case);
        Intent intent = getIntent();
        // A missing extra gives null, which keeps the activity in create mode with an empty
        // editor.
        recordId = intent.getStringExtra("sbid");
        if (recordId != null) {
            editMode = true;
            recordContent = intent.getStringExtra("content");
            recordDate = intent.getStringExtra("date");
            contentEdit.setText(recordContent);
        }
    }

    /**
     * 修改记录
     *
     */
    private void submitModifiedRecord() {
        // The text is trimmed before both the checks and the upload, so text made only of spaces
        // counts as empty.
        String contentStr = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.showToast(context.getString(R.string.tip_tx_record_content_empty));
        } else if (contentStr.length() > 400) {
            ToastUtil.showToast(context.getString(R.string.tip_tx_record_edit_over_400));
        } else {
            // When offline, shows a toast and returns early, leaving the editor as it is.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
                return;
            }
            // Both modes use the same endpoint; here the modify action plus sbid identifies the
            // existing record, and the new text goes in lr.
            OkGo.get("http://app.example:8133/webs/app_jk/sq/txb/sbjl_zj_sc_xg.jsp")
                    .tag(this)
                    .params("sbid", recordId)
                    .params("action", "modify")
                    .params("lr", contentStr)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Only a body that trims to exactly true counts as success and closes
                            // the screen; any other reply keeps the text so the user can retry.
                            String dataStr = s.trim();
                            if (dataStr.equals("true")) {
                                ToastUtil.showToast(context.getString(R.string.tip_tx_record_upload_success));
                                finish();
                            } else {
                                ToastUtil.showToast(context.getString(R.string.tip_tx_record_upload_fail));
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // A transport or HTTP failure shows a network-error toast and leaves
                            // the editor open.
                            ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    /**
     * 新建记录
     *
     */
    private void submitNewRecord() {
        String contentStr = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtil.showToast(context.getString(R.string.tip_tx_record_content_empty));
        } else if (contentStr.length() > 400) {
            ToastUtil.showToast(context.getString(R.string.tip_tx_record_edit_over_400));
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
                return;
            }
            // Create mode sends userid instead of sbid, with the add action.
            OkGo.get("http://app.example:8133/webs/app_jk/sq/txb/sbjl_zj_sc_xg.jsp")
                    .tag(this)
                    .params("userid", FetalRouterApi.getUserId(context))
                    .params("action", "add")
                    .params("lr", contentStr)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            String dataStr = s.trim();
                            if (dataStr.equals("true")) {
                                ToastUtil.showToast(context.getString(R.string.tip_tx_record_upload_success));
                                finish();
                            } else {
                                ToastUtil.showToast(context.getString(R.string.tip_tx_record_upload_fail));
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            // Each tap that passes validation sends a new request; the mode fixed in onCreate
            // decides which one.
            if (editMode) {// 修改记录
                submitModifiedRecord();
            } else {// 新建记录
                submitNewRecord();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity when it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
