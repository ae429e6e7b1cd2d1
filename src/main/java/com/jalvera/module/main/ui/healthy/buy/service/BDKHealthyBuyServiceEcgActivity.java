/*
 * Lets the user buy the ECG service: it loads the service items from the server into a list,
 * builds an order from the tapped item, and submits that order for payment by WeChat or Alipay.
 * Control runs from onCreate to loadProducts, which fills products and sets the adapter.
 * onItemClick then sets the order field and the price text. The pay button calls submitOrder,
 * which needs that order, posts it and branches on the server's reply. The two payment icons hold
 * the chosen method as their selected state, and both onClick and submitOrder read it.
 */
package com.jalvera.module.main.ui.healthy.buy.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.EcgOrderAdapter;
import com.jalvera.module.main.data.BDKHealthyBuyOrderData;
import com.jalvera.module.main.data.BDKHealthyBuySelfData;
import com.jalvera.module.main.data.BDKHealthyBuySelfResultData;
import com.jalvera.module.main.data.BDKHealthyBuyServiceEcgOrderData;
import com.jalvera.module.main.data.BDKHealthyBuyServiceEcgProductData;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.pay.PayParamsHelper;
import com.jalvera.module.main.manager.pay.PayTask;
import com.jalvera.module.main.manager.price.PriceCalculator;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 购买心电服务（服务类型0）
 */
public class BDKHealthyBuyServiceEcgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Sent unchanged as the type to the payment endpoint and to the pay helpers.
     */
    private static final int TYPE_ECG = 0;

    private View emptyLayout;
    private ListView listView;
    private ImageView wechatIcon, aliIcon;
    private TextView priceText, payButton;

    /**
     * Filled only by loadProducts. A position in this list matches a row in the ListView and a key
     * in the adapter's checked-state map.
     */
    private List<BDKHealthyBuyServiceEcgProductData> products = new ArrayList<>();
    private EcgOrderAdapter adapter;
    /**
     * Null until an item is tapped, and submitOrder refuses to pay while it is null. Each tap
     * replaces it with a new order for that item.
     */
    private BDKHealthyBuyServiceEcgOrderData order = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_buy_service_ecg);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        TitleView titleView = (TitleView) findViewById(R.id.buy_service_ecg_titleView);
        titleView.setTitle(activity.getString(R.string.buy_service_ecg_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        emptyLayout = findViewById(R.id.nothing);
        listView = (ListView) findViewById(R.id.buy_service_ecg_lv);
        listView.setOnItemClickListener(this);

        //默认选中微信支付
        wechatIcon = (ImageView) findViewById(R.id.buy_self_order_pay_wechat_iv);
        wechatIcon.setSelected(true);
        wechatIcon.setOnClickListener(this);
        aliIcon = (ImageView) findViewById(R.id.buy_self_order_pay_ali_iv);
        aliIcon.setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.include_buy_self4_price_tv);
        payButton = (TextView) findViewById(R.id.include_buy_self4_pay_tv);
        payButton.setOnClickListener(this);

        // Loading starts only after the views are bound, because the callback writes to listView,
        // emptyLayout and products.
        loadProducts();
    }

    /**
     * 获取心电服务项目（sb_djcx.jsp，type = 服务类型 + 1）
     */
    private void loadProducts() {
        // With no network only a toast is shown, so nothing is loaded and adapter stays null.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
            return;
        }
        OkGo.post("http://service.example:8133/webs/app_jk/zxzc/sb_djcx.jsp")
                .tag(this)
                .params("sqid", UserPrefs.getSqUserId(activity))
                .params("type", TYPE_ECG + 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The reply is trimmed before the checks, so a body of whitespace counts
                        // as empty and a padded false still matches.
                        String data = s.trim();
                        LogUtils.log(simpleName, "获取心电服务信息：" + data);
                        // An empty body or the literal false means there are no items, and both
                        // fall through to the empty layout below.
                        if (!TextUtils.isEmpty(data) && !data.equals("false")) {
                            try {
                                BDKHealthyBuySelfResultData resultData = new Gson().fromJson(data, BDKHealthyBuySelfResultData.class);
                                // Each service becomes one product row that carries its name, its
                                // txcs and its txdj turned into a string. The other fields are
                                // zeros or empty strings.
                                for (BDKHealthyBuySelfData service : resultData.getService()) {
                                    products.add(new BDKHealthyBuyServiceEcgProductData(0, 0, service.getName(), "", "",
                                            service.getTxcs(), String.valueOf(service.getTxdj()), "", 0));
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged, and any items added before the
                                // failure stay in the list.
                                e.printStackTrace();
                            }
                        }
                        // The adapter is built on every successful reply, even when the list is
                        // empty, so onItemClick can use it once rows exist.
                        adapter = new EcgOrderAdapter(activity, products);
                        listView.setAdapter(adapter);
                        // Example: a reply with 3 services shows 3 rows and hides the empty
                        // layout, while an empty reply shows it.
                        emptyLayout.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Writes a flag for every row so that only the tapped position is true. For 3 rows and
        // position 1 the map holds 0→false, 1→true and 2→false.
        for (int i = 0; i < products.size(); i++) {
            EcgOrderAdapter.getCheckedStates().put(i, i == position);
        }
        // Redraws the rows so the new checked state is shown.
        adapter.notifyDataSetChanged();

        BDKHealthyBuyServiceEcgProductData product = products.get(position);
        // The order name joins cpmc and xmmc with no separator. The rest comes from the tapped
        // product, the stored user id and the time of the tap.
        order = new BDKHealthyBuyServiceEcgOrderData("", product.getCpmc() + product.getXmmc(),
                PayParamsHelper.buildBody(activity, true, TYPE_ECG), product.getDj(), product.getFwcs(),
                UserPrefs.getUserId(activity), DateUtil.formatDateTime(System.currentTimeMillis()));
        // Shows the product's getDj value as formatted by PayParamsHelper.
        priceText.setText(PayParamsHelper.formatPrice(product.getDj()));
    }

    /**
     * Posts the chosen order to the payment endpoint, then starts payment according to the reply.
     * The guards run in order: an item must be chosen, then the network must be up. Failing either
     * only shows a toast.
     */
    private void submitOrder() {
        if (order == null) {
            ToastUtil.showToast(activity.getString(R.string.buy_service_ecg_choose));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
            return;
        }

        // A new order number is made on every submit, so a retry after a failed reply sends a new
        // number rather than the last one.
        order.setOrderno(PriceCalculator.generateOrderNo());
        // The same amount is sent as both fkzje and txdj, with ys fixed at 1. For a price string
        // "99.0", both are 99.0.
        final double totalFee = Double.parseDouble(order.getPrice());
        LogUtils.debug(simpleName, order.toString());

        // sfname carries the display name of the chosen method: Alipay if its icon is selected,
        // otherwise WeChat.
        PostRequest request = OkGo.post("http://www.healthshop.example:8133/webs/app_jk/pay/zxzc_gmzy_fw.jsp")
                .tag(this)
                .params("sfname", aliIcon.isSelected() ? activity.getString(R.string.buy_alipay) : activity.getString(R.string.buy_wechat))
                .params("userid", order.getCustomer())
                .params("sqid", UserPrefs.getSqUserId(activity))
                .params("type", TYPE_ECG)
                .params("jyddbh", order.getOrderno())
                .params("txcs", order.getTimes())
                .params("ys", 1)
                .params("fkzje", totalFee)
                .params("txdj", totalFee);
        // WeChat needs extra fields: appType 6, the body text, an attach string built from the
        // method name, type and order number, and the client IP.
        if (wechatIcon.isSelected()) {
            request.params("appType", 6)
                    .params("body", order.getBody())
                    .params("attach", PriceCalculator.buildAttach(activity, activity.getString(R.string.buy_wechat), TYPE_ECG, order.getOrderno()))
                    .params("spbill_create_ip", PayParamsHelper.getClientIp());
        }

        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Disabling the button while the request runs blocks a second submit, and onAfter
                // turns it back on.
                payButton.setEnabled(false);
                showLoading(null);
            }

            @Override
            public void onAfter(String responseString, Exception e) {
                // Runs after success or error, so the button and the loading view come back in
                // both cases.
                super.onAfter(responseString, e);
                payButton.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                String result = responseString.trim();
                LogUtils.debug(simpleName, "支付前提交订单信息到服务器：" + result);
                // The trimmed reply picks the path. Empty gives a network error toast, false gives
                // a failure dialog, and true builds an order string locally for PayTask. Anything
                // else is read as JSON pay data.
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                } else if (result.equals("false")) {
                    new IosDialogBuilder(activity).build().setMessage(activity.getString(R.string.buy_self_pay_fail_msg))
                            .setNegativeButton(activity.getString(R.string.dialog_confirm), null)
                            .show();
                } else if (result.equals("true")) {
                    // orderInfo is built from the type, order number, body and total fee, and
                    // PayTask runs with this activity as its host.
                    String orderInfo = PriceCalculator.buildOrderInfo(activity, true, TYPE_ECG, order.getOrderno(), order.getBody(), totalFee);
                    new PayTask(BDKHealthyBuyServiceEcgActivity.this, orderInfo, true, TYPE_ECG, totalFee).start();
                } else {
                    try {
                        // A JSON error here falls to the catch, which shows the same network error
                        // toast as an empty reply.
                        BDKHealthyBuyOrderData data = new Gson().fromJson(result, BDKHealthyBuyOrderData.class);
                        PayParamsHelper.handlePayData(activity, payButton, true, TYPE_ECG, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast(activity.getString(R.string.tip_network_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The two pay icons act as a radio pair, each selecting itself and
        // clearing the other, and the pay text submits the order.
        int id = v.getId();
        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.buy_self_order_pay_wechat_iv) {
            wechatIcon.setSelected(true);
            aliIcon.setSelected(false);
        } else if (id == R.id.buy_self_order_pay_ali_iv) {
            aliIcon.setSelected(true);
            wechatIcon.setSelected(false);
        } else if (id == R.id.include_buy_self4_pay_tv) {
            submitOrder();
        }
    }
}
