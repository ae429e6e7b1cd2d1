/*
 * Lists fetal service packages fetched from the server and lets the user pick one with a quantity
 * before paying. onCreate binds the views and builds the adapter over the shared serviceList.
 * loadServices then either shows the empty layout or fills serviceList and calls showServices. The
 * empty layout appears when there is no network, the body is empty or "false", parsing fails, or
 * the request errors. The adapter reports each selection through onOrderChanged, which stores the
 * row, count, unit and unit price and recomputes the shown total. The pay button then hands those
 * stored values to the order screen.
 */
package com.jalvera.module.main.ui.healthy.buy.self.buyService.fetal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.GridItemDecoration;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.BDKHealthyBuySelfAdapter;
import com.jalvera.module.main.data.BDKHealthyBuySelfData;
import com.jalvera.module.main.data.BDKHealthyBuySelfOrderData;
import com.jalvera.module.main.data.BDKHealthyBuySelfResultData;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.price.PriceCalculator;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfOrderActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description：自购买Fetal服务Activity
 */
public class BDKHealthyBuySelfBuyServiceFetalActivity extends BaseActivity implements View.OnClickListener, BDKHealthyBuySelfAdapter.OnOrderChangeListener {
    private TitleView titleView;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private TextView tipTextView;
    private TextView priceTextView;
    private TextView payTextView;
    private RecyclerView recyclerView;
    private BDKHealthyBuySelfAdapter adapter;

    /**
     * One Gson instance is reused to parse each server response on this screen.
     */
    private Gson gson = new Gson();
    /**
     * The same list object is given to the adapter in initViews. Here it is only cleared and
     * refilled in place, never reassigned.
     */
    private List<BDKHealthyBuySelfData> serviceList = new ArrayList<>();
    /**
     * Row to reselect in showServices; it starts at the first row and follows the adapter's last
     * reported position.
     */
    private int selectedIndex = 0;
    /**
     * Fixed at 1 on this screen. The list request sends serviceType + 1, so the server gets type
     * 2, while the order carries 1.
     */
    private int serviceType = 1; // 服务类型

    /**
     * Price, quantity, unit and total keep these defaults until the adapter reports the first
     * selection. Tapping pay before that sends the defaults to the order screen.
     */
    private double price = 0.0;
    private int quantity = 1;
    private String unit = "";
    private double totalPrice = 0.0;

    @Override
    public void onOrderChanged(int position, int count, BDKHealthyBuySelfData data) {
        selectedIndex = position;
        quantity = count;
        // selectService also records the unit and unit price and refreshes the price label, so the
        // label and the pay action share the same values.
        selectService(count, data);
    }

    private void selectService(int count, BDKHealthyBuySelfData data) {
        unit = data.getUnit();
        price = data.getTxdj();
        quantity = count;
        // The total is recomputed on every selection change from the unit price and the count, so
        // a new count never leaves a stale total for the order.
        totalPrice = PriceCalculator.calculatePrice(price, quantity);

        priceTextView.setText(PriceCalculator.formatPrice(totalPrice));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.left_imgBtn) {
            finish();
        } else if (viewId == R.id.include_buy_self4_pay_tv) {
            // 去支付，跳转至订单界面，isBuy = true
            Intent intent = new Intent(activity, BDKHealthyBuySelfOrderActivity.class);
            // The order carries the purchase flag, service type, quantity, total, unit price and
            // unit as currently stored. The two 0.0 values and the 0 are fixed here. In these
            // positions the combine screen sends its service count and quantity instead of
            // quantity and 0.
            intent.putExtra("key_register_self_order"
                    , new BDKHealthyBuySelfOrderData(true
                    , serviceType
                    , 0.0
                    , 0.0
                    , quantity
                    , 0
                    , totalPrice
                    , price
                    , unit));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bdk_healthy_buy_self_buy_service_fetal);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // initViews must come first, because loadServices and its callbacks use emptyLayout,
        // contentLayout and the adapter created there.
        initViews();
        loadServices();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.buy_self_lease_service_fetal_titleView);
        titleView.setTitle(activity.getString(R.string.buy_self_buy_service_fetal));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        emptyLayout = (LinearLayout) findViewById(R.id.nothing);
        contentLayout = (LinearLayout) findViewById(R.id.buy_self_buy_service_content_ly);
        tipTextView = (TextView) findViewById(R.id.include_buy_self3_tip_tv);
        priceTextView = (TextView) findViewById(R.id.include_buy_self4_price_tv);
        payTextView = (TextView) findViewById(R.id.include_buy_self4_pay_tv);
        payTextView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.include_buy_self3_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new GridItemDecoration(1, activity.getResources().getColor(R.color.healthy_line)));

        // The adapter is built with the current serviceType and the shared list, and its listener
        // is attached before any data arrives.
        adapter = new BDKHealthyBuySelfAdapter(activity, true, serviceType, serviceList);
        adapter.setOnOrderChangeListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadServices() {
        // Cleared first so that a repeated load does not append the same services twice.
        serviceList.clear();

        // Without a network, no request is sent: the user sees a toast and the empty layout.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // 无网络提示
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));

            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            // The loading indicator is hidden again in both onSuccess and onError.
            showLoading(null);

            // The request is tagged with this activity and sends the stored user id and type
            // serviceType + 1, which is 2 here.
            com.lzy.okgo.request.PostRequest request = OkGo.post("http://service.example:8133/webs/app_jk/zxzc/sb_djcx.jsp")
                    .tag(this)
                    .params("sqid", UserPrefs.getSqUserId(activity), new boolean[0])
                    .params("type", serviceType + 1, new boolean[0]);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    hideLoading();

                    // Trimming lets a body of "false" with surrounding whitespace or a newline
                    // still count as no data.
                    String data = s.trim();
                    LogUtils.log(simpleName, "获取胎心服务信息：" + data);
                    if (TextUtils.isEmpty(data) || data.equals("false")) {
                        // 无服务数据
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        try {
                            // Any exception from parsing or reading the service list falls into
                            // the catch below, which shows the empty layout.
                            BDKHealthyBuySelfResultData resultData = gson.fromJson(data, BDKHealthyBuySelfResultData.class);
                            if (resultData != null) {
                                List<BDKHealthyBuySelfData> service = resultData.getService();
                                // An empty list still reaches showServices. That shows the content
                                // area with the tip hidden, not the empty layout.
                                if (!service.isEmpty()) {
                                    serviceList.addAll(service);
                                }

                                showServices();
                            } else {
                                // 无服务数据
                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 无服务数据
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);

                    hideLoading();

                    // 无服务数据
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showServices() {
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // No row is selected for an empty list, since there is nothing for selectedIndex to point
        // at.
        if (serviceList.isEmpty()) {
            // INVISIBLE rather than GONE keeps the tip's space in the layout.
            tipTextView.setVisibility(View.INVISIBLE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(activity.getString(R.string.buy_self_buy_service_tip));

            // On the first load selectedIndex is 0 and quantity is 1, so the first row is
            // requested with a count of 1.
            adapter.selectItem(selectedIndex, quantity);
        }
    }
}
