/*
 * Shows the self-service purchase menu and sends each option tap either to the equipment purchase,
 * equipment lease or service purchase screen, or to a toast that refuses it. onCreate builds the
 * page and wires the title bar's back button. onResume copies the user's purchase and lease status
 * codes from UserInfoUtils into two fields. The click handlers then decide from those cached codes
 * and from the user type, which is read fresh at each tap.
 */
package com.jalvera.module.main.ui.home.buy.ui.self;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.utils.UserInfoUtils;
import com.jalvera.module.main.ui.home.buy.ui.self.buyEquipment.BuySelfBuyEquipmentActivity;
import com.jalvera.module.main.ui.home.buy.ui.self.buyService.BuySelfBuyServiceActivity;
import com.jalvera.module.main.ui.home.buy.ui.self.leaseEquipment.BuySelfLeaseEquipmentActivity;

/**
 * 自助购买主页面Activity
 */
public class BuySelfActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;                    // 标题栏

    /**
     * 设备购买和设备租用状态，在onResume中刷新
     */
    private String buyStatus = "0";                  // 用户购买设备的状态
    /**
     * Both codes start at "0", the value the handlers treat as nothing bought or leased. onResume
     * overwrites them before the page can take a tap.
     */
    private String leaseStatus = "0";                // 用户租用设备的状态

    /**
     * 在onResume中调用刷新设备购买和设备租用状态
     */
    private void loadStatus() {
        buyStatus = UserInfoUtils.getBuyStatus(context);
        leaseStatus = UserInfoUtils.getLeaseStatus(context);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 初始化标题栏
        titleView = findViewById(R.id.buy_self_titleView);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(context.getString(R.string.buy_self_title));
    }

    /**
     * 点击购买设备事件
     *
     * @param view 购买设备选项布局
     */
    public void onBuyEquipmentBuySelfClick(View view) {
        // Users whose type is "1" are checked on buyStatus alone: any value other than "0" refuses
        // the purchase with the already-bought message.
        if (UserInfoUtils.getUserType(context).equals("1")) {
            // 若已购买设备，则不允许再购买设备，否则允许购买
            if (buyStatus.equals("0")) {
                context.startActivity(new Intent(context, BuySelfBuyEquipmentActivity.class));
            } else {
                ToastUtils.show(context.getString(R.string.tip_buy_self_brought_equipment));
            }
        } else {
            // For other users, a "2" or "3" in either code refuses, and a "3" in either code picks
            // the leased message. For example, buyStatus "2" with leaseStatus "3" shows the leased
            // toast. Both codes at "1" also refuses, while any other mix, such as "1" and "0",
            // opens the purchase screen.
            if (buyStatus.equals("2") || buyStatus.equals("3") || leaseStatus.equals("2") || leaseStatus.equals("3")) {
                if (buyStatus.equals("3") || leaseStatus.equals("3")) {
                    ToastUtils.show(context.getString(R.string.tip_buy_self_leased_equipment));
                } else {
                    ToastUtils.show(context.getString(R.string.tip_buy_self_brought_equipment));
                }
            } else if (buyStatus.equals("1") && leaseStatus.equals("1")) {
                ToastUtils.show(context.getString(R.string.tip_buy_self_brought_equipment));
            } else {
                context.startActivity(new Intent(context, BuySelfBuyEquipmentActivity.class));
            }
        }
    }

    /**
     * 点击租赁设备事件
     *
     * @param view 租赁设备选项布局
     */
    public void onLeaseEquipmentBuySelfClick(View view) {
        // Type "1" users can never lease. For other users, both codes at "0" opens the lease
        // screen, any "3" shows the leased message, and every remaining mix shows the bought
        // message.
        if (UserInfoUtils.getUserType(context).equals("1")) {
            ToastUtils.show(context.getString(R.string.tip_buy_self_man_no_right_leased_equipment));
        } else {
            if (buyStatus.equals("0") && leaseStatus.equals("0")) {        // 既未购买也未租赁设备，允许租赁
                context.startActivity(new Intent(context, BuySelfLeaseEquipmentActivity.class));
            } else if (buyStatus.equals("3") || leaseStatus.equals("3")) {
                ToastUtils.show(context.getString(R.string.tip_buy_self_leased_equipment));
            } else {
                ToastUtils.show(context.getString(R.string.tip_buy_self_brought_equipment));
            }
        }
    }

    /**
     * 点击购买服务事件
     *
     * @param view 购买服务选项布局
     */
    public void onLeaseServiceBuySelfClick(View view) {
        // Service purchase has no status check, so it opens for every user type and status.
        context.startActivity(new Intent(context, BuySelfBuyServiceActivity.class));
    }

    /**
     * 标题栏点击事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_imgBtn) {     // 返回上一个页面
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_buy_self);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        initViews();
    }

    /**
     * 页面回到前台时，重新加载状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate keeps the cached codes current after the user
        // returns from a purchase or lease screen.
        loadStatus();
    }
}
