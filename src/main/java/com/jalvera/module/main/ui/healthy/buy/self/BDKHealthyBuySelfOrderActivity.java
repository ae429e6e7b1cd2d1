/*
 * Shows the confirmation page for an order the user buys for themselves and sends it to the server
 * before payment. The order fields come from a serialized intent extra and fill the price rows.
 * For device orders only, the shipping address is loaded from the server into ReceiptInfo and
 * shown from there. submitOrder checks the form and the network, then posts the order. The reply
 * either ends the order at once, starts a PayTask, or goes to PayParamsHelper. PayResultEvent
 * posts re-enable the pay button.
 */
package com.jalvera.module.main.ui.healthy.buy.self;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKHealthyBuyOrderData;
import com.jalvera.module.main.data.BDKHealthyBuySelfOrderData;
import com.jalvera.module.main.event.PayResultEvent;
import com.jalvera.module.main.manager.PurchaseType;
import com.jalvera.module.main.manager.ReceiptInfo;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.pay.PayParamsHelper;
import com.jalvera.module.main.manager.pay.PayTask;
import com.jalvera.module.main.manager.price.PriceCalculator;
import com.jalvera.module.main.ui.account.user.edit.BDKAccountUserAddressEditActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己购买的订单
 */
public class BDKHealthyBuySelfOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drives most branching in this class: which endpoint submitOrder posts to, whether the
     * address fields are shown, fetched and validated, and which switch updatePriceViews uses.
     */
    private boolean isService; //true是服务，false是设备
    /**
     * Chooses the case in updatePriceViews and is sent unchanged as the "type" parameter; values
     * outside 1–4 (1–3 for services) match no case, so the type and price rows keep their layout
     * defaults.
     */
    private int type;

    /**
     * Read only in loadIntentData; stays null when the extra is missing, and then every price
     * field below keeps its default.
     */
    private BDKHealthyBuySelfOrderData orderData = null;

    /**
     * Replaced with a fresh number on each submit that passes validation and the network check, so
     * every retry sends a new order number.
     */
    private String orderNo = "";

    private LinearLayout addrInfoLayout;
    private TextView nameText, phoneText, addressText, codeText;

    private TextView typeText;
    private RelativeLayout devicePriceLayout, servicePriceLayout, depositLayout;
    private TextView devicePriceText, servicePriceText, depositText;

    private ImageView wechatIcon, aliIcon;

    private TextView pricePreText, priceText, payButton;

    private double devicePrice = 0;
    private double deposit = 0;
    /**
     * Defaults (20 and 1) are only used when no order data arrives; otherwise they are overwritten
     * from the intent.
     */
    private int serviceCount = 20;
    private int years = 1;
    private double serviceUnitPrice = 0;
    private String unit = "";

    /**
     * Taken as-is from the intent and not recomputed from the unit prices; it is both displayed
     * and sent as "fkzje", and a value of 0 changes how a "true" reply is handled in submitOrder.
     */
    private double totalFee = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_buy_self_order);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // initViews must run first because loadIntentData sets the visibility of addrInfoLayout;
        // updatePriceViews must run after loadIntentData because it reads isService, type and the
        // prices.
        initViews();
        loadIntentData();

        // Paired with the unregister in onDestroy; without it getWeChatPayResultEvent never
        // receives PayResultEvent posts.
        EventBus.getDefault().register(this);

        updatePriceViews();

        //从服务器获取收货地址信息
        fetchReceiptAddress();
    }


    /**
     * 初始化UI控件
     */
    private void initViews() {
        TitleView titleView = (TitleView) findViewById(R.id.buy_self_order_titleView);
        titleView.setTitle(activity.getString(R.string.buy_self_order_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        addrInfoLayout = (LinearLayout) findViewById(R.id.buy_self_order_addr_info_ly);
        addrInfoLayout.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.buy_self_order_name_tv);
        phoneText = (TextView) findViewById(R.id.buy_self_order_phone_tv);
        addressText = (TextView) findViewById(R.id.buy_self_order_address_tv);
        codeText = (TextView) findViewById(R.id.buy_self_order_code_tv);

        typeText = (TextView) findViewById(R.id.buy_self_order_type_tv);
        devicePriceText = (TextView) findViewById(R.id.buy_self_order_device_price_tv);
        devicePriceLayout = (RelativeLayout) findViewById(R.id.buy_self_order_device_price_rl);
        servicePriceText = (TextView) findViewById(R.id.buy_self_order_service_price_tv);
        servicePriceLayout = (RelativeLayout) findViewById(R.id.buy_self_order_service_price_rl);
        depositText = (TextView) findViewById(R.id.buy_self_order_deposit_tv);
        depositLayout = (RelativeLayout) findViewById(R.id.buy_self_order_deposit_rl);

        //默认选中微信支付
        wechatIcon = (ImageView) findViewById(R.id.buy_self_order_pay_wechat_iv);
        // wechatIcon and aliIcon work as a two-way choice kept exclusive by onClick, so exactly
        // one is selected from here on.
        wechatIcon.setSelected(true);
        wechatIcon.setOnClickListener(this);

        aliIcon = (ImageView) findViewById(R.id.buy_self_order_pay_ali_iv);
        aliIcon.setSelected(false);
        aliIcon.setOnClickListener(this);

        pricePreText = (TextView) findViewById(R.id.include_buy_self4_price_pre_tv);
        pricePreText.setText(activity.getString(R.string.buy_self_pay));
        priceText = (TextView) findViewById(R.id.include_buy_self4_price_tv);

        payButton = (TextView) findViewById(R.id.include_buy_self4_pay_tv);
        payButton.setText(activity.getString(R.string.buy_self_submit_order));
        payButton.setOnClickListener(this);
    }

    /**
     * 加载Intent传递过来的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // If this extra is absent, isService stays false, so the page behaves as a device
            // order with default prices.
            orderData = (BDKHealthyBuySelfOrderData) intent.getSerializableExtra("key_register_self_order");
            if (orderData != null) {
                isService = orderData.isService();
                type = orderData.getType();
                devicePrice = orderData.getSbdj();
                deposit = orderData.getSbyj();
                serviceCount = orderData.getTxcs();
                years = orderData.getYs();
                totalFee = orderData.getFkzje();
                serviceUnitPrice = orderData.getTxdj();
                unit = orderData.getUnit();

                // The address section is hidden for service orders; fetchReceiptAddress,
                // fillReceiptInfo and the checks in submitOrder also skip it when isService is
                // true.
                if (true == isService) {
                    addrInfoLayout.setVisibility(View.GONE);
                } else {
                    addrInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only device orders request the address; for service orders nothing is fetched and the fields
     * stay empty.
     */
    private void fetchReceiptAddress() {
        if (false == isService) {
            //从服务器获取收货地址信息
            PostRequest request = OkGo.post("http://www.healthshop.example:8133/webs/app_jk/zxzc/cx_shdz.jsp")
                    .tag(this)
                    .params("userid", UserPrefs.getUserId(activity));

            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String responseString, Call call, Response response) {
                    String result = responseString.trim();

                    LogUtils.debug(simpleName, "从服务器获取收货地址信息：" + result);

                    // An empty reply or the literal "false" means the server has no address, so
                    // the fields are filled from whatever ReceiptInfo already holds.
                    if (TextUtils.isEmpty(result) || result.equals("false")) {
                        fillReceiptInfo();
                        return;
                    }

                    String name = "";
                    String phone = "";
                    String address = "";
                    String code = "";
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws JSONException when a key is missing, which skips
                        // saveReceiptInfo; the fields then show the previously stored values, not
                        // a partial result.
                        name = object.getString("name");
                        phone = object.getString("mobilephone");
                        code = object.getString("postmark");
                        address = object.getString("shdz");
                        // Stored rather than written straight to the views so that
                        // fillReceiptInfo, here and in onRestart, always reads from one place.
                        ReceiptInfo.saveReceiptInfo(activity, name, phone, code, address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    fillReceiptInfo();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A failed request still shows the locally stored address, so an earlier
                    // address stays visible offline.
                    fillReceiptInfo();
                }
            });
        }
    }

    /**
     * Copies the four stored receipt values into the text fields, showing an empty value as an
     * empty field; service orders are left untouched.
     */
    private void fillReceiptInfo() {
        if (false == isService) {
            String savedName = ReceiptInfo.getReceiptName(activity);
            nameText.setText(TextUtils.isEmpty(savedName) ? "" : savedName);

            String savedPhone = ReceiptInfo.getReceiptPhone(activity);
            phoneText.setText(TextUtils.isEmpty(savedPhone) ? "" : savedPhone);

            String savedAddress = ReceiptInfo.getReceiptAddress(activity);
            addressText.setText(TextUtils.isEmpty(savedAddress) ? "" : savedAddress);

            String savedCode = ReceiptInfo.getReceiptCode(activity);
            codeText.setText(TextUtils.isEmpty(savedCode) ? "" : savedCode);
        }
    }

    /**
     * Validation stops at the first failing field with a toast and sends nothing, so at most one
     * message is shown per tap.
     */
    private void submitOrder() {
        if (false == isService) {
            //验证收货人
            String name = nameText.getText().toString().trim();
            // The field is also rejected when it equals the buy_self_order_not_filling string, so
            // that text counts as empty.
            if (TextUtils.isEmpty(name) || name.equals(activity.getString(R.string.buy_self_order_not_filling))) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_name_empty));
                return;
            }

            //验证手机号码
            String phone = phoneText.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || phone.equals(activity.getString(R.string.buy_self_order_not_filling))) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_phone_empty));
                return;
            } else if (phone.length() != 11) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_phone_number_error));
                return;
            }

            //验证收货人地址
            String address = addressText.getText().toString().trim();
            if (TextUtils.isEmpty(address) || address.equals(activity.getString(R.string.buy_self_order_not_filling))) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_address_empty));
                return;
            }

            //验证邮编
            String code = codeText.getText().toString().trim();
            if (TextUtils.isEmpty(code) || code.equals(activity.getString(R.string.buy_self_order_not_filling))) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_code_empty));
                return;
            } else if (code.length() != 6) {
                ToastUtil.showToast(activity.getString(R.string.buy_self_order_code_error));
                return;
            }
        }

        //检查网络
        boolean netAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!netAvailable) {
            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_none));
            return;
        }

        //生成订单号
        orderNo = PriceCalculator.generateOrderNo();

        //支付前提交订单信息到服务器
        String URL = "";
        // Service and device orders go to different endpoints, which also take different price
        // parameters below.
        if (true == isService) {
            URL = "http://www.healthshop.example:8133/webs/app_jk/pay/zxzc_gmzy_fw.jsp";
        } else {
            URL = "http://www.healthshop.example:8133/webs/app_jk/pay/zxzc_gmzy_sb.jsp";
        }

        PostRequest request = OkGo.post(URL)
                .tag(this)
                .params("sfname", aliIcon.isSelected() ? activity.getString(R.string.buy_alipay) : activity.getString(R.string.buy_wechat))
                .params("userid", UserPrefs.getUserId(activity))
                .params("sqid", UserPrefs.getSqUserId(activity))
                .params("type", type)
                .params("jyddbh", orderNo)
                .params("txcs", serviceCount)
                .params("ys", years)
                .params("fkzje", totalFee);

        // Service orders send the unit service price; device orders send the device price and the
        // deposit instead.
        if (true == isService) {
            request.params("txdj", serviceUnitPrice);
        } else {
            request.params("sbdj", devicePrice)
                   .params("sbyj", deposit);
        }

        // These extra payment fields are added only when wechatIcon is selected; an aliIcon order
        // sends just the shared parameters.
        if (wechatIcon.isSelected()) {//微信支付参数
            request.params("appType", 6)
                    .params("body", PayParamsHelper.buildBody(activity, isService, type))
                    .params("attach", PriceCalculator.buildAttach(activity, activity.getString(R.string.buy_wechat), type, orderNo))
                    .params("spbill_create_ip", PayParamsHelper.getClientIp());
        }

        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Disabling the button for the whole request blocks a second submit while one is
                // in flight; onAfter turns it back on whether the request succeeded or failed.
                payButton.setEnabled(false);
                showLoading(null);
            }

            @Override
            public void onAfter(String responseString, Exception e) {
                super.onAfter(responseString, e);
                payButton.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                String result = responseString.trim();

                LogUtils.debug(simpleName, "支付前提交订单信息到服务器：" + result);

                // Reply handling: empty means a network error toast; "false" means a failure
                // dialog; "true" means the order is accepted; any other text is parsed as payment
                // data.
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                } else if (result.equals("false")) {
                    IosDialogBuilder builder = new IosDialogBuilder(activity);
                    builder.build().setMessage(activity.getString(R.string.buy_self_pay_fail_msg))
                            .setNegativeButton(activity.getString(R.string.dialog_confirm), null)
                            .show();
                } else {
                    // A device order with a total of 0 that gets "true" needs no payment, so
                    // purchase types are updated and the flow ends here (checkFlag's return value
                    // is not used). A service order with a 0 total still goes on to PayTask.
                    if (false == isService && totalFee == 0 && result.equals("true")) {
                        //支付金额为0时，后台直接返回true，无需发起支付
                        PurchaseType.updatePurchaseTypes(activity, isService, type);
                        ToastUtil.showToast(activity.getString(R.string.tip_buy_alipay_success));

                        AppActivityManager.getInstance().checkFlag(2);
                    } else if (result.equals("true")) {
                        // The order string is built from the same orderNo that was just posted, so
                        // the payment refers to the order the server accepted.
                        String orderInfo = PriceCalculator.buildOrderInfo(activity, isService, type,
                                orderNo, PayParamsHelper.buildBody(activity, isService, type), totalFee);

                        LogUtils.debug(simpleName, "订单信息:" + orderInfo);

                        PayTask payTask = new PayTask(BDKHealthyBuySelfOrderActivity.this, orderInfo, isService, type, totalFee);
                        payTask.start();
                    } else {
                        // Gson errors are caught, leaving data null, so text that is not valid
                        // JSON ends with the network error toast.
                        BDKHealthyBuyOrderData data = null;
                        try {
                            Gson gson = new Gson();
                            data = gson.fromJson(result, BDKHealthyBuyOrderData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (data != null) {
                            // The button is passed along, so PayParamsHelper can act on its state
                            // while handling the payment data.
                            PayParamsHelper.handlePayData(activity, payButton, isService, type, data);
                        } else {
                            ToastUtil.showToast(activity.getString(R.string.tip_network_error));
                        }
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

    /**
     * 更新费用显示
     * 其中，totalFee代表总费用数据
     * 根据不同的购买类型，使用不同的费用参数
     */
    public void updatePriceViews() {
        // The total shown is totalFee as received, not the sum of the rows below.
        priceText.setText(PriceCalculator.formatPrice(totalFee));

        if (true == isService) {
            // Service cases hide the deposit and device price rows; case 1 multiplies the unit
            // price by serviceCount, while cases 2 and 3 use years and render identically.
            switch (type) {
                case 1:
                    typeText.setText("购买胎心宝服务（单独购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    String singlePrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + serviceCount + unit;
                    servicePriceText.setText(String.valueOf(singlePrice));
                    break;
                case 2:
                    typeText.setText("购买胎心宝服务（套餐购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    String packagePrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + years + unit;
                    servicePriceText.setText(String.valueOf(packagePrice));
                    break;
                case 3:
                    typeText.setText("购买胎心宝服务（套餐购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    String facilityPrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + years + unit;
                    servicePriceText.setText(String.valueOf(facilityPrice));
                    break;
            }
        } else {
            // Device cases always show the device price except case 4; only case 1 hides the
            // service row.
            switch (type) {
                case 1: //买设备
                    typeText.setText("购买心电宝");
                    depositLayout.setVisibility(View.GONE);
                    String devicePrice1 = "¥ " + PriceCalculator.formatPrice(devicePrice);
                    devicePriceText.setText(String.valueOf(devicePrice1));
                    servicePriceLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    typeText.setText("购买胎心宝");
                    depositLayout.setVisibility(View.GONE);
                    String devicePrice2 = "¥ " + PriceCalculator.formatPrice(devicePrice);
                    devicePriceText.setText(String.valueOf(devicePrice2));
                    String packagePrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + serviceCount + unit;
                    servicePriceText.setText(String.valueOf(packagePrice));
                    break;
                case 3:
                    typeText.setText("购买设备套餐");
                    depositLayout.setVisibility(View.GONE);
                    String devicePrice3 = "¥ " + PriceCalculator.formatPrice(devicePrice);
                    devicePriceText.setText(String.valueOf(devicePrice3));
                    String facilityPrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + years + unit;
                    servicePriceText.setText(String.valueOf(facilityPrice));
                    break;
                case 4:
                    // Case 4 is the only branch that fills the deposit row, and it hides the
                    // device price row instead.
                    typeText.setText("租赁设备套餐");
                    depositText.setText(String.valueOf("¥ " + PriceCalculator.formatPrice(deposit)));
                    devicePriceLayout.setVisibility(View.GONE);
                    String leasePrice = "¥ " + PriceCalculator.formatPrice(serviceUnitPrice) + " x " + years + unit;
                    servicePriceText.setText(String.valueOf(leasePrice));
                    break;
            }
        }
    }

    /**
     * Runs on the main thread, so it can touch payButton directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWeChatPayResultEvent(PayResultEvent result) {
        if (result != null) {
            //支付未成功时允许重新发起支付
            int resultCode = result.getCode();
            // A code of 0 leaves the button as it is; any other code enables it so the user can
            // pay again.
            if (resultCode != 0) {
                payButton.setEnabled(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.left_imgBtn) {
            finish();
        } else if (id == R.id.buy_self_order_addr_info_ly) { //完善收货信息
            // Opens the address editor; when that screen closes, onRestart runs and refreshes the
            // fields from ReceiptInfo.
            activity.startActivity(new Intent(activity, BDKAccountUserAddressEditActivity.class));
        } else if (id == R.id.buy_self_order_pay_wechat_iv) {//选择微信支付
            wechatIcon.setSelected(true);
            aliIcon.setSelected(false);
        } else if (id == R.id.buy_self_order_pay_ali_iv) {//选择支付宝支付
            aliIcon.setSelected(true);
            wechatIcon.setSelected(false);
        } else if (id == R.id.include_buy_self4_pay_tv) {//提交订单
            submitOrder();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so this destroyed activity no longer receives
        // PayResultEvent posts.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the stored address each time the activity returns from being stopped, so
        // changes saved elsewhere into ReceiptInfo appear without another server request.
        fillReceiptInfo();
    }
}
