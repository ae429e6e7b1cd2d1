/*
 * Shows one of two placeholder panels on the circle's follow tab: an empty-state panel for a
 * logged-in user, or a login prompt otherwise. The choice is re-evaluated whenever refresh runs
 * while the fragment is attached.
 */
package com.jalvera.module.main.ui.circle.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.UserPrefs;

/**
 * 圈子 - 关注
 */
public class BDKCircleFollowFragment extends BaseFragment {

    private LinearLayout nothingLayout;
    private LinearLayout unloginLayout;

    /**
     * The two panels are exclusive: one is always GONE when the other is VISIBLE.
     */
    private void updateVisibility() {
        if (UserPrefs.isLoggedIn(activity)) {
            unloginLayout.setVisibility(View.GONE);
            nothingLayout.setVisibility(View.VISIBLE);
        } else {
            nothingLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        // isAdded keeps an early outside call from touching views or the activity before
        // attachment.
        if (isAdded()) {
            updateVisibility();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_circle_follow_fragment, container, false);
        nothingLayout = view.findViewById(R.id.circle_follow_nothing_ly);
        unloginLayout = view.findViewById(R.id.circle_follow_unlogin_ly);
        // Runs only after both layouts are bound, because updateVisibility dereferences them.
        refresh();
        return view;
    }

}
