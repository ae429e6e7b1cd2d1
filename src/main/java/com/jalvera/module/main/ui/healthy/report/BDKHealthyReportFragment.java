/*
 * Shows one day's health report for the logged-in user in fetal, ECG, blood pressure, oxygen and
 * sugar sections. refreshPage stores the date and forces the visible hint. refreshIfVisible loads
 * only once the view exists, so whichever of refreshPage and onCreateView comes last starts the
 * load. loadReport paints the cached report at once, then requests the server copy and caches and
 * repaints it on success. Requests are tagged through the static BDKHealthyFragment.habitKeys
 * list, so starting a load cancels every earlier tagged request.
 */
package com.jalvera.module.main.ui.healthy.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.CacheManager;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKHealthyReportBPData;
import com.jalvera.module.main.data.BDKHealthyReportData;
import com.jalvera.module.main.data.BDKHealthyReportECGData;
import com.jalvera.module.main.data.BDKHealthyReportPOData;
import com.jalvera.module.main.data.BDKHealthyReportTXData;
import com.jalvera.module.main.data.BDKHealthyReportXYData;
import com.jalvera.module.main.data.BDKResultDao;
import com.jalvera.module.main.manager.HealthyServiceManager;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.healthy.BDKHealthyFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public class BDKHealthyReportFragment
        extends BaseFragment
{
    /**
     * Date row: loadReport hides it for an empty date and shows it otherwise.
     */
    private LinearLayout dateLayout;
    private TextView dateText;

    private ImageView emptyImage;

    private LinearLayout contentLayout;

    private LinearLayout fetalLayout;
    private TextView fetalText;

    private TextView ecgText;
    private TextView pressureText;
    private TextView oxygenText;
    private TextView sugarText;

    /**
     * Date last passed to refreshPage. It may be null or empty until then and is read by
     * refreshIfVisible.
     */
    private String date;
    /**
     * True from onCreateView until onDestroyView; refreshIfVisible touches views only while it is
     * set.
     */
    private boolean viewCreated = false;

    /**
     * A null report means "use the cache": it is read under "REPORT" + userId + date, the same key
     * loadReport writes. If the cache also has nothing, the section texts are left as they were
     * and only the empty image is shown.
     */
    private void showReport(BDKHealthyReportData report, String currentDate)
    {
        String userId = UserPrefs.getUserId(activity);
        if (report == null)
        {
            CacheManager cacheManager = CacheManager.getInstance(activity);
            report = (BDKHealthyReportData) cacheManager.get("REPORT" + UserPrefs.getUserId(activity) + currentDate);
        }
        // Stays true unless at least one section has ismeasure == 1, so sections that are disabled
        // or unmeasured never count as content.
        boolean isAllEmpty = true;
        if (report != null)
        {
            // 胎心·胎动
            if (HealthyServiceManager.isPregnancyMode(activity, userId))
            {
                // The fetal section is read only in pregnancy mode; otherwise it shows the "not
                // opened" text.
                BDKHealthyReportTXData tx = report.getTx();
                if (tx != null && tx.getIsmeasure() == 1)
                {
                    isAllEmpty = false;
                    String txl = tx.getTxl();
                    // Each part is its label plus the value, or "" when the value is empty. For
                    // example, txl "140" and an empty td give s1 only.
                    String s1 = !TextUtils.isEmpty(txl) ? activity.getString(R.string.healthy_report_fetal_txl) + txl : "";
                    String td = tx.getTd();
                    String s2 = !TextUtils.isEmpty(td) ? activity.getString(R.string.healthy_report_fetal_td) + td + activity.getString(R.string.healthy_report_fetal_c) : "";
                    // Joins the two parts with a full-width comma when both exist, otherwise shows
                    // whichever one is set. If both values are empty the text becomes empty even
                    // though the section counts as measured.
                    if (TextUtils.isEmpty(s1))
                        fetalText.setText(s2);
                    else if (TextUtils.isEmpty(s2))
                        fetalText.setText(s1);
                    else
                        fetalText.setText(String.format("%s，%s", s1, s2));
                }
                else
                {
                    // 未测量
                    fetalText.setText(activity.getString(R.string.healthy_report_not_measured));
                }
            }
            else
            {
                // 未开启
                fetalText.setText(activity.getString(R.string.healthy_report_not_opened));
            }
            // 心电
            BDKHealthyReportECGData ecg = report.getEcg();
            // Unlike the other sections, ECG has no enable check, so it is always either measured
            // or "not measured".
            if (ecg != null && ecg.getIsmeasure() == 1)
            {
                isAllEmpty = false;
                String level = ecg.getLevel();
                String s1 = !TextUtils.isEmpty(level) ? activity.getString(R.string.healthy_report_ecg_level) + level : "";
                String xl = ecg.getXl();
                String s2 = !TextUtils.isEmpty(xl) ? activity.getString(R.string.healthy_report_ecg_xl) + xl : "";
                if (TextUtils.isEmpty(s1))
                    ecgText.setText(s2);
                else if (TextUtils.isEmpty(s2))
                    ecgText.setText(s1);
                else
                    ecgText.setText(String.format("%s，%s", s1, s2));
            }
            else
            {
                // 未测量
                ecgText.setText(activity.getString(R.string.healthy_report_not_measured));
            }
            // 血压
            if(HealthyServiceManager.isXyEnabled(activity, userId))
            {
                // Blood pressure is read only when isXyEnabled is true for this user.
                BDKHealthyReportBPData bp = report.getBp();
                if (bp != null && bp.getIsmeasure() == 1)
                {
                    isAllEmpty = false;
                    String sys = bp.getSys();
                    String s1 = !TextUtils.isEmpty(sys) ? activity.getString(R.string.healthy_report_pressure_sys) + sys : "";
                    String dias = bp.getDias();
                    String s2 = !TextUtils.isEmpty(dias) ? activity.getString(R.string.healthy_report_pressure_dias) + dias : "";
                    if (TextUtils.isEmpty(s1))
                        pressureText.setText(s2);
                    else if (TextUtils.isEmpty(s2))
                        pressureText.setText(s1);
                    else
                        pressureText.setText(String.format("%s，%s", s1, s2));
                }
                else
                {
                    // 未测量
                    pressureText.setText(activity.getString(R.string.healthy_report_not_measured));
                }
            }
            else
            {
                // 未开启
                pressureText.setText(activity.getString(R.string.healthy_report_not_opened));
            }
            // 血氧
            if(HealthyServiceManager.isXbbEnabled(activity, userId))
            {
                // The oxygen section is gated by isXbbEnabled and reads the report's xy part.
                BDKHealthyReportXYData xy = report.getXy();
                if (xy != null && xy.getIsmeasure() == 1)
                {
                    isAllEmpty = false;
                    String bhd = xy.getBhd();
                    String s1 = !TextUtils.isEmpty(bhd) ? activity.getString(R.string.healthy_report_oxygen_bhd) + bhd : "";
                    String ml = xy.getMl();
                    String s2 = !TextUtils.isEmpty(ml) ? activity.getString(R.string.healthy_report_oxygen_ml) + ml : "";
                    if (TextUtils.isEmpty(s1))
                        oxygenText.setText(s2);
                    else if (TextUtils.isEmpty(s2))
                        oxygenText.setText(s1);
                    else
                        oxygenText.setText(String.format("%s，%s", s1, s2));
                }
                else
                {
                    // 未测量
                    oxygenText.setText(activity.getString(R.string.healthy_report_not_measured));
                }
            }
            else
            {
                // 未开启
                oxygenText.setText(activity.getString(R.string.healthy_report_not_opened));
            }
            // 血糖
            if(HealthyServiceManager.isXtEnabled(activity, userId))
            {
                // The sugar section is gated by isXtEnabled and reads the report's po part.
                BDKHealthyReportPOData po = report.getPo();
                if (po != null && po.getIsmeasure() == 1)
                {
                    isAllEmpty = false;
                    String before = po.getBefore();
                    String s1 = !TextUtils.isEmpty(before) ? activity.getString(R.string.healthy_report_sugar_before) + before : "";
                    String after = po.getAfter();
                    String s2 = !TextUtils.isEmpty(after) ? activity.getString(R.string.healthy_report_sugar_after) + after : "";
                    if (TextUtils.isEmpty(s1))
                        sugarText.setText(s2);
                    else if (TextUtils.isEmpty(s2))
                        sugarText.setText(s1);
                    else
                        sugarText.setText(String.format("%s，%s", s1, s2));
                }
                else
                {
                    // 未测量
                    sugarText.setText(activity.getString(R.string.healthy_report_not_measured));
                }
            }
            else
            {
                // 未开启
                sugarText.setText(activity.getString(R.string.healthy_report_not_opened));
            }
        }
        // Swaps between the report and the "no data" image; the two views are never visible
        // together.
        if (isAllEmpty) {
            contentLayout.setVisibility(View.GONE);
            emptyImage.setImageResource(R.mipmap.bdk_data_empty);
            emptyImage.setVisibility(View.VISIBLE);
        }
        else {
            emptyImage.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from both refreshPage and onCreateView. Both the view flag and the visible hint must
     * hold, which is why refreshPage sets the hint before calling here.
     */
    private void refreshIfVisible()
    {
        if (viewCreated && getUserVisibleHint())
        {
            LogUtils.log(pageName,"页面刷新:" + date);
            if (UserPrefs.isLoggedIn(activity))
            {
                loadReport(date);
            }
            else // 未登录
            {
                contentLayout.setVisibility(View.GONE);
                // When logged out, the date text is still filled in, but the report is hidden
                // behind the not-logged-in image and nothing is loaded.
                dateText.setText(TextUtils.isEmpty(date)?"":date);
                emptyImage.setImageResource(R.mipmap.bdk_not_login);
                emptyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadReport(final String currentDate)
    {
        // With an empty date, only the date row is hidden. There is no cache read or request, and
        // the report views keep their previous state.
        if (TextUtils.isEmpty(currentDate))
            dateLayout.setVisibility(View.GONE);
        else
        {
            dateText.setText(currentDate);
            dateLayout.setVisibility(View.VISIBLE);
            // Paints cached data right away, so the page has content while the request is in
            // flight.
            showReport(null, currentDate);
            // 释放老的请求
            for (int i = 0; i < BDKHealthyFragment.habitKeys.size(); i++)
            {
                Object tag = BDKHealthyFragment.habitKeys.get(i);
                OkGo.getInstance().cancelTag(tag);
            }
            // The tag list is static and shared, so clearing it after cancelling leaves only this
            // request tracked.
            BDKHealthyFragment.habitKeys.clear();
            // The tag includes the date, so a later load for any date cancels this request through
            // the loop above.
            final String id = "healthy_report" + currentDate;
            BDKHealthyFragment.habitKeys.add(id);
            OkGo.get("http://health.example:8133/webs/app_jk/app_25/my_habit.jsp").tag(id)
                    .params("userid",UserPrefs.getUserId(activity))
                    .params("time", currentDate)
                    .params("type", 2).execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // Whitespace is trimmed first, so a body of only whitespace counts as empty
                    // and is ignored.
                    s = s.trim();
                    Log.d(pageName, currentDate + "我的健康:" + s);
                    if (!TextUtils.isEmpty(s))
                    {
                        BDKResultDao<BDKHealthyReportData> result = null;
                        // A parse failure is only printed; result stays null and the cached view
                        // painted earlier remains.
                        try {
                            Type type = new TypeToken<BDKResultDao<BDKHealthyReportData>>(){}.getType();
                            result = new Gson().fromJson(s,type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only result code 1 updates the cache and the screen; any other code
                        // leaves the cached display in place.
                        if (result != null && result.getResult() == 1) {
                            BDKHealthyReportData report = result.getData();
                            // 更新缓存
                            CacheManager cacheManager = CacheManager.getInstance(activity);
                            // Writes under the same key showReport reads, with 2678400 passed as
                            // CacheManager's expiry argument.
                            cacheManager.put("REPORT" + UserPrefs.getUserId(activity) + currentDate, report, 2678400);
                            // 显示数据
                            showReport(report, currentDate);
                        }
                    }
                }
            });
        }
    }

    /**
     * Can be called before the view exists: the date is stored, and onCreateView performs the load
     * later.
     */
    public void refreshPage(String currentDate)
    {
        LogUtils.log(pageName, "refreshPage:" + currentDate + ",getUserVisibleHint:" + getUserVisibleHint());
        this.date = currentDate;
        setUserVisibleHint(true);
        refreshIfVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.bdk_healthy_report, container,false);
        // 日期
        dateLayout = (LinearLayout) view.findViewById(R.id.healthy_report_date_ly);
        dateText = (TextView) view.findViewById(R.id.healthy_report_date_tv);

        // 空图片
        emptyImage = (ImageView) view.findViewById(R.id.healthy_report_iv);

        // 报告
        contentLayout = (LinearLayout) view.findViewById(R.id.healthy_report_content_ly);
        // 胎心·胎动
        fetalLayout = (LinearLayout) view.findViewById(R.id.healthy_report_fetal_ly);
        // The fetal row is always visible; showReport signals a disabled mode through its text
        // instead.
        fetalLayout.setVisibility(View.VISIBLE);
        fetalText = (TextView) view.findViewById(R.id.healthy_report_fetal_tv);
        // 心电
        ecgText = (TextView) view.findViewById(R.id.healthy_report_ecg_tv);
        // 血压
        pressureText = (TextView) view.findViewById(R.id.healthy_report_pressure_tv);
        // 血氧
        oxygenText = (TextView) view.findViewById(R.id.healthy_report_oxygen_tv);
        // 血糖
        sugarText = (TextView) view.findViewById(R.id.healthy_report_sugar_tv);

        // The flag is set before refreshIfVisible, so a refreshPage that arrived before the view
        // was built is carried out now.
        viewCreated = true;
        refreshIfVisible();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, refreshPage only stores the date until the next onCreateView.
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates. A change of visibility alone does not start a load; loading comes from
        // refreshPage or onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
