/*
 * Shows the signed-in user's profile on screen. onCreate binds the views, reads the user id from
 * preferences, and then calls updateServiceVisibility. That method shows or hides the pregnancy
 * section from a per-user flag, then posts the id to the server. The reply is a JSON array, and
 * fillUserInfo maps its first object into PeopleInfo to fill the views. Province and city codes
 * become names through a lookup in the local SQLite table. Nothing is sent back: both the save
 * button and the back arrow only finish the activity.
 */
package com.jalvera.module.main.ui.account.show;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.NetworkUtils;
import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.db.DatabaseHelper;
import com.jalvera.module.main.data.PeopleInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoShowActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput;
    private EditText phoneInput;
    private TextView sexView;
    private TextView birthdayView;
    private EditText heightInput;
    private LinearLayout heightLayout;
    private EditText weightInput;
    private LinearLayout weightLayout;
    // 地区
    private TextView areaView;
    // 宝宝出生
    private TextView childDayView;
    // 爸爸手机号
    private EditText bbqySjhInput;
    // 街道
    private TextView streetView;
    private TextView xgbsView;
    // 其他疾病
    private TextView qtjbView;
    // 妊娠服务相关布局
    private LinearLayout pregnantLayout;
    /**
     * Read once in loadUserId, with an empty-string default. It is the suffix of the preference
     * key for the service flag and the "userid" request parameter, so it must be set before either
     * is used.
     */
    private String userId;

    /**
     * 获取地区代码对应的地区名称
     *
     * @param codes 地区代码
     * @return 地区名称
     */
    private String queryRegionName(String codes) {
        // Stays empty when no row matches, so callers get "" rather than null for an unknown code.
        String names = "";
        // Each call opens and closes its own database, so a profile load opens it twice: once for
        // the province and once for the city.
        DatabaseHelper dbUtils = new DatabaseHelper(this);
        dbUtils.openDatabase();
        SQLiteDatabase db = dbUtils.getDatabase();
        String sql = "select NodeName from settree where NodeID = ?";
        Logger.log(TAG, "sql语句：" + sql);
        Cursor cur = db.rawQuery(sql, new String[]{codes});
        // Only the first matching row is read, so duplicate NodeID rows would not change the
        // result.
        if (cur.moveToNext()) {
            names = cur.getString(0);
            // Drops the first character of the stored name. An empty or null NodeName would throw
            // here; fillUserInfo catches any exception from this lookup and falls back to empty
            // names.
            names = names.substring(1);
            Logger.log(TAG, "查表得到地区：" + names);
        }
        cur.close();
        db.close();
        dbUtils.closeDatabase();
        return names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_account_info_show);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary),
                0);
        initViews();
        // loadUserId has to run before updateServiceVisibility, because the preference key and the
        // request both use userId.
        loadUserId();
        updateServiceVisibility();
    }

    private void initViews() {
        TitleView titleView = findViewById(R.id.titleView);
        titleView.setTitle(context.getString(R.string.account_info_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        nameInput = findViewById(R.id.name);
        phoneInput = findViewById(R.id.phone);
        sexView = findViewById(R.id.sex);
        birthdayView = findViewById(R.id.birthday);

        heightInput = findViewById(R.id.height);
        heightLayout = findViewById(R.id.account_info_show_height_ly);
        weightInput = findViewById(R.id.weight);
        weightLayout = findViewById(R.id.account_info_show_weight_ly);

        areaView = findViewById(R.id.area);
        childDayView = findViewById(R.id.txt_child_day);
        bbqySjhInput = findViewById(R.id.et_dad);
        streetView = findViewById(R.id.et_street);
        xgbsView = findViewById(R.id.txt_xgbs);
        qtjbView = findViewById(R.id.txt_qtjb);
        pregnantLayout = findViewById(R.id.layout_pregnant);
        findViewById(R.id.save).setOnClickListener(this);
    }

    private void loadUserId() {
        userId = PrefsUtils.getString(this, "user_id", "");
    }

    private void updateServiceVisibility() {
        int serviceMode = PrefsUtils.getInt(this, "service_mode_" + userId);
        Logger.log(TAG, "本地是否包含妊娠服务：" + serviceMode);
        // Only the value 1 shows the pregnancy section; any other stored value, including a
        // missing key's default, hides it.
        if (serviceMode == 1) {
            pregnantLayout.setVisibility(View.VISIBLE);
        } else {
            pregnantLayout.setVisibility(View.GONE);
        }
        // The network load runs after the visibility is set, so the pregnancy fields already have
        // their final visibility when the reply fills them.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // With no network the request is skipped and the views keep their layout defaults.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(context.getString(R.string.tip_network_none));
        } else {
            showLoading(null);
            // The request is tagged with this activity, which gives OkGo a handle to cancel it by
            // tag.
            OkGo.post("http://www.service-host.example:8133/webs/app_jk/app_grxxcx_ls.jsp").tag(this)
                    .params("userid", userId)
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            UserInfoShowActivity.this.dismissLoading();
                            String result = s.trim();
                            Log.i(TAG, "个人信息："
                                    + result);
                            // A blank reply after trimming counts as a network error.
                            if (TextUtils.isEmpty(result)) {
                                ToastUtils.show(context.getString
                                        (R.string.tip_network_error));
                            } else if (!result.equals("false")) {
                                fillUserInfo(result);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            UserInfoShowActivity.this.dismissLoading();
                            ToastUtils.show(context.getString(R.string
                                    .tip_network_error));
                        }
                    });
        }
    }

    protected void fillUserInfo(String result) {
        // Stays "" when parsing fails, for example a reply that is not an array, or an empty array
        // where get(0) throws. Gson returns null for empty input, so that path ends in the error
        // toast below.
        String json = "";
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject item = (JSONObject) jsonArray.get(0);
            json = item.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PeopleInfo peopleInfo = null;
        Gson gson = new Gson();
        try {
            peopleInfo = gson.fromJson(json, PeopleInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (peopleInfo != null) {
            String name = peopleInfo.getUsername();
            peopleInfo.getEmail();
            String sex = peopleInfo.getGender();
            String birthday = peopleInfo.getBirthday();
            int sg = peopleInfo.getSg();
            int tz = peopleInfo.getTz();
            String phone = peopleInfo.getPhone();
            int province = peopleInfo.getProvince();
            int city = peopleInfo.getCity();
            peopleInfo.getYflc();
            String ycq = peopleInfo.getYcq();
            String bbqy_sjh = peopleInfo.getBbqy_sjh();
            String jd = peopleInfo.getJd();
            String xgbs = peopleInfo.getXgbs();
            String qtjb = peopleInfo.getQtjb();

            nameInput.setText(name);
            // A gender of "0" shows the female label, and any other value shows the male label.
            sexView.setText(sex.equals("0") ? context.getString(R.string
                    .account_info_female) : context.getString(R.string
                    .account_info_male));
            birthdayView.setText(birthday);
            // A height of zero or less hides the whole row instead of showing 0; the weight row
            // below follows the same rule.
            if (sg <= 0) {
                heightLayout.setVisibility(View.GONE);
            } else {
                heightLayout.setVisibility(View.VISIBLE);
                heightInput.setText(String.valueOf(sg));
            }
            if (tz <= 0) {
                weightLayout.setVisibility(View.GONE);
            } else {
                weightLayout.setVisibility(View.VISIBLE);
                weightInput.setText(String.valueOf(tz));
            }
            phoneInput.setText(phone);

            String provinceName;
            String cityName;
            try {
                // The int codes become strings, so that they can be bound as the NodeID query
                // argument.
                provinceName = queryRegionName(province + "");
                cityName = queryRegionName(city + "");
            } catch (Exception e) {
                provinceName = "";
                cityName = "";
            }
            // Starting from the province name covers the case of a province with no city.
            // Examples: province "A" with city "B" gives "A - B"; "A" with "A" gives "A"; an empty
            // province with city "B" gives "B"; both empty give "".
            String area = provinceName;
            if (TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName)) {
                area = "";
            } else {
                if (!TextUtils.isEmpty(cityName)) {
                    if (!TextUtils.isEmpty(provinceName)) {
                        if (!provinceName.equals(cityName)) {
                            area = provinceName + " - " + cityName;
                        } else {
                            area = provinceName;
                        }
                    } else {
                        area = cityName;
                    }
                }
            }
            areaView.setText(area);
            childDayView.setText(ycq);
            bbqySjhInput.setText(bbqy_sjh);
            streetView.setText(jd);
            xgbsView.setText(xgbs);
            qtjbView.setText(qtjb);
        } else {
            ToastUtils.show(context.getString(R.string.tip_network_error));
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the save button only close the screen; no edited field is
        // stored.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.save) {
            finish();
        }
    }
}
