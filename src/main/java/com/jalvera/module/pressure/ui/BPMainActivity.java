/*
 * Builds the blood-pressure home screen: a title bar with a back button, four tiles that each open
 * a sub-activity and log an analytics event, a badge on the manage tile, and an auto-rotating
 * banner pager with dot indicators. onCreate inflates the layout, wires the views and starts a
 * BPMessageLoader. showBanners, the BannerDotsListener callback, builds one dot per banner, sizes
 * the banner, attaches the adapter and starts AutoScrollHandler. The handler then advances the
 * pager every 5 seconds until onDestroy stops it. The badge is reread from preferences in each
 * onResume.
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

import com.jalvera.lib.common.util.DimenUtils;
import com.jalvera.lib.common.util.PrefsUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.BadgeView;
import com.jalvera.lib.common.widgets.ChildViewPager;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.adapter.BPBannerAdapter;
import com.jalvera.module.pressure.data.loader.BPMessageLoader;
import com.jalvera.module.pressure.util.UserSession;
import com.jalvera.module.pressure.ui.expert.BPExpertMainActivity;
import com.jalvera.module.pressure.ui.manage.BPManageMainActivity;
import com.jalvera.module.pressure.ui.measure.BPMeasureMainActivity;
import com.jalvera.module.pressure.ui.record.BPRecordMainActivity;
import com.jalvera.module.pressure.widgets.BannerDotsListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * BP main activity class
 */
public class BPMainActivity extends BaseActivity implements View.OnClickListener, BannerDotsListener {

    /**
     * Created and loaded in onCreate and released in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BPMessageLoader messageLoader;

    private RelativeLayout bannerLayout;
    private ChildViewPager bannerPager;
    private LinearLayout dotContainer;
    /**
     * Built in the constructor, so it exists before onCreate and before any banner callback can
     * start it.
     */
    private BPMainActivity.AutoScrollHandler scrollHandler;
    /**
     * Assigned in initViews; updateBadge relies on that having run, which holds because onResume
     * follows onCreate.
     */
    private BadgeView manageBadge;

    public BPMainActivity() {
        scrollHandler = new BPMainActivity.AutoScrollHandler(this);
    }

    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);

        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(context.getString(R.string.bp_main_title));

        bannerLayout = (RelativeLayout) findViewById(R.id.layout_vp);
        bannerPager = (ChildViewPager) findViewById(R.id.blood_vp);
        dotContainer = (LinearLayout) findViewById(R.id.blood_point_container);

        findViewById(R.id.layout_blood_measure).setOnClickListener(this);
        findViewById(R.id.layout_blood_manage).setOnClickListener(this);
        findViewById(R.id.layout_blood_record).setOnClickListener(this);
        findViewById(R.id.layout_blood_expert).setOnClickListener(this);

        ImageView imgManage = (ImageView) findViewById(R.id.img_blood_manage);

        // The badge is anchored to the manage tile's icon and stays hidden until updateBadge finds
        // a positive count.
        manageBadge = new BadgeView(this, imgManage);
    }

    /**
     * The preference key is per user: the fixed prefix plus the current user id, so each account
     * keeps its own unread count.
     */
    private void updateBadge() {

        int count = PrefsUtils.getInt(getApplicationContext(), "key_pressure_msg_count" + UserSession.getUserId(context));

        // Any count above zero is shown as its decimal text, for example 3 shows "3"; zero or a
        // negative value hides the badge.
        if (count > 0) {
            manageBadge.setText(String.valueOf(count));
            manageBadge.show();
        } else {
            manageBadge.hide();
        }
    }

    /**
     * Acts as both the Handler and the Runnable it posts, so removeCallbacks(this) cancels exactly
     * the pending scroll step. The activity is held weakly so that a queued step does not keep a
     * destroyed activity reachable.
     */
    private static final class AutoScrollHandler extends Handler implements Runnable {

        private final WeakReference<BPMainActivity> activityRef;

        AutoScrollHandler(BPMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Any pending step is removed first, so calling this again, for example on a second
         * showBanners, restarts the 5 s timer instead of running two loops.
         */
        public void startAutoScroll() {
            stopAutoScroll();
            postDelayed(this, 5000);
        }

        public void stopAutoScroll() {
            removeCallbacks(this);
        }

        /**
         * Reposts itself after each step, giving a step every 5000 ms; once the activity is gone
         * the chain stops because nothing is reposted.
         */
        @Override
        public void run() {
            BPMainActivity activity = activityRef.get();
            if (activity != null) {
                activity.showNextBanner();
                postDelayed(this, 5000);
            }
        }
    }

    /**
     * Wraps around at the end: with 3 banners, index 0 goes to 1, 1 goes to 2 and 2 goes back to
     * 0. The adapter is never null here, because the loop only starts after showBanners sets it.
     */
    private void showNextBanner() {
        int currentItem = bannerPager.getCurrentItem();
        int totalCount = bannerPager.getAdapter().getCount();

        if (currentItem != totalCount - 1) {
            bannerPager.setCurrentItem(currentItem + 1);
        } else {
            bannerPager.setCurrentItem(0);
        }
    }

    @Override
    public void showBanners(List<Integer> bannerResIds) {
        // Old dots are cleared so that a repeated call leaves one dot per banner.
        dotContainer.removeAllViews();
        for (int i = 0; i < bannerResIds.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.bdk_shape_banner_dot_grey);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimenUtils.dp2px(context, 6.0F), DimenUtils.dp2px(context, 6.0F));
            layoutParams.bottomMargin = DimenUtils.dp2px(context, 12.0F);
            // Dots are 6 dp squares with a 12 dp bottom margin. Every dot but the first gets an 8
            // dp left gap, and the first starts highlighted to match page 0.
            if (i != 0) {
                layoutParams.leftMargin = DimenUtils.dp2px(context, 8.0F);
            } else {
                dot.setBackgroundResource(R.drawable.bdk_shape_banner_dot_primary);
            }
            dotContainer.addView(dot, layoutParams);
        }

        // Banner container params
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        ViewGroup.LayoutParams bannerParams = bannerLayout.getLayoutParams();
        // Keeps a 1080:500 aspect ratio at full screen width, for example 1080 px gives 500 px and
        // 720 px gives 333 px, since integer division truncates 333.3.
        bannerParams.height = (displayMetrics.widthPixels * 500) / 1080;
        bannerParams.width = displayMetrics.widthPixels;
        bannerLayout.setLayoutParams(bannerParams);

        bannerPager.setAdapter(new BPBannerAdapter(this, bannerResIds));
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is reduced modulo the dot count, so with 3 dots page 4 lights dot
                // 1; all other dots are reset to grey. With no dots the loop does not run, so no
                // modulo by zero occurs.
                int index = dotContainer.getChildCount();
                for (int i = 0; i < index; i++) {
                    View childView = dotContainer.getChildAt(i);
                    position %= index;
                    if (position == i) {
                        childView.setBackgroundResource(R.drawable.bdk_shape_banner_dot_primary);
                    } else {
                        childView.setBackgroundResource(R.drawable.bdk_shape_banner_dot_grey);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Started only after the adapter is set, so showNextBanner can read its count.
        scrollHandler.startAutoScroll();
    }

    @Override
    public void onClick(View v) {
        // The title's left button closes this screen; each tile below opens its own activity and
        // then records a distinct analytics event.
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.layout_blood_measure) {
            Intent intent = new Intent(this, BPMeasureMainActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(context, "event_bp_home_measure");
        } else if (v.getId() == R.id.layout_blood_manage) {
            Intent intent = new Intent(this, BPManageMainActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(context, "event_bp_home_manage");

        } else if (v.getId() == R.id.layout_blood_record) {
            Intent intent = new Intent(this, BPRecordMainActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(context, "event_bp_home_record");
        } else if (v.getId() == R.id.layout_blood_expert) {
            Intent intent = new Intent(this, BPExpertMainActivity.class);
            startActivity(intent);

            MobclickAgent.onEvent(context, "event_bp_home_expert");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_bp_main);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();

        // The activity is passed in both arguments, one of which is the BannerDotsListener type it
        // implements.
        messageLoader = new BPMessageLoader(this, this);
        messageLoader.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending scroll step before the loader is released.
        scrollHandler.stopAutoScroll();
        messageLoader.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is reread on every resume, so a change made in another screen, such as the
        // manage screen, shows up on return.
        updateBadge();
    }
}
