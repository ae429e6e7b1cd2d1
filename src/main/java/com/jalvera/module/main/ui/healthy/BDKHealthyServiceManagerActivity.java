/*
 * Lets the user pick a standard or a pregnancy service mode and, inside the chosen mode, switch
 * individual options on or off. Every choice is written to preferences at once: options under
 * their name plus the user id, and the mode under service_mode_ plus the user id. onCreate binds
 * the views, then loadServiceMode restores the saved mode. Selecting a mode locks its fixed
 * options on, restores or forces its optional ones, and turns off and saves as false every option
 * of the other mode. A toggle flips one option and saves it unless its key is empty.
 */
package com.jalvera.module.main.ui.healthy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;

/**
 * 健康 - 服务管理
 */
public class BDKHealthyServiceManagerActivity extends BaseActivity implements View.OnClickListener{
    private TitleView titleView;
    /**
     * Read from the user_id preference. If none is stored, Java string concatenation makes every
     * key end in "null".
     */
    private String userId;
    /**
     * 服务模式：标准模式和孕期模式
     * 0: 标准模式  1：孕期模式
     */
    private int serviceMode;
    /**
     * 标准模式
     */
    private View standardView;
    private LinearLayout standardHookLayout;
    private ImageView standardHook;
    /**
     * 心电
     */
    private RadioButton standardXd;
    /**
     * These are optional standard options, saved under standard_xy and standard_xbb plus the user
     * id.
     */
    private RadioButton standardXy;
    private RadioButton standardXbb;
    /**
     * 血糖
     */
    private RadioButton standardXt;
    /**
     * 孕期模式
     */
    private LinearLayout pregnancyLayout;
    private View pregnancyView;
    private LinearLayout pregnancyHookLayout;
    private ImageView pregnancyHook;
    /**
     * 胎心
     */
    private RadioButton pregnancyTx;
    /**
     * 心电
     */
    private RadioButton pregnancyXd;
    /**
     * These are optional pregnancy options, saved under pregnancy_xy and pregnancy_xbb plus the
     * user id.
     */
    private RadioButton pregnancyXy;
    private RadioButton pregnancyXbb;
    /**
     * 血糖
     */
    private RadioButton pregnancyXt;

    /**
     * 切换状态，key不为空时保存
     */
    private void toggleOption(String key, RadioButton view) {
        // The selected state, not the checked state, is what the screen and the saved flags
        // follow. Example: with standard_xy selected, one click deselects it and stores false
        // under standard_xy plus the user id. An empty key changes only the view.
        if (view.isSelected()) {
            view.setSelected(false);
            if (!TextUtils.isEmpty(key)) {
                PrefsUtil.putBoolean(activity, key + userId, false);
            }
        } else {
            view.setSelected(true);
            if (!TextUtils.isEmpty(key)) {
                PrefsUtil.putBoolean(activity, key + userId, true);
            }
        }
    }

    /**
     * 更新标准模式
     *
     * @param selected 是否全部选中
     */
    private void selectStandardMode(boolean selected) {
        // The mode is saved immediately; there is no separate confirm step.
        serviceMode = 0;
        PrefsUtil.putInt(this,"service_mode_" + userId, serviceMode);
        standardHook.setSelected(true);
        standardView.setBackgroundResource(R.drawable.bdk_healthy_service_manager_shape_primary);
        // The first standard option is always on and is not clickable.
        standardXd.setSelected(true);
        standardXd.setClickable(false);
        standardXy.setClickable(true);
        // When selected is true (the hook was tapped), every optional option is forced on. When it
        // is false (initial load), the saved value is restored, defaulting to true if nothing is
        // stored, and then written back so the default is stored explicitly.
        standardXy.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"standard_xy" + userId, true));
        PrefsUtil.putBoolean(activity,"standard_xy" + userId, standardXy.isSelected());
        standardXbb.setClickable(true);
        standardXbb.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"standard_xbb" + userId, true));
        PrefsUtil.putBoolean(activity,"standard_xbb" + userId, standardXbb.isSelected());
        standardXt.setClickable(true);
        standardXt.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"standard_xt" + userId, true));
        PrefsUtil.putBoolean(activity,"standard_xt" + userId, standardXt.isSelected());
        // 保持孕期模式为关闭状态
        pregnancyView.setBackgroundResource(R.drawable.bdk_healthy_service_manager_shape_grey);
        // The other mode's optional flags are saved as false, so its earlier choices are not kept;
        // switching back through its hook turns them all on again.
        pregnancyHook.setSelected(false);
        pregnancyTx.setSelected(false);
        pregnancyTx.setClickable(false);
        pregnancyXd.setSelected(false);
        pregnancyXd.setClickable(false);
        pregnancyXy.setSelected(false);
        pregnancyXy.setClickable(false);
        PrefsUtil.putBoolean(activity,"pregnancy_xy" + userId, false);
        pregnancyXbb.setSelected(false);
        pregnancyXbb.setClickable(false);
        PrefsUtil.putBoolean(activity,"pregnancy_xbb" + userId, false);
        pregnancyXt.setSelected(false);
        pregnancyXt.setClickable(false);
        PrefsUtil.putBoolean(activity,"pregnancy_xt" + userId, false);
    }

    /**
     * 更新孕期模式
     *
     * @param selected 是否全部选中
     */
    private void selectPregnancyMode(boolean selected) {
        serviceMode = 1;
        PrefsUtil.putInt(this,"service_mode_" + userId, serviceMode);
        pregnancyHook.setSelected(true);
        pregnancyView.setBackgroundResource(R.drawable.bdk_healthy_service_manager_shape_primary);
        // The two fixed pregnancy options are always on and are locked against clicks.
        pregnancyTx.setSelected(true);
        pregnancyTx.setClickable(false);
        pregnancyXd.setSelected(true);
        pregnancyXd.setClickable(false);
        // The same force-or-restore rule as in standard mode applies, with the same write-back of
        // the resulting state.
        pregnancyXy.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"pregnancy_xy" + userId, true));
        pregnancyXy.setClickable(true);
        PrefsUtil.putBoolean(activity,"pregnancy_xy" + userId, pregnancyXy.isSelected());
        pregnancyXbb.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"pregnancy_xbb" + userId, true));
        pregnancyXbb.setClickable(true);
        PrefsUtil.putBoolean(activity,"pregnancy_xbb" + userId, pregnancyXbb.isSelected());
        pregnancyXt.setSelected(selected ? true : PrefsUtil.getBoolean(activity,"pregnancy_xt" + userId, true));
        pregnancyXt.setClickable(true);
        PrefsUtil.putBoolean(activity,"pregnancy_xt" + userId, pregnancyXt.isSelected());
        // 保持标准模式为关闭状态
        standardView.setBackgroundResource(R.drawable.bdk_healthy_service_manager_shape_grey);
        // Mirrors the standard-mode branch: every standard option is switched off, and its
        // optional flags are saved as false.
        standardHook.setSelected(false);
        standardXd.setSelected(false);
        standardXd.setClickable(false);
        standardXy.setSelected(false);
        standardXy.setClickable(false);
        PrefsUtil.putBoolean(activity,"standard_xy" + userId, false);
        standardXbb.setSelected(false);
        standardXbb.setClickable(false);
        PrefsUtil.putBoolean(activity,"standard_xbb" + userId, false);
        standardXt.setSelected(false);
        standardXt.setClickable(false);
        PrefsUtil.putBoolean(activity,"standard_xt" + userId, false);
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        titleView = findViewById(R.id.healthy_service_manager_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.healthy_service_title));

        standardView = findViewById(R.id.healthy_service_manager_standard_view);
        standardHookLayout = findViewById(R.id.healthy_service_manager_standard_hook_ly);
        standardHookLayout.setOnClickListener(this);
        standardHook = findViewById(R.id.healthy_service_manager_standard_hook);
        standardXd = findViewById(R.id.healthy_service_manager_standard_xd);
        // setOnClickListener also makes a view clickable, so the locked options become clickable
        // here; loadServiceMode must run after this method to lock them again.
        standardXd.setOnClickListener(this);
        standardXy = findViewById(R.id.healthy_service_manager_standard_xy);
        standardXy.setOnClickListener(this);
        standardXbb = findViewById(R.id.healthy_service_manager_standard_xbb);
        standardXbb.setOnClickListener(this);
        standardXt = findViewById(R.id.healthy_service_manager_standard_xt);
        standardXt.setOnClickListener(this);

        pregnancyLayout = findViewById(R.id.healthy_service_manager_pregnancy_pregnant_ly);
        pregnancyView = findViewById(R.id.healthy_service_manager_pregnancy_view);
        pregnancyHookLayout = findViewById(R.id.healthy_service_manager_pregnancy_hook_ly);
        pregnancyHookLayout.setOnClickListener(this);
        pregnancyHook = findViewById(R.id.healthy_service_manager_pregnancy_hook);
        pregnancyTx = findViewById(R.id.healthy_service_manager_pregnancy_tx);
        pregnancyTx.setOnClickListener(this);
        pregnancyXd = findViewById(R.id.healthy_service_manager_pregnancy_xd);
        pregnancyXd.setOnClickListener(this);
        pregnancyXy = findViewById(R.id.healthy_service_manager_pregnancy_xy);
        pregnancyXy.setOnClickListener(this);
        pregnancyXbb = findViewById(R.id.healthy_service_manager_pregnancy_xbb);
        pregnancyXbb.setOnClickListener(this);
        pregnancyXt = findViewById(R.id.healthy_service_manager_pregnancy_xt);
        pregnancyXt.setOnClickListener(this);
    }

    /**
     * 读取模式
     */
    private void loadServiceMode() {
        userId = PrefsUtil.getStringOrNull(this,"user_id");
        // Any value other than 1, including a missing one, leads to standard mode below.
        serviceMode = PrefsUtil.getIntOrMinusOne(this, "service_mode_" + userId);
        standardHookLayout.setVisibility(View.VISIBLE);
        pregnancyLayout.setVisibility(View.VISIBLE);
        // Example: a stored 1 opens pregnancy mode, and a stored 0 or no value opens standard
        // mode. In both cases saved options are restored rather than forced on.
        if (serviceMode == 1) {
            selectPregnancyMode(false);
        } else {
            selectStandardMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            // The title's left button closes the screen; every choice is already saved.
            finish();
        } else if (v.getId() == R.id.healthy_service_manager_standard_hook_ly) {
            // Tapping a hook re-selects its mode with every optional option on, even if that mode
            // is already active.
            selectStandardMode(true);
        } else if (v.getId() == R.id.healthy_service_manager_standard_xd) {
            // Fixed options pass an empty key, so a click on them changes no saved flag.
            toggleOption("", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_standard_xy) {
            toggleOption("standard_xy", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_standard_xbb) {
            toggleOption("standard_xbb", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_standard_xt) {
            toggleOption("standard_xt", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_hook_ly) {
            selectPregnancyMode(true);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_tx) {
            toggleOption("", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_xd) {
            toggleOption("", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_xy) {
            toggleOption("pregnancy_xy", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_xbb) {
            toggleOption("pregnancy_xbb", (RadioButton) v);
        } else if (v.getId() == R.id.healthy_service_manager_pregnancy_xt) {
            toggleOption("pregnancy_xt", (RadioButton) v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_service_manager);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // Views must exist before loadServiceMode applies the saved mode to them, and this order
        // also relocks the fixed options.
        initViews();
        loadServiceMode();
    }

}
