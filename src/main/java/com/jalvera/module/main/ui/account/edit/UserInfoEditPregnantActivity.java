/*
 * Collects pregnancy details: a due date from a wheel picker, a contact phone, an address, five
 * condition toggles and free text. onClick handles the picker and the toggles.
 * onEditPregnantFinishClick reads every view, validates the values in order, checks the network
 * and asks for confirmation before calling submitPregnantInfo. A successful post passes a
 * pregnancy start date to RouteNavigator and posts an AnalysisEvent on the default EventBus. The
 * form is not closed after a successful post.
 */
package com.jalvera.module.main.ui.account.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.event.AnalysisEvent;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.router.RouteNavigator;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class UserInfoEditPregnantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used for strings, resources and prefs.
     */
    private final Context context = this;
    /**
     * Used as the log tag and as the fragment tag of the date picker.
     */
    private final String tag = simpleName;

    private TitleView titleView;

    private TextView birthdayText;
    private EditText phoneEdit;
    private EditText addressEdit;
    private EditText otherEdit;
    private RadioButton heartDiseaseRadio;
    private RadioButton hypertensionRadio;
    private RadioButton diabetesRadio;
    private RadioButton hypotensionRadio;
    private RadioButton anemiaRadio;

    /**
     * 1000 × 60 × 60 × 24 × 365 = 31,536,000,000 ms, one 365-day year. The picker allows this much
     * before and after now.
     */
    private long maxDateRangeMillis = 1000L * 60 * 60 * 24 * 365;

    /**
     * Uses the selected state rather than the checked state, so each button works as an
     * independent on/off toggle that is not tied to a radio group. onEditPregnantFinishClick reads
     * the same selected state back.
     */
    private void toggleRadio(RadioButton radioButton) {
        if (radioButton.isSelected()) {
            radioButton.setSelected(false);
        } else {
            radioButton.setSelected(true);
        }
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.account_info_pregnant_titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(context.getString(R.string.account_edit_pregnant_title));
        birthdayText = (TextView) findViewById(R.id.account_edit_pre_childbirth_tv);
        birthdayText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.account_edit_pre_phone_et);
        addressEdit = (EditText) findViewById(R.id.account_edit_pre_address_et);
        otherEdit = (EditText) findViewById(R.id.account_edit_pre_other_et);
        heartDiseaseRadio = (RadioButton) findViewById(R.id.account_edit_pre_xzb_rb);
        heartDiseaseRadio.setOnClickListener(this);
        hypertensionRadio = (RadioButton) findViewById(R.id.account_edit_pre_gxy_rb);
        hypertensionRadio.setOnClickListener(this);
        diabetesRadio = (RadioButton) findViewById(R.id.account_edit_pre_tnb_rb);
        diabetesRadio.setOnClickListener(this);
        hypotensionRadio = (RadioButton) findViewById(R.id.account_edit_pre_dx_rb);
        hypotensionRadio.setOnClickListener(this);
        anemiaRadio = (RadioButton) findViewById(R.id.account_edit_pre_px_rb);
        anemiaRadio.setOnClickListener(this);
    }

    /**
     * Adds diffDay calendar days to now and keeps the current time of day. For example,
     * getDateAfterDays(7) at 10:00 gives 10:00 seven days later.
     */
    public Date getDateAfterDays(int diffDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, diffDay);
        return calendar.getTime();
    }

    /**
     * Expects values already validated by onEditPregnantFinishClick, with the condition names
     * already joined by commas.
     */
    private void submitPregnantInfo(String birthday,
                                    String phone,
                                    String chronicDisease,
                                    String address,
                                    String other) {
        showLoading(null);
        OkGo.post("http://www.service.example:8133/webs/app_jk/zxzc/wsyfxx.jsp")
                .tag(this)
                .params("userid", UserPrefs.getUserId(context), new boolean[0])
                .params("ycq", birthday, new boolean[0])
                .params("bbqy_sjh", phone, new boolean[0])
                .params("xgbs", chronicDisease, new boolean[0])
                .params("jd", address, new boolean[0])
                .params("qtjb", other, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideLoading();
                        s = s.trim();
                        LogUtils.info(tag, "onEditPregnantFinishClick\nresult:" + s);
                        if (TextUtils.isEmpty(s) || s.equals("false")) {
                            ToastUtil.showToast(context.getString(R.string.tip_account_edit_pregnant_info_fail));
                        } else {
                            ToastUtil.showToast(context.getString(R.string.tip_account_edit_pregnant_info_success));
                            // 怀孕开始日期（预产期前280天）交给胎心模块
                            RouteNavigator.setFetalStartDate(context, UserPrefs.getUserId(context), DateUtil.addDays(birthday, -280));
                            AnalysisEvent event = new AnalysisEvent();
                            // Value 2 is posted unexplained to whatever EventBus subscribers
                            // listen for AnalysisEvent.
                            event.setValue(2);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.error(tag, "onEditPregnantFinishClick\ne:" + e);
                        hideLoading();
                        ToastUtil.showToast(context.getString(R.string.tip_network_error));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.account_edit_pre_childbirth_tv) {
            // The picker is centred on now and spans now ± maxDateRangeMillis, so it offers dates
            // that the 7-to-280-day check on submit will still reject.
            long current = System.currentTimeMillis();
            new TimePickerDialog.Builder()
                    .setCancelStringId(context.getString(R.string.dialog_cancel))
                    .setSureStringId(context.getString(R.string.dialog_confirm))
                    .setTitleStringId(context.getString(R.string.account_edit_pregnant_childbirth))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setCyclic(true)
                    .setMinMillseconds(current - maxDateRangeMillis)
                    .setMaxMillseconds(current + maxDateRangeMillis)
                    .setCurrentMillseconds(current)
                    .setThemeColor(context.getResources().getColor(R.color.colorPrimary))
                    .setWheelItemTextNormalColor(context.getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(context.getResources().getColor(R.color.colorAccent))
                    .setWheelItemTextSize(15)
                    .setCallBack(new OnDateSetListener() {
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            String text = DateUtil.formatDate(millseconds);
                            birthdayText.setText(TextUtils.isEmpty(text) ? "" : text);
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), tag);
        } else if (id == R.id.account_edit_pre_xzb_rb) {
            toggleRadio((RadioButton) view);
        } else if (id == R.id.account_edit_pre_gxy_rb) {
            toggleRadio((RadioButton) view);
        } else if (id == R.id.account_edit_pre_tnb_rb) {
            toggleRadio((RadioButton) view);
        } else if (id == R.id.account_edit_pre_dx_rb) {
            toggleRadio((RadioButton) view);
        } else if (id == R.id.account_edit_pre_px_rb) {
            toggleRadio((RadioButton) view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_account_info_edit_pregnant);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    /**
     * Validates in order: due date, phone, address, then the network. The first failure shows a
     * toast or dialog and returns. The values are final so the confirm dialog's listener can
     * capture them.
     */
    public void onEditPregnantFinishClick(View view) {
        final String birthday = birthdayText.getText().toString().trim();
        if (TextUtils.isEmpty(birthday)) {
            ToastUtil.showToast(context.getString(R.string.tip_account_pregnant_date_empty));
            return;
        }

        // The due date has to lie between 7 and 280 days from today
        Date minDate = DateUtil.parseDateToDate(DateUtil.formatDate(getDateAfterDays(7).getTime()));
        // maxDate keeps the current time of day. minDate goes through the same formatDate and
        // parseDateToDate pair as a picked date, so a date exactly 7 days out compares equal
        // rather than earlier and is accepted.
        Date maxDate = getDateAfterDays(280);
        Date inputDate = DateUtil.parseDateToDate(birthday);
        if (inputDate.before(minDate) || inputDate.after(maxDate)) {
            new IosDialogBuilder(UserInfoEditPregnantActivity.this).build()
                    .setMessage(context.getString(R.string.account_edit_pregnant_over_tip))
                    .setNegativeButton(context.getString(R.string.dialog_confirm), null)
                    .show();
            return;
        }

        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context.getString(R.string.tip_account_friend_phone_number_empty));
            return;
        }
        // Only the length is checked, and it must be exactly 11 characters after trimming.
        if (phone.length() != 11) {
            ToastUtil.showToast(context.getString(R.string.tip_account_edit_phone_number_error));
            return;
        }

        final String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast(context.getString(R.string.tip_account_pregnant_address_empty));
            return;
        }
        // Caps the trimmed address at 30 characters.
        if (address.length() > 30) {
            ToastUtil.showToast(context.getString(R.string.tip_account_pregnant_info_over_30));
            return;
        }

        // Each selected condition after the first appends ",name", and heart disease is added with
        // no comma. If heart disease is off, the string starts with a comma, which disease2
        // strips. Example: hypertension and anemia give ",A,B", which becomes "A,B". With nothing
        // selected the value is an empty string.
        String disease = "";
        if (heartDiseaseRadio.isSelected()) {
            disease = context.getString(R.string.account_edit_pregnant_xzb);
        }
        if (hypertensionRadio.isSelected()) {
            disease += "," + context.getString(R.string.account_edit_pregnant_gxy);
        }
        if (diabetesRadio.isSelected()) {
            disease += "," + context.getString(R.string.account_edit_pregnant_tnb);
        }
        if (hypotensionRadio.isSelected()) {
            disease += "," + context.getString(R.string.account_edit_pregnant_dx);
        }
        if (anemiaRadio.isSelected()) {
            disease += "," + context.getString(R.string.account_edit_pregnant_px);
        }

        // Optional free text, so an empty value is sent as is.
        final String other = otherEdit.getText().toString().trim();

        if (!NetworkUtils.isNetworkAvailable(UserInfoEditPregnantActivity.this)) {
            ToastUtil.showToast(context.getString(R.string.tip_network_none));
            return;
        }
        final String disease2 = disease.startsWith(",") ? disease.substring(1) : disease;
        // Nothing is sent until the positive button is pressed. The negative button has a null
        // listener and only closes the dialog.
        new IosDialogBuilder(this).build()
                .setMessage(context.getString(R.string.account_edit_pregnant_tip))
                .setPositiveButton(context.getString(R.string.dialog_confirm2), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitPregnantInfo(birthday, phone, disease2, address, other);
                    }
                }).setNegativeButton(context.getString(R.string.dialog_cancel), null)
                .show();
    }
}
