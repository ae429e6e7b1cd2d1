/*
 * Builds the health tab, which has a title that follows login state, a banner shown while
 * notifications are off, a three-column services grid, seven report pages behind a link tab, and a
 * habit summary. Both onResume and refresh run updateContent, which reloads each section in turn.
 * The services list and its adapter are passed to HealthyServiceManager for loading and unread
 * counts. Habit data is first shown from a per-user cache, then replaced and re-cached when the
 * server answers with result 1. Clicks that need an account send logged-out users to login, and
 * EventBus events trigger extra unread refreshes between onCreateView and onDestroyView.
 */
package com.jalvera.module.main.ui.healthy;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.util.CacheManager;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NotificationUtils;
import com.jalvera.lib.common.widget.BadgeView;
import com.jalvera.lib.common.widget.GridItemDecoration;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.BDKHealthyServiceAdapter;
import com.jalvera.module.main.data.BDKHealthyHabitData;
import com.jalvera.module.main.data.BDKHealthyServiceData;
import com.jalvera.module.main.data.BDKResultDao;
import com.jalvera.module.main.event.AnalysisEvent;
import com.jalvera.module.main.manager.HealthyServiceManager;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfActivity;
import com.jalvera.module.main.ui.healthy.buy.service.BDKHealthyBuyServiceEcgActivity;
import com.jalvera.module.main.ui.healthy.help.BDKHealthyHelpActivity;
import com.jalvera.module.main.ui.healthy.message.BDKHealthyMessageActivity;
import com.jalvera.module.main.ui.healthy.qr.BDKHealthyCaptureActivity;
import com.jalvera.module.main.ui.healthy.report.BDKHealthyReportFragment;
import com.jalvera.module.main.widget.ViewPagerForScrollView;
import com.jalvera.module.main.widget.habit.BDKHealthyHabit;
import com.jalvera.module.main.widget.habit.HabitItem;
import com.jalvera.module.main.widget.linktab.LinkTabItem;
import com.jalvera.module.main.widget.linktab.LinkTabView;
import com.jalvera.module.main.widget.linktab.PagerBottomAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 健康
 */
public class BDKHealthyFragment extends BaseFragment implements View.OnClickListener,
        BDKHealthyServiceAdapter.OnServiceClickListener, PagerBottomAdapter.OnTabSelectListener {
    /**
     * The list is static, so every instance of this fragment shares it; this class only clears it,
     * in onDestroyView.
     */
    public static List<String> habitKeys = new ArrayList<>();
    // 健康习惯数据
    private List<HabitItem> habitItems = new ArrayList<>();
    private TextView titleText;
    private LinearLayout scanLayout;
    private LinearLayout notificationLayout;
    private TextView notificationCancelText;
    private ImageView notificationOpenIcon;
    private LinearLayout messageLayout;
    private ImageView messageIcon;
    private BadgeView messageBadge;
    private LinearLayout buyLayout;
    private LinearLayout helpLayout;
    private LinearLayout newsLayout;
    /**
     * The same list goes to the adapter and to HealthyServiceManager; onItemClick reads it by grid
     * position and treats its last entry as service management.
     */
    private List<BDKHealthyServiceData> services = new ArrayList<>();
    private RecyclerView serviceRecycler;
    private BDKHealthyServiceAdapter serviceAdapter;
    private LinkTabView linkTabView;
    private ViewPagerForScrollView reportPager;
    // 当前报告页面所在位置和日期
    private int selectedIndex;
    /**
     * Starts null; while it is empty, showReport records the index but refreshes no page.
     */
    private String selectedDate;
    // 健康习惯
    private BDKHealthyHabit habitView;
    /**
     * Holds exactly seven pages, rebuilt in initLinkTab; showReport indexes into it, so the index
     * must be 0 to 6.
     */
    private ArrayList<Fragment> reportFragments = new ArrayList<>();

    /**
     * 打开指定页面，加载指定日期的报告
     *
     * @param index tab页索引
     * @param date  日期
     */
    private void showReport(int index, String date) {
        // The index and date are stored even when the date is empty, so updateContent can replay
        // the last selection on the next resume.
        selectedIndex = index;
        selectedDate = date;
        // The cast holds because initLinkTab creates every element as BDKHealthyReportFragment; an
        // index outside the seven pages throws IndexOutOfBoundsException.
        BDKHealthyReportFragment reportFragment = (BDKHealthyReportFragment) reportFragments.get(index);
        if (reportFragment != null && !TextUtils.isEmpty(date)) {
            reportFragment.refreshPage(date);
        }
    }

    /**
     * 初始化服务列表
     *
     * @param view Fragment显示的View
     */
    private void initServiceList(View view) {
        serviceRecycler = view.findViewById(R.id.healthy_rv);
        // Services appear three per row, and the divider decoration is given the same count of 3.
        serviceRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        serviceRecycler.addItemDecoration(new GridItemDecoration(3, activity.getResources().getColor(R.color.healthy_line)));
        serviceAdapter = new BDKHealthyServiceAdapter(activity, services);
        serviceRecycler.setAdapter(serviceAdapter);
        serviceAdapter.setOnServiceClickListener(this);
    }

    /**
     * 显示健康习惯数据
     *
     * @param dao 服务器返回的数据，为null时读取缓存
     */
    private void applyHabitData(BDKHealthyHabitData dao) {
        // A null argument means the cache is used: the value fetchHabitData last stored under
        // HABIT plus the user id. If nothing is cached, dao stays null and every row below is
        // added as not done.
        if (dao == null) {
            dao = (BDKHealthyHabitData) CacheManager.getInstance(activity).get("HABIT" + UserPrefs.getUserId(activity));
        }
        // Cleared first because a load applies data twice, once from cache and once from the
        // server, and rows must not pile up.
        habitItems.clear();
        String userId = UserPrefs.getUserId(activity);
        int doneCount = 0;
        // The fetal row exists only in pregnancy mode, with or without data.
        if (HealthyServiceManager.isPregnancyMode(activity, userId)) {
            if (dao == null) {
                habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_fetal), 0));
            } else {
                // Only a value of exactly 1 counts as done; any other value still adds the row,
                // carrying that value.
                if (dao.getTx() == 1) {
                    doneCount++;
                }
                habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_fetal), dao.getTx()));
            }
        }
        // The ECG row is added in every case.
        if (dao == null) {
            habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_ecg), 0));
        } else {
            if (dao.getEcg() == 1) {
                doneCount++;
            }
            habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_ecg), dao.getEcg()));
        }

        // With no data, the pressure, oxygen and sugar rows are all added with 0. With data, each
        // is added only when its service is enabled. Example: outside pregnancy mode, with only
        // pressure enabled and data whose ECG and pressure values are both 1, two rows are added
        // and doneCount is 2.
        if (dao == null) {
            habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_pressure), 0));
        } else {
            if (HealthyServiceManager.isXyEnabled(activity, userId)) {
                if (dao.getBp() == 1) {
                    doneCount++;
                }
                habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_pressure), dao.getBp()));
            }
        }
        if (dao == null) {
            habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_oxygen), 0));
        } else {
            if (HealthyServiceManager.isXbbEnabled(activity, userId)) {
                if (dao.getXy() == 1) {
                    doneCount++;
                }
                habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_oxygen), dao.getXy()));
            }
        }
        if (dao == null) {
            habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_sugar), 0));
        } else {
            if (HealthyServiceManager.isXtEnabled(activity, userId)) {
                if (dao.getPo() == 1) {
                    doneCount++;
                }
                habitItems.add(new HabitItem(activity.getString(R.string.healthy_habit_sugar), dao.getPo()));
            }
        }
        // doneCount is raised only next to an add, so it never exceeds the number of rows passed
        // here.
        habitView.setHabits(doneCount, habitItems);
    }

    /**
     * 初始化报告页面
     */
    private void initLinkTab(View view) {
        // Cleared so that a recreated view does not append a second set of seven pages.
        reportFragments.clear();
        for (int i = 0; i < 7; i++) {
            reportFragments.add(new BDKHealthyReportFragment());
        }
        linkTabView = view.findViewById(R.id.healthy_lt);
        reportPager = view.findViewById(R.id.healthy_vp);
        linkTabView.setSelectedListener(this);
        linkTabView.setViewPager(reportPager, getChildFragmentManager(), reportFragments);
        linkTabView.setLimitWeek(4, Calendar.SUNDAY);
    }

    /**
     * 更新界面
     */
    private void updateContent() {
        // The title shows the username when logged in, otherwise a not-logged-in text.
        if (UserPrefs.isLoggedIn(activity)) {
            titleText.setText(UserPrefs.getUsername(activity));
        } else {
            titleText.setText(activity.getString(R.string.healthy_not_login));
        }
        // 通知已开启时隐藏提示栏
        if (NotificationUtils.isNotificationEnabled(activity)) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
        }
        // The service list, its unread counts and the message badge are all reloaded on every
        // pass. The count refresh receives the same list and adapter just handed to
        // loadServiceList.
        HealthyServiceManager.loadServiceList(activity, services, serviceAdapter);
        HealthyServiceManager.refreshUnreadCounts(activity, 1, 3, services, serviceAdapter);
        HealthyServiceManager.loadUnreadBadge(activity, messageBadge);
        // Replays the last tab and date, so the selected report page refreshes when the user
        // returns.
        showReport(selectedIndex, selectedDate);

        loadHabit();
    }

    /**
     * 加载当日或者缓存健康习惯数据
     */
    private void loadHabit() {
        // The cache is applied first so the panel has content at once; a successful network result
        // replaces it afterwards.
        applyHabitData(null);
        // 获取当日健康习惯数据
        fetchHabitData();
    }

    /**
     * 获取当日健康习惯数据
     */
    private void fetchHabitData() {
        // Captured once, so the cache key in the callback belongs to the user the request was made
        // for.
        final String userId = UserPrefs.getUserId(activity);
        // Without a user id no request is sent, and the cached or all-zero view stays.
        if (!TextUtils.isEmpty(userId)) {
            // The request is tagged with this fragment and posts the user id, today's date as
            // formatted by DateUtil, and type 2.
            com.lzy.okgo.OkGo.post("http://www.healthcloud.example:8133/webs/app_jk/app_25/health_habit.jsp")
                    .tag(this)
                    .params("userid", userId)
                    .params("time", DateUtil.formatDate(System.currentTimeMillis()))
                    .params("type", 2).execute(new StringCallback() {
                @Override
                public void onSuccess(String content, Call call, Response response) {
                    // Trimming makes a whitespace-only body count as empty.
                    content = content.trim();
                    LogUtils.log(pageName, "健康习惯：" + content);
                    if (!TextUtils.isEmpty(content)) {
                        BDKResultDao<BDKHealthyHabitData> dao = null;
                        // Malformed JSON is caught and printed, which leaves dao null, so nothing
                        // is cached or shown.
                        try {
                            Type type = new TypeToken<BDKResultDao<BDKHealthyHabitData>>() {
                            }.getType();
                            dao = new Gson().fromJson(content, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only result 1 is accepted; any other value keeps the cached view.
                        if (dao != null && dao.getResult() == 1) {
                            // Cached for 31 * 24 * 3600 = 2,678,400 seconds before it is shown.
                            BDKHealthyHabitData habitData = dao.getData();
                            // 缓存31天
                            CacheManager.getInstance(activity).put("HABIT" + userId, habitData, 31 * 24 * 3600);
                            applyHabitData(habitData);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(int position) {
        // An empty list has no cells to map a position to, so the click is ignored.
        if (services.isEmpty()) {
            return;
        }
        int size = services.size();
        BDKHealthyServiceData data = services.get(position);
        if (data != null) {
            int moduleType = data.getModuleType();

            // Type 0 tiles do nothing. This test runs before the last-item test, so a last tile of
            // type 0 also does nothing.
            if (moduleType == 0) {
                return;
            }

            // 最后一项为服务管理
            if (size != 0 && size == position + 1) {
                if (UserPrefs.isLoggedIn(activity)) {
                    Intent intent = new Intent(activity, BDKHealthyServiceManagerActivity.class);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(activity, BDKAccountUserLoginActivity.class));
                }
                return;
            }

            // Every other tile requires login before HealthyServiceManager opens it by module
            // type.
            if (!UserPrefs.isLoggedIn(activity)) {
                startActivity(new Intent(activity, BDKAccountUserLoginActivity.class));
                return;
            }
            HealthyServiceManager.openService(activity, moduleType);
        }
    }

    @Override
    public void onTabSelected(boolean firstSelect, int position, LinkTabItem tabItem) {
        // A null tab item is ignored, which leaves the stored index and date unchanged.
        if (tabItem != null) {
            showReport(position, tabItem.getDate());
        }
    }

    /**
     * updateContent runs only when the fragment is added, since it uses the activity and the bound
     * views.
     */
    public void refresh() {
        if (isAdded()) {
            updateContent();
        }
    }

    /**
     * Events arrive on the main thread, so adapters and views can be updated directly. Codes 1, 5
     * and 6 each cause one unread refresh with a different first argument, and other codes are
     * ignored. The first test is not chained to the others, but the codes are distinct, so at most
     * one call runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAnalysisEvent(AnalysisEvent event) {
        int code = event.getValue();
        if (code == 1) {
            HealthyServiceManager.refreshUnreadCounts(activity, 2, 1, services, serviceAdapter);
        }
        if (code == 5) {
            HealthyServiceManager.refreshUnreadCounts(activity, 1, 1, services, serviceAdapter);
        } else if (code == 6) {
            HealthyServiceManager.refreshUnreadCounts(activity, 3, 1, services, serviceAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Scanning needs login and the camera permission. After a grant, DisplayUtils still checks
        // that the camera can be used before the capture screen opens; otherwise a toast is shown.
        if (id == R.id.healthy_scan_ly) {
            if (UserPrefs.isLoggedIn(activity)) {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissionsWithCallback(new Callback() {
                    @Override
                    public void onSuccess(String permission) {
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                if (DisplayUtils.isCameraUsable()) {
                                    Intent intent = new Intent(activity, BDKHealthyCaptureActivity.class);
                                    activity.startActivity(intent);
                                } else {
                                    ToastUtil.showToast(activity.getString(R.string.circle_family_check_permission_tip));
                                }
                                break;
                        }
                    }

                    // Denial and completion take no action, so a refused permission leaves the
                    // user on this screen.
                    @Override
                    public void onError(String permission) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }, permissions);
            } else {
                activity.startActivity(new Intent(activity, BDKAccountUserLoginActivity.class));
            }
        } else if (id == R.id.healthy_notification_cancel_tv) {
            // Hides the banner only until the next updateContent, which shows it again while
            // notifications stay off.
            notificationLayout.setVisibility(View.GONE);
        } else if (id == R.id.healthy_notification_open_iv) {
            NotificationUtils.openNotificationSettings(activity);
        } else if (id == R.id.healthy_message_ly) {
            if (UserPrefs.isLoggedIn(activity)) {
                activity.startActivity(new Intent(activity, BDKHealthyMessageActivity.class));
            } else {
                activity.startActivity(new Intent(activity, BDKAccountUserLoginActivity.class));
            }
        } else if (id == R.id.healthy_buy_ly) {
            if (UserPrefs.isLoggedIn(activity)) {
                // User type "1" goes to the self-purchase screen, and any other type goes to the
                // ECG service purchase screen.
                if (UserPrefs.getUserType(activity).equals("1")) {
                    activity.startActivity(new Intent(activity, BDKHealthyBuySelfActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, BDKHealthyBuyServiceEcgActivity.class));
                }
            } else {
                activity.startActivity(new Intent(activity, BDKAccountUserLoginActivity.class));
            }
        } else if (id == R.id.healthy_help_ly) {
            // Help and news open without any login check.
            activity.startActivity(new Intent(activity, BDKHealthyHelpActivity.class));
        } else if (id == R.id.healthy_news_ly) {
            // The news page opens in the shared web view, with a fixed title and address passed
            // under key_web_view_data.
            Intent intent = new Intent(activity, BaseWebViewActivity.class);
            intent.putExtra("key_web_view_data", new BaseWebViewData(false,
                    activity.getResources().getString(R.string.healthy_news_title),
                    "http://www.healthcloud.example:8133/webs/healthinfo?action=app_list"));
            activity.startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_healthy, container, false);
        titleText = view.findViewById(R.id.healthy_title_tv);
        scanLayout = view.findViewById(R.id.healthy_scan_ly);
        scanLayout.setOnClickListener(this);
        notificationLayout = view.findViewById(R.id.bdk_notification_ly);
        notificationCancelText = view.findViewById(R.id.healthy_notification_cancel_tv);
        notificationCancelText.setOnClickListener(this);
        notificationOpenIcon = view.findViewById(R.id.healthy_notification_open_iv);
        notificationOpenIcon.setOnClickListener(this);
        // All views are bound here, before onResume runs updateContent, which reads every one of
        // them.
        initServiceList(view);
        messageLayout = view.findViewById(R.id.healthy_message_ly);
        messageLayout.setOnClickListener(this);
        messageIcon = view.findViewById(R.id.healthy_message_iv);
        // The badge is attached to the message icon, and loadUnreadBadge later sets its content.
        messageBadge = new BadgeView(activity, messageIcon);
        messageBadge.setTextSize(11.5f);
        buyLayout = view.findViewById(R.id.healthy_buy_ly);
        buyLayout.setOnClickListener(this);
        helpLayout = view.findViewById(R.id.healthy_help_ly);
        helpLayout.setOnClickListener(this);
        newsLayout = view.findViewById(R.id.healthy_news_ly);
        newsLayout.setOnClickListener(this);
        initLinkTab(view);
        habitView = view.findViewById(R.id.bdk_healthy_habit);
        // Each register is matched by the unregister in onDestroyView, so EventBus does not reject
        // a second registration when the view is recreated.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared static list is emptied every time this fragment's view is destroyed.
        habitKeys.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so all sections, including the habit network
        // request, reload each time.
        updateContent();
    }

}
