/*
 * Builds the pressure module's home screen: four tiles each open another activity and log an
 * analytics event, and a badge over the manage tile shows a stored per-user message count. A
 * banner pager shows the items delivered through onIntegerListReady. When that list arrives, the
 * activity builds one indicator dot per item, sizes the banner to the screen width, installs the
 * adapter and starts AutoScrollHandler. That handler advances the pager every five seconds and
 * wraps back to the first page. onDestroy stops the scroller and detaches the presenter.
 */
package com.jalvera.module.pressure.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BadgeView;
import com.jalvera.lib.common.widget.ChildViewPager;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.adapter.BDKPressureMainBannerAdapter;
import com.jalvera.module.pressure.mvp.presenter.impl.BannerPresenter;
import com.jalvera.module.pressure.callback.IntegerListCallback;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.ui.expert.BDKPressureExpertActivity;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleActivity;
import com.jalvera.module.pressure.ui.record.BDKPressureRecordActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 血压模块首页
 */
public class BDKPressueMainActivity extends BaseActivity implements
        View.OnClickListener, IntegerListCallback {

    private RelativeLayout bannerLayout;
    private ChildViewPager bannerPager;
    private LinearLayout dotContainer;
    private BadgeView badgeView;

    private BannerPresenter presenter;

    /**
     * Created together with the activity and holding it only weakly; it posts nothing until start
     * is called from onIntegerListReady.
     */
    private AutoScrollHandler autoScroller = new AutoScrollHandler(this);

    private void initViews() {
        TitleView titleView = ((TitleView) findViewById(R.id.pressure_main_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.bp_main_title));
        bannerLayout = ((RelativeLayout) findViewById(R.id.layout_vp));
        bannerPager = ((ChildViewPager) findViewById(R.id.blood_vp));
        dotContainer = ((LinearLayout) findViewById(R.id.blood_point_container));
        findViewById(R.id.layout_blood_measure).setOnClickListener(this);
        findViewById(R.id.layout_blood_manage).setOnClickListener(this);
        findViewById(R.id.layout_blood_record).setOnClickListener(this);
        findViewById(R.id.layout_blood_expert).setOnClickListener(this);
        ImageView view = ((ImageView) findViewById(R.id.img_blood_manage));
        // The badge is attached to the manage tile's image, and refreshBadge shows or hides it on
        // each resume.
        badgeView = new BadgeView(this, view);
    }

    private void refreshBadge() {
        // The key ends with the current user id, so each user has a separate stored count.
        int msgCount = PrefsUtil.getIntOrMinusOne(getApplicationContext(), "key_pressure_msg_count" + PressureNavigator.getUserId(activity));
        // Only a positive count is displayed; zero or any negative value hides the badge.
        if (msgCount > 0) {
            badgeView.setText(String.valueOf(msgCount));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Moves one page forward and wraps from the last page to the first, so with 3 pages the
     * sequence is 0, 1, 2, 0. The adapter must already be set, which holds because the scroller
     * starts only after setAdapter.
     */
    private void advanceBanner() {
        int currentItem = bannerPager.getCurrentItem();
        if (currentItem != bannerPager.getAdapter().getCount() - 1) {
            bannerPager.setCurrentItem(currentItem + 1);
        } else {
            bannerPager.setCurrentItem(0);
        }
    }

    @Override
    public void onIntegerListReady(List<Integer> result) {
        // Clearing the old dots keeps a repeated delivery from appending a second set.
        dotContainer.removeAllViews();
        for (int i = 0; i < result.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.bdk_pressure_main_banner_shape_dot_nomal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DisplayUtils.dp2px(activity, 6.0F),
                    DisplayUtils.dp2px(activity, 6.0F));
            layoutParams.bottomMargin = DisplayUtils.dp2px(activity, 12.0F);
            // The first dot starts highlighted to match the pager's initial page 0 and has no left
            // margin; each later dot sits 8dp from its neighbour.
            if (i != 0) {
                layoutParams.leftMargin = DisplayUtils.dp2px(activity, 8.0F);
            } else {
                dot.setBackgroundResource(R.drawable.bdk_pressure_main_banner_shape_dot_primary);
            }
            dotContainer.addView(dot, layoutParams);
        }
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        // Keeps the banner at a 1080:500 ratio of the screen width; for example, a 720px-wide
        // screen gives 720*500/1080 = 333px after integer division.
        layoutParams.height = dm.widthPixels * 500 / 1080;
        layoutParams.width = dm.widthPixels;
        bannerLayout.setLayoutParams(layoutParams);
        bannerPager.setAdapter(new BDKPressureMainBannerAdapter(this, result));
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int childCount = dotContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View dot = dotContainer.getChildAt(i);
                    // Maps the page to a dot by modulo, so with 3 dots page 4 highlights dot 1.
                    int p = position % childCount;
                    dot.setBackgroundResource(p == i ? R.drawable.bdk_pressure_main_banner_shape_dot_primary : R.drawable.bdk_pressure_main_banner_shape_dot_nomal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // start clears any pending run before posting, so a repeated delivery never leaves two
        // timers running.
        autoScroller.start();
    }

    @Override
    public void onClick(View v) {
        // left_imgBtn is the title button registered in initViews. The other four ids are the
        // tiles; each starts its activity and then sends a MobclickAgent event.
        if (v.getId() == R.id.left_imgBtn) {
            this.finish();
        } else if (v.getId() == R.id.layout_blood_measure) {
            this.startActivity(new Intent(this, BDKPressureMeasureSingleActivity.class));
            MobclickAgent.onEvent(activity, "event_bp_home_measure");
        } else if (v.getId() == R.id.layout_blood_manage) {
            this.startActivity(new Intent(this, BDKPressureManageActivity.class));
            MobclickAgent.onEvent(activity, "event_bp_home_manage");
        } else if (v.getId() == R.id.layout_blood_record) {
            this.startActivity(new Intent(this, BDKPressureRecordActivity.class));
            MobclickAgent.onEvent(activity, "event_bp_home_record");
        } else if (v.getId() == R.id.layout_blood_expert) {
            this.startActivity(new Intent(this, BDKPressureExpertActivity.class));
            MobclickAgent.onEvent(activity, "event_bp_home_expert");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_main_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Views must be found before the presenter starts loading, because onIntegerListReady uses
        // the fields that initViews sets.
        initViews();
        presenter = new BannerPresenter(this, this);
        presenter.loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the posted runnable ends the five-second cycle; without it, run would keep
        // reposting for as long as the weak reference still held the activity.
        autoScroller.stop();
        presenter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the badge reflects any count stored while other screens were
        // open.
        refreshBadge();
    }

    /**
     * A Handler that is also its own Runnable, so start, stop and run all post or remove the same
     * object. The weak reference keeps a pending post from holding a destroyed activity reachable,
     * and once the reference is cleared, run stops reposting.
     */
    private static final class AutoScrollHandler extends Handler implements Runnable {

        private final WeakReference<BDKPressueMainActivity> activityRef;

        AutoScrollHandler(BDKPressueMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void start() {
            stop();
            postDelayed(this, 5000);
        }

        public void stop() {
            removeCallbacks(this);
        }

        @Override
        public void run() {
            BDKPressueMainActivity activity = activityRef.get();
            if (null != activity) {
                activity.advanceBanner();
                // Reposts itself, so the scroll repeats every 5000 ms until stop is called or the
                // activity is gone.
                postDelayed(this, 5000);
            }
        }
    }
}
