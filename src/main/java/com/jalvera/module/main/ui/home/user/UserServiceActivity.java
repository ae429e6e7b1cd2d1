/*
 * Lets the user choose one of two service modes, standard or pregnancy, and toggle options inside
 * the active mode. Everything is stored per user in PrefsUtils under a prefix followed by the user
 * id, such as service_mode_ plus the id for the mode. loadState reads the mode and calls the
 * matching apply method. Each apply method writes the mode back, styles the active panel in the
 * primary shape and the other in grey, and locks fixed options selected. It also restores
 * toggleable options from storage and deselects and disables every option of the inactive panel.
 * onClick sends hook-layout taps to a mode switch and option taps to toggleOption.
 */
package com.jalvera.module.main.ui.home.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.module.main.R;

/**
 * 我的——服务管理
 */

public class UserServiceActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private View standardView;
    private LinearLayout standardHookLayout;
    private ImageView standardHook;
    private RadioButton standardXd;
    private RadioButton standardXy;
    private RadioButton standardXbb;
    private RadioButton standardXt;

    private LinearLayout pregnancyLayout;
    private View pregnancyView;
    private LinearLayout pregnancyHookLayout;
    private ImageView pregnancyHook;
    private RadioButton pregnancyTx;
    private RadioButton pregnancyXd;
    private RadioButton pregnancyXy;
    private RadioButton pregnancyXbb;
    private RadioButton pregnancyXt;
    /**
     * Set in loadState before any apply or toggle runs, since every preference key ends with it.
     */
    private String userId;
    /**
     * 1 for pregnancy, 0 for standard; each apply method sets it and writes it to storage straight
     * away.
     */
    private int serviceMode;

    // An empty option key means the state is not persisted
    private void toggleOption(String option, RadioButton radioButton) {
        // Uses the view's selected state as the on/off flag. For example, a selected standard Xy
        // tapped once becomes unselected and stores false under standard_xy plus the user id,
        // which the next applyStandardMode reads back.
        if (radioButton.isSelected()) {
            radioButton.setSelected(false);
            if(!TextUtils.isEmpty(option)){
                PrefsUtils.putBoolean(context, option+userId, false);
            }
        } else {
            radioButton.setSelected(true);
            if(!TextUtils.isEmpty(option)){
                PrefsUtils.putBoolean(context, option+userId, true);
            }
        }
    }

    /**
     * This activity handles clicks for both hook layouts and every option button; the hook images
     * and panel background views get no listener.
     */
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(context.getString(R.string.user_service_title));

        standardView = findViewById(R.id.user_service_standard_view);
        standardHookLayout = (LinearLayout) findViewById(R.id.user_service_standard_hook_ly);
        standardHookLayout.setOnClickListener(this);
        standardHook = (ImageView) findViewById(R.id.user_service_standard_hook);
        standardXd = (RadioButton) findViewById(R.id.user_service_standard_xd);
        standardXd.setOnClickListener(this);
        standardXy = (RadioButton) findViewById(R.id.user_service_standard_xy);
        standardXy.setOnClickListener(this);
        standardXbb = (RadioButton) findViewById(R.id.user_service_standard_xbb);
        standardXbb.setOnClickListener(this);
        standardXt = (RadioButton) findViewById(R.id.user_service_standard_xt);
        standardXt.setOnClickListener(this);

        pregnancyLayout = (LinearLayout) findViewById(R.id.layout_pregnant);
        pregnancyView = findViewById(R.id.user_service_pregnancy_view);
        pregnancyHookLayout = (LinearLayout) findViewById(R.id.user_service_pregnancy_hook_ly);
        pregnancyHookLayout.setOnClickListener(this);
        pregnancyHook = (ImageView) findViewById(R.id.user_service_pregnancy_hook);
        pregnancyTx = (RadioButton) findViewById(R.id.user_service_pregnancy_tx);
        pregnancyTx.setOnClickListener(this);
        pregnancyXd = (RadioButton) findViewById(R.id.user_service_pregnancy_xd);
        pregnancyXd.setOnClickListener(this);
        pregnancyXy = (RadioButton) findViewById(R.id.user_service_pregnancy_xy);
        pregnancyXy.setOnClickListener(this);
        pregnancyXbb = (RadioButton) findViewById(R.id.user_service_pregnancy_xbb);
        pregnancyXbb.setOnClickListener(this);
        pregnancyXt = (RadioButton) findViewById(R.id.user_service_pregnancy_xt);
        pregnancyXt.setOnClickListener(this);
    }

    /**
     * Any stored mode other than 1 falls to standard mode, and applyStandardMode then writes 0
     * back, so storage always ends with 0 or 1.
     */
    private void loadState() {
        userId = PrefsUtils.getString(this, "user_id");
        serviceMode = PrefsUtils.getInt(this, "service_mode_" + userId);
        // 1 = pregnancy mode, otherwise standard mode
        if (serviceMode == 1) {
            applyPregnancyMode();
        } else {
            applyStandardMode();
        }
    }

    private void applyStandardMode() {
        serviceMode = 0;
        // Persisting here means reopening the screen restores the mode last applied.
        PrefsUtils.putInt(this, "service_mode_" + userId, serviceMode);

        standardHook.setSelected(true);
        standardView.setBackgroundResource(R.drawable.bdk_shape_user_service_round_primary);
        // Xd is fixed on in standard mode: selected and not clickable, so its state comes only
        // from this method.
        standardXd.setSelected(true);
        standardXd.setClickable(false);
        standardXy.setClickable(true);
        // A default of true means an option the user has never toggled starts selected.
        standardXy.setSelected(PrefsUtils.getBoolean(context,"standard_xy"+userId,true));
        standardXbb.setClickable(true);
        standardXbb.setSelected(PrefsUtils.getBoolean(context,"standard_xbb"+userId,true));
        standardXt.setClickable(true);
        standardXt.setSelected(PrefsUtils.getBoolean(context,"standard_xt"+userId,true));

        // The inactive panel is only cleared on screen; its stored option values are untouched. If
        // the user turns off pregnancy Xt, switches to standard and back, Xt is read as false
        // again.
        pregnancyView.setBackgroundResource(R.drawable.bdk_shape_user_service_round_grey);
        pregnancyHook.setSelected(false);
        pregnancyTx.setSelected(false);
        pregnancyTx.setClickable(false);
        pregnancyXd.setSelected(false);
        pregnancyXd.setClickable(false);
        pregnancyXy.setSelected(false);
        pregnancyXy.setClickable(false);
        pregnancyXbb.setSelected(false);
        pregnancyXbb.setClickable(false);
        pregnancyXt.setSelected(false);
        pregnancyXt.setClickable(false);
    }

    /**
     * Mirror of applyStandardMode. Here Tx and Xd are the fixed options, and Xy, Xbb and Xt are
     * restored from the pregnancy_ keys.
     */
    private void applyPregnancyMode() {
        serviceMode = 1;
        PrefsUtils.putInt(this, "service_mode_" + userId, serviceMode);

        pregnancyHook.setSelected(true);
        pregnancyView.setBackgroundResource(R.drawable.bdk_shape_user_service_round_primary);
        pregnancyTx.setSelected(true);
        pregnancyTx.setClickable(false);
        pregnancyXd.setSelected(true);
        pregnancyXd.setClickable(false);
        pregnancyXy.setSelected(PrefsUtils.getBoolean(context,"pregnancy_xy"+userId,true));
        pregnancyXy.setClickable(true);
        pregnancyXbb.setSelected(PrefsUtils.getBoolean(context,"pregnancy_xbb"+userId,true));
        pregnancyXbb.setClickable(true);
        pregnancyXt.setSelected(PrefsUtils.getBoolean(context,"pregnancy_xt"+userId,true));
        pregnancyXt.setClickable(true);

        standardView.setBackgroundResource(R.drawable.bdk_shape_user_service_round_grey);
        standardHook.setSelected(false);
        standardXd.setSelected(false);
        standardXd.setClickable(false);
        standardXy.setSelected(false);
        standardXy.setClickable(false);
        standardXbb.setSelected(false);
        standardXbb.setClickable(false);
        standardXt.setSelected(false);
        standardXt.setClickable(false);
    }

    /**
     * Tapping the hook of the mode already active reapplies it, which rewrites the same mode and
     * re-reads the stored options.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.user_service_standard_hook_ly) {
            applyStandardMode();
        } else if (v.getId() == R.id.user_service_standard_xd) {
            // The fixed options pass an empty key, so toggleOption never stores their state.
            toggleOption("",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_standard_xy) {
            toggleOption("standard_xy",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_standard_xbb) {
            toggleOption("standard_xbb",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_standard_xt) {
            toggleOption("standard_xt",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_pregnancy_hook_ly) {
            applyPregnancyMode();
        } else if (v.getId() == R.id.user_service_pregnancy_tx) {
            toggleOption("",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_pregnancy_xd) {
            toggleOption("",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_pregnancy_xy) {
            toggleOption("pregnancy_xy",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_pregnancy_xbb) {
            toggleOption("pregnancy_xbb",(RadioButton) v);
        } else if (v.getId() == R.id.user_service_pregnancy_xt) {
            toggleOption("pregnancy_xt",(RadioButton) v);
        }
    }

    /**
     * initViews must run before loadState because the apply methods it triggers write to the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_user_service);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);

        initViews();
        loadState();
    }
}
