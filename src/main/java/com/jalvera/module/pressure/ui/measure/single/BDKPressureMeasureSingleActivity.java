/*
 * Hosts a single blood pressure measurement screen with three bottom tabs: a measure or input
 * page, a stored-records list and a chart. initViews creates a MeasureTabPresenter from this
 * activity and calls loadData. The pages then arrive through onFragmentPagesReady, which keeps
 * them by position, wires the tab listeners and selects tab 0. While a measurement runs on the
 * first tab, switching to the other tabs is refused with a toast. The title follows the selected
 * tab or the home page's mode, the screen stays on, and the presenter is detached on destroy.
 */
package com.jalvera.module.pressure.ui.measure.single;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.callback.FragmentPagerListener;
import com.jalvera.module.pressure.mvp.presenter.BasePresenter;
import com.jalvera.module.pressure.mvp.presenter.impl.MeasureTabPresenter;
import com.jalvera.module.pressure.ui.measure.single.chart.BDKPressureMeasureSingleChartFragment;
import com.jalvera.module.pressure.ui.measure.single.local.BDKPressureMeasureSingleLocalFragment;
import com.jalvera.module.pressure.ui.measure.single.measure.BDKPressureMeasureSingleMeasureHomeFragment;

import java.util.ArrayList;

public class BDKPressureMeasureSingleActivity extends BaseActivity implements View.OnClickListener, FragmentPagerListener {

    private TitleView titleView;
    private BottomTabLayout tabLayout;

    private BDKPressureMeasureSingleMeasureHomeFragment measureHomeFragment;
    private BDKPressureMeasureSingleLocalFragment localFragment;
    private BDKPressureMeasureSingleChartFragment chartFragment;

    private BasePresenter presenter;

    /**
     * Returns true only when the focused view is an EditText and the event lies outside its window
     * bounds. The bounds are exclusive, so a tap exactly on an edge counts as outside. Any other
     * focused view, or none, gives false.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event){
        if (v != null && v instanceof EditText) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top+v.getHeight(), right=left+v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void initViews(){
        titleView = (TitleView) findViewById(R.id.pressure_measure_single_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white,this);

        tabLayout = (BottomTabLayout) findViewById(R.id.tab_layout);

        presenter = new MeasureTabPresenter(this,this);
        presenter.loadData();
    }

    /**
     * True only on tab 0 while the home page reports a running measurement; both tab guards below
     * rely on it.
     */
    private boolean isMeasuring(){
        return (tabLayout.getCurrentTab() == 0)
                && (measureHomeFragment.isMeasuring());
    }

    @Override
    public void onFragmentPagesReady(ArrayList<Fragment> fragments, String[] pageTitles) {
        // With fewer than three pages, no tab data or listeners are set and the fragment fields
        // stay null. Pages are cast by position: 0 is the home page, 1 the local list and 2 the
        // chart.
        if(fragments != null && fragments.size() >= 3) {
            measureHomeFragment = (BDKPressureMeasureSingleMeasureHomeFragment) fragments.get(0);
            localFragment = (BDKPressureMeasureSingleLocalFragment) fragments.get(1);
            chartFragment = (BDKPressureMeasureSingleChartFragment) fragments.get(2);

            measureHomeFragment.setOnModeTitleListener(new BDKPressureMeasureSingleMeasureHomeFragment.OnModeTitleListener() {
                @Override
                public void onModeTitleChanged(String title) {
                    titleView.setTitle(title);
                }
            });

            tabLayout.setTabData(pageTitles, this, R.id.fragment_change, fragments, true);

            // Every tab click passes this guard. Tab 0 is always allowed; tabs 1 and 2 open only
            // when no measurement is running, and otherwise a toast appears instead.
            tabLayout.setOnTabClickListener(new BottomTabLayout.OnTabClickListener() {
                @Override
                public void onTabClick(int index) {
                    switch (index) {
                        case 0:
                            tabLayout.setCurrentTab(0);
                            break;
                        case 1:
                            if (isMeasuring()) {
                                ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
                            } else {
                                tabLayout.setCurrentTab(1);
                            }
                            break;
                        case 2:
                            if (isMeasuring()) {
                                ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
                            } else {
                                tabLayout.setCurrentTab(2);
                            }
                            break;
                    }
                }
            });

            // On each selection the title is set, and the list or chart page reloads its content,
            // so the page is refreshed every time it is shown.
            tabLayout.setOnTabSelectListener(new BottomTabLayout.OnTabSelectListener() {
                @Override
                public void onTabSelect(int index) {
                    switch (index) {
                        case 0:
                            // The home tab's title depends on whether the page is in measure mode
                            // or input mode.
                            if (measureHomeFragment.isMeasureMode()) {
                                titleView.setTitle(activity.getString(R.string.bp_measure_title));
                            } else {
                                titleView.setTitle(activity.getString(R.string.bp_measure_input_title));
                            }
                            break;
                        case 1:
                            titleView.setTitle(pageTitles[index]);
                            localFragment.refreshList();
                            break;
                        case 2:
                            titleView.setTitle(pageTitles[index]);
                            chartFragment.refresh();
                            break;
                    }
                }
            });

            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * Decides from the title text alone. It returns true only when the title equals
     * bp_measure_title, which the select listener sets for tab 0 in measure mode. It returns false
     * before the views exist or when the title is empty.
     */
    public boolean isMeasurePageShowing(){
        if(titleView != null){
            String title = titleView.getTitle();
            if(!TextUtils.isEmpty(title)){
                if(title.equals(activity.getString(R.string.bp_measure_title))){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, and the event is always passed on, so taps still
        // reach their views after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                DisplayUtils.hideKeyboard(BDKPressureMeasureSingleActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.left_imgBtn){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_pressure_measure_single_activity);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary),0);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in initViews once the activity is destroyed.
        presenter.detachView();
    }
}
