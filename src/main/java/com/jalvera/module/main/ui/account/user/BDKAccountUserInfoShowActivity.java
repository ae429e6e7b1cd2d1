/*
 * Shows the user's profile as a read-only screen. onCreate binds the views, and
 * updatePregnantVisibility then shows or hides the pregnancy section from a per-user stored flag
 * before calling loadUserInfo. loadUserInfo posts the user id. On success, showUserInfo parses the
 * first element of the returned JSON array into BDKAccountUserInfoData with Gson and fills the
 * views. It turns the province and city ids into names through the local city database, and passes
 * RouteNavigator a date 280 days before the getYcq value. No network, an empty body, a failed
 * request or an unparsable reply each end in a toast, while a reply of exactly "false" shows
 * nothing.
 */
package com.jalvera.module.main.ui.account.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.database.CityDatabase;
import com.jalvera.module.main.data.BDKAccountUserInfoData;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.router.RouteNavigator;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页-个人中心：个人信息展示
 * Activity
 */
public class BDKAccountUserInfoShowActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameEdit, phoneEdit;
    private TextView sexText;
    private TextView birthdayText;
    private EditText heightEdit;
    private LinearLayout heightLayout;
    private EditText weightEdit;
    private LinearLayout weightLayout;
    private TextView areaText;
    private TextView childBirthdayText;
    private EditText fatherEdit;
    private TextView addressText;
    private TextView historyText;
    private TextView otherIllnessText;
    /**
     * Visible only when the stored service flag equals 1.
     */
    private LinearLayout pregnantLayout;

    /**
     * 查询地区
     * @param nodeID id
     * @return 地域
     */
    private String queryAreaName(String nodeID) {
        // Returned unchanged as "" when no row has the given NodeID.
        String cityName = "";
        CityDatabase database = new CityDatabase(this);
        // init is called before getDatabase on each new CityDatabase. Every lookup opens and
        // closes its own instance, so one showUserInfo call opens it twice.
        database.init();
        SQLiteDatabase db = database.getDatabase();
        String sql = "select NodeName from settree where NodeID = ?";
        LogUtils.debug(simpleName, "sql语句：" + sql);
        // The id is passed as a bound argument, not joined into the SQL text.
        Cursor cursor = db.rawQuery(sql, new String[]{nodeID});
        // Only the first matching row is read.
        if (cursor.moveToNext()) {
            // substring(1) drops the first character of the stored NodeName. For example, a
            // five-character name yields its last four characters.
            cityName = cursor.getString(0).substring(1);
            LogUtils.debug(simpleName, "查表得到地区：" + cityName);
        }
        // Cursor, database and helper are closed in that order, so nothing stays open between the
        // province and city lookups.
        cursor.close();
        db.close();
        database.close();
        return cityName;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // titleView
        TitleView titleView = findViewById(R.id.account_user_info_show_title);
        titleView.setTitle(activity.getString(R.string.account_info_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        nameEdit = findViewById(R.id.account_user_info_show_name_et);
        phoneEdit = findViewById(R.id.account_user_info_show_phone_et);
        sexText = findViewById(R.id.account_user_info_show_sex_tv);
        birthdayText = findViewById(R.id.account_user_info_show_birthday_et);
        heightEdit = findViewById(R.id.account_user_info_show_height_et);
        heightLayout = findViewById(R.id.account_user_info_show_height_ly);
        weightEdit = findViewById(R.id.account_user_info_show_weight_et);
        weightLayout = findViewById(R.id.account_user_info_show_weight_ly);
        areaText = findViewById(R.id.account_user_info_show_area_tv);
        childBirthdayText = findViewById(R.id.account_user_info_show_child_birthday_tv);
        fatherEdit = findViewById(R.id.account_user_info_show_father_et);
        addressText = findViewById(R.id.account_user_info_show_address_tv);
        historyText = findViewById(R.id.account_user_info_show_history_tv);
        otherIllnessText = findViewById(R.id.account_user_info_show_qtjb_tv);
        pregnantLayout = findViewById(R.id.account_user_info_show_pregnant_ly);
    }

    /**
     * 加载孕前小组的数据
     */
    private void updatePregnantVisibility() {
        // 开通了同时包含的孕前小组服务,就显示孕前小组的相关信息
        int flag = PrefsUtil.getIntOrMinusOne(this, "service_mode_" + UserPrefs.getUserId(activity));
        LogUtils.debug(simpleName, "本地是否包含妊娠服务：" + flag);
        // Any value other than 1 hides the section.
        if (flag == 1) {
            pregnantLayout.setVisibility(View.VISIBLE);
        } else {
            pregnantLayout.setVisibility(View.GONE);
        }
        // Runs after the visibility is set, so the section state is fixed before the request
        // starts.
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // With no network, only a toast is shown and no request is sent, so the views stay empty.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
        } else {
            // dialog
            showLoading(null);

            // request
            com.lzy.okgo.OkGo.post("http://www.app-server.example:8133/webs/app_jk/app_grxxcx_ls.jsp")
                    .tag(this)
                    .params("userid", UserPrefs.getUserId(activity)) // 用户id
                    .execute(new StringCallback() {
                        // The body is trimmed first. An empty body counts as a network error, a
                        // body of exactly "false" is ignored with no toast, and any other text
                        // goes to showUserInfo.
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // hide dialog
                            hideLoading();

                            // json
                            s = s.trim();
                            // Logs the raw trimmed response.
                            Log.i(simpleName, "个人信息：" + s);
                            // 如果获取到的数据为空，也当网络错误
                            if (TextUtils.isEmpty(s)) {
                                ToastUtil.showToast(activity.getString(R.string.tip_network_error));

                            } else if (!s.equals("false")) {
                                showUserInfo(s);
                            }
                        }

                        // Hides the loading dialog and shows the network error toast.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // hide loading
                            hideLoading();

                            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    /**
     * 展示用户信息
     */
    protected void showUserInfo(String s) {
        // json stays "" when the text is not a JSON array or the array is empty, since get(0) then
        // throws JSONException. Gson returns null for empty input, so data ends up null and the
        // else branch shows the error toast.
        String json = "";
        try {
            JSONArray jsonArray = new JSONArray(s);
            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BDKAccountUserInfoData data = null;
        try {
            data = new Gson().fromJson(json, BDKAccountUserInfoData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Every view below is filled only from a successfully parsed object.
        if (data != null) {
            // 准备数据
            final String name = data.getUsername();
            data.getEmail();
            final String sex = data.getGender();
            final String birthday = data.getBirthday();
            final int height = data.getSg();
            final int weight = data.getTz();
            final String phone = data.getPhone();
            final int province = data.getProvince();
            final int city = data.getCity();
            data.getYflc();
            final String yfbb_birthday = data.getYcq(); // 预产期
            final String fatherPhone = data.getBbqy_sjh(); // 宝宝亲友手机号
            final String address = data.getJd();
            final String history = data.getXgbs();
            final String otherIllness = data.getQtjb();

            // 名字/昵称
            nameEdit.setText(name);
            // 性别
            boolean isMale = sex.equals("0") ? false : true;
            // Only a gender value of exactly "0" shows female. Any other value, such as "1" or
            // "2", shows male.
            sexText.setText(isMale ? activity.getString(R.string.account_info_male) : activity.getString(R.string.account_info_female));
            // 出生日期
            birthdayText.setText(birthday);
            // 身高
            if(height <= 0) {
                // A getSg value of 0 or less hides the whole row. For example, 0 hides
                // heightLayout, while 165 shows the row with "165".
                heightLayout.setVisibility(View.GONE);
            } else {
                heightLayout.setVisibility(View.VISIBLE);
                heightEdit.setText(String.valueOf(height));
            }
            // 体重
            if(weight <= 0) {
                // The same rule applies to getTz: 0 or less hides weightLayout, and any positive
                // value is shown as its decimal text.
                weightLayout.setVisibility(View.GONE);
            } else {
                weightLayout.setVisibility(View.VISIBLE);
                weightEdit.setText(String.valueOf(weight));
            }
            // 手机号码
            phoneEdit.setText(phone);
            // 地区
            String strProvince = "";
            String strCity = "";
            // If either lookup throws, both names end up empty. strCity is only assigned after the
            // province lookup succeeds, and the catch clears strProvince. The area then shows "".
            try {
                strProvince = queryAreaName(String.valueOf(province));
                strCity = queryAreaName(String.valueOf(city));
            } catch (Exception e) {
                strProvince = "";
            }
            String strArea;
            // Both names empty gives "". Only a city gives the city, only a province gives the
            // province, and two different names give "Province - City". For example, "A" and "B"
            // give "A - B".
            if (TextUtils.isEmpty(strProvince) && TextUtils.isEmpty(strCity)) {
                strArea = "";
            } else if (!TextUtils.isEmpty(strCity)) {
                if (TextUtils.isEmpty(strProvince)) {
                    strArea = strCity;
                } else {
                    // When province and city resolve to the same name, it is shown once instead of
                    // as "A - A".
                    if(strProvince.equals(strCity)) {
                        strArea = strProvince;
                    } else {
                        strArea = strProvince + " - " + strCity;
                    }
                }
            } else {
                strArea = strProvince;
            }
            areaText.setText(strArea);
            // 预产期
            childBirthdayText.setText(yfbb_birthday);
            // 怀孕开始日期（预产期前280天）交给胎心模块，孕期卡片从它算起
            String startDate = DateUtil.addDays(yfbb_birthday, -280);
            // When addDays returns null, RouteNavigator is not called for this load.
            if (startDate != null) {
                RouteNavigator.setFetalStartDate(activity, UserPrefs.getUserId(activity), startDate);
            }
            // 宝宝亲友手机号
            fatherEdit.setText(fatherPhone);
            // 家庭住址
            addressText.setText(address);
            // 相关病史
            historyText.setText(history);
            // 其余疾病
            otherIllnessText.setText(otherIllness);

        } else {
            // Reached when the reply could not be parsed into a data object.
            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
        }

    }

    // =============================================================================================

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is handled, and it closes the screen.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // updatePregnantVisibility touches pregnantLayout and starts the load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_account_user_info_show);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // 初始化
        initViews();
        // 加载孕前小组的数据
        updatePregnantVisibility();
    }
}
