/*
 * Takes an order passed in by the previous screen, shows its price breakdown and shipping address,
 * submits it to the server and then hands off to a payment step. onCreate must run initViews
 * before readOrderData, because readOrderData toggles the address layout. updatePriceView and
 * fetchAddress then read the fields that readOrderData filled. fetchAddress caches the server's
 * address in AddressPrefs, and showAddress always reads from that cache, which is what lets
 * onRestart redisplay the address. submitOrder checks the address, posts the order along with
 * payment-method parameters, and, depending on the reply, starts a PayThread, starts a WeChat
 * payment through OrderHelper, or treats the order as already settled.
 */
package com.jalvera.module.main.ui.home.buy.ui.self;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.utils.AppManager;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.NetworkUtils;
import com.jalvera.lib.common.utils.StatusBarUtils;
import com.jalvera.lib.common.widgets.AlertDialogBuilder;
import com.jalvera.lib.common.widgets.TitleView;
import com.jalvera.lib.common.widgets.ToastUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.event.WeChatPayResultEvent;
import com.jalvera.module.main.utils.AddressPrefs;
import com.jalvera.module.main.utils.OrderNotifier;
import com.jalvera.module.main.utils.UserInfoUtils;
import com.jalvera.module.main.ui.account.edit.UserAddressEditActivity;
import com.jalvera.module.main.ui.home.buy.utils.OrderHelper;
import com.jalvera.module.main.ui.home.buy.utils.OrderNoGenerator;
import com.jalvera.module.main.ui.home.buy.utils.PayThread;
import com.jalvera.module.main.ui.home.buy.bean.BuySelfOrderData;
import com.jalvera.module.main.ui.home.buy.bean.BuyWeChatData;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助购买下单页面Activity
 */
public class BuySelfOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the intent carries no order extra. In that case every price field below
     * keeps its default.
     */
    private BuySelfOrderData orderData = null;      // 订单数据

    private TitleView titleView;                    // 标题栏

    /**
     * Decides the address handling, the order endpoint, the extra request parameters and which
     * switch updatePriceView uses.
     */
    private boolean isService;                      // 判断是服务还是设备
    /**
     * Selects the label branch in updatePriceView and is sent to the server as the "type"
     * parameter.
     */
    private int type;                               // 购买类型

    private LinearLayout addrInfoLayout;            // 收货人信息
    private TextView nameText;                      // 姓名
    private TextView phoneText;                     // 手机号码
    private TextView addressText;                   // 地址
    private TextView codeText;                      // 邮政编码

    private TextView typeText;                      // 栏目类型
    private TextView devicePriceText;               // 设备价格
    private RelativeLayout devicePriceLayout;
    private TextView servicePriceText;              // 服务价格
    private RelativeLayout servicePriceLayout;
    private TextView depositText;                   // 押金金额
    private RelativeLayout depositLayout;

    private ImageView wechatIcon;                   // 微信支付方式图片
    private ImageView aliIcon;                      // 支付宝支付方式图片

    /**
     * Replaced on every submit, so a retry after a failed reply goes out under a new number.
     */
    private String orderNo = "";                    // 交易订单编号
    private double devicePrice = 0;                 // 设备价格
    private double deposit = 0;                     // 押金金额
    /**
     * Defaults to 20 when no order data arrives, and is sent as "txcs" on every submit.
     */
    private int serviceCount = 20;                  // 服务次数
    private int quantity = 1;                       // 套餐数量
    private double unitPrice = 0;                   // 服务单价
    private String unit = "";                       // 服务单价的单位
    /**
     * Sent as "fkzje". A device order with an amount of 0 and a reply of "true" skips payment
     * entirely.
     */
    private double payAmount = 0;                   // 支付金额

    private TextView pricePreText;                  // 金额文本
    private TextView priceText;                     // 支付金额
    private TextView payText;                       // 提交订单

    /**
     * 初始化界面
     */
    private void initViews() {
        // 标题栏
        titleView = findViewById(R.id.buy_self_order_titleView);
        titleView.setTitle(context.getString(R.string.buy_self_order_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        // 收货信息
        addrInfoLayout = findViewById(R.id.buy_self_order_addr_info_ly);
        addrInfoLayout.setOnClickListener(this);
        nameText = findViewById(R.id.buy_self_order_name_tv);
        phoneText = findViewById(R.id.buy_self_order_phone_tv);
        addressText = findViewById(R.id.buy_self_order_address_tv);
        codeText = findViewById(R.id.buy_self_order_code_tv);

        // 栏目类型、设备价格、服务价格、押金
        typeText = findViewById(R.id.buy_self_order_type_tv);
        devicePriceText = findViewById(R.id.buy_self_order_device_price_tv);
        devicePriceLayout = findViewById(R.id.buy_self_order_device_price_rl);
        servicePriceText = findViewById(R.id.buy_self_order_service_price_tv);
        servicePriceLayout = findViewById(R.id.buy_self_order_service_price_rl);
        depositText = findViewById(R.id.buy_self_order_deposit_tv);
        depositLayout = findViewById(R.id.buy_self_order_deposit_rl);

        // 支付方式
        wechatIcon = findViewById(R.id.buy_self_order_pay_wechat_iv);
        // The two icons act as a radio pair: onClick keeps exactly one selected, and submitOrder
        // reads the selection to choose the method name and whether to send the WeChat parameters.
        wechatIcon.setSelected(true);   // 默认是微信支付
        wechatIcon.setOnClickListener(this);
        aliIcon = findViewById(R.id.buy_self_order_pay_ali_iv);
        aliIcon.setSelected(false);
        aliIcon.setOnClickListener(this);

        // 支付金额
        pricePreText = findViewById(R.id.include_buy_self4_price_pre_tv);
        pricePreText.setText(context.getString(R.string.buy_self_pay));
        priceText = findViewById(R.id.include_buy_self4_price_tv);

        // 提交订单
        payText = findViewById(R.id.include_buy_self4_pay_tv);
        payText.setText(context.getString(R.string.buy_self_submit_order));
        // The tap is routed through onClick to submitOrder. The button is disabled while a request
        // is in flight.
        payText.setOnClickListener(this);
    }

    /**
     * 读取下单数据
     */
    private void readOrderData() {
        // 读取上一个页面传入的数据
        Intent intent = getIntent();
        // If the intent is null or lacks the extra, the defaults stand (serviceCount 20, quantity
        // 1, the rest 0), and the address layout keeps the visibility declared in the layout.
        if (intent != null) {
            // 提取数据
            orderData = (BuySelfOrderData) intent.getSerializableExtra("key_register_self_order");

            if (orderData != null) {
                isService = orderData.isService();
                type = orderData.getType();
                devicePrice = orderData.getSbdj();
                deposit = orderData.getSbyj();
                serviceCount = orderData.getTxcs();
                quantity = orderData.getYs();
                payAmount = orderData.getFkzje();
                unitPrice = orderData.getTxdj();
                unit = orderData.getUnit();

                // Service orders need no shipping address, so the block is hidden. showAddress,
                // fetchAddress and the checks in submitOrder skip it too.
                if (isService) {        // 服务购买不需要填写地址
                    addrInfoLayout.setVisibility(View.GONE);
                } else {
                    addrInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 请求获取地址
     */
    private void fetchAddress() {
        // Only device orders request the address from the server.
        if (!isService) {
            // 获取收货地址信息的接口地址
            String url = "http://www.shop.example:8133/webs/app_jk/zxzc/cx_shdz.jsp";
            // 获取收货地址
            OkGo.post(url).tag(this).params("userid",
                    UserInfoUtils.getUserId(context))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String data, Call call, Response response) {
                            String dataStr = data.trim();
                            Logger.log(tag, "从服务器获取收货地址信息：" + dataStr);
                            // An empty reply or the literal "false" means the server has no
                            // address. The cached address is shown instead.
                            if (!TextUtils.isEmpty(dataStr) && !dataStr.equals("false")) {
                                String name = "";
                                String mobile = "";
                                String postal = "";
                                String address = "";
                                // If any of the four keys is missing, getString throws before
                                // saveAddress runs. The previous cache is left untouched and is
                                // what gets displayed.
                                try {
                                    final JSONObject json = new JSONObject(dataStr);
                                    name = json.getString("name");
                                    mobile = json.getString("mobilephone");
                                    postal = json.getString("postmark");
                                    address = json.getString("shdz");
                                    // 缓存地址
                                    AddressPrefs.saveAddress(context, name, mobile, postal, address);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // 加载地址信息
                                showAddress();
                            } else {       // 为空
                                // 加载地址信息
                                showAddress();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception ex) {
                            // On a network failure the cached address is still shown, so a
                            // previously saved address fills the form.
                            super.onError(call, response, ex);
                            // 加载地址信息
                            showAddress();
                        }
                    });
        }
    }

    /**
     * 加载地址信息
     */
    private void showAddress() {
        // Reads the cache instead of a response, so the same method serves the fetch callbacks and
        // onRestart. Null or empty values become empty text, which submitOrder rejects.
        if (!isService) {
            String name = AddressPrefs.getName(context);
            nameText.setText(TextUtils.isEmpty(name) ? "" : name);
            String mobile = AddressPrefs.getMobile(context);
            phoneText.setText(TextUtils.isEmpty(mobile) ? "" : mobile);
            String address = AddressPrefs.getAddress(context);
            addressText.setText(TextUtils.isEmpty(address) ? "" : address);
            String postal = AddressPrefs.getPostalCode(context);
            codeText.setText(TextUtils.isEmpty(postal) ? "" : postal);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Fields are checked in order: name, phone, address, postal code. The first failure shows
        // its toast and returns before the network check. A field holding the not-filled
        // placeholder string counts as empty.
        if (!isService) {
            // 判断地址版块是否完整
            String name = nameText.getText().toString().trim();
            if (TextUtils.isEmpty(name) || name.equals(context.getString(R.string.buy_self_order_not_filling))) {
                ToastUtils.show(context.getString(R.string.buy_self_order_name_empty));
                return;
            }
            String phone = phoneText.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || phone.equals(context.getString(R.string.buy_self_order_not_filling))) {
                ToastUtils.show(context.getString(R.string.buy_self_order_phone_empty));
                return;
            }
            // Only the length is checked: the trimmed phone text must be exactly 11 characters,
            // and the postal code below exactly 6, with no digit check.
            if (phone.length() != 11) {
                ToastUtils.show(context.getString(R.string.buy_self_order_phone_number_error));
                return;
            }
            String address = addressText.getText().toString().trim();
            if (TextUtils.isEmpty(address) || address.equals(context.getString(R.string.buy_self_order_not_filling))) {
                ToastUtils.show(context.getString(R.string.buy_self_order_address_empty));
                return;
            }
            String postal = codeText.getText().toString().trim();
            if (TextUtils.isEmpty(postal) || postal.equals(context.getString(R.string.buy_self_order_not_filling))) {
                ToastUtils.show(context.getString(R.string.buy_self_order_code_empty));
                return;
            }
            if (postal.length() != 6) {
                ToastUtils.show(context.getString(R.string.buy_self_order_code_error));
                return;
            }
        }

        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.show(context.getResources().getString(R.string.tip_network_none));
            return;
        }

        // 生成新订单并查询是否可以支付
        orderNo = OrderNoGenerator.generateOrderNo();
        // Service and device orders post to different endpoints. The parameters common to both are
        // added next.
        String url = isService
                ? "http://www.shop.example:8133/webs/app_jk/pay/zxzc_gmzy_fw.jsp"
                : "http://www.shop.example:8133/webs/app_jk/pay/zxzc_gmzy_sb.jsp";
        // sfname carries the Alipay label only when aliIcon is selected, and the WeChat label
        // otherwise.
        BaseRequest request = OkGo.post(url).tag(this)
                .params("sfname", aliIcon.isSelected() ? context.getString(R.string.buy_alipay) : context.getString(R.string.buy_wechat)) // 支付宝或微信
                .params("userid", UserInfoUtils.getUserId(context))            // 客户id
                .params("sqid", UserInfoUtils.getAuthId(context))              // 授权id
                .params("type", type)                                  // 下单栏目编号
                .params("jyddbh", orderNo)                             // 交易订单编号
                .params("txcs", serviceCount)                          // 服务次数
                .params("ys", quantity)                                // 购买或租赁套餐的数量
                .params("fkzje", payAmount);                           // 支付金额
        // Service orders also send the unit price. Device orders send the device price and deposit
        // instead.
        if (isService) {
            request.params("txdj", unitPrice);
        } else {
            request.params("sbdj", devicePrice).params("sbyj", deposit);
        }
        String body = context.getString(R.string.app_name)  // 商品名称
                + "-" + (isService ? "购买胎心服务" : "购买/租用设备");
        String remark = OrderNoGenerator.buildAttach(context, context.getString(R.string.buy_wechat), type, orderNo);  // 业务备注

        // 微信参数
        if (wechatIcon.isSelected()) {
            // These four parameters are added only when WeChat is selected. With Alipay the
            // request carries just the order fields.
            request.params("appType", 6)
                    .params("attach", remark)  // 自定义数据
                    .params("body", body)
                    .params("spbill_create_ip", OrderHelper.getIpAddress());    // 客户手机的IP地址
        }

        request.execute(new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Disabling here stops repeated taps from sending a second order while this one is
                // pending. Later branches decide when to re-enable.
                payText.setEnabled(false);
                showLoadingDialog(null);
            }

            @Override
            public void onAfter(String data, Exception e) {
                super.onAfter(data, e);
                // onAfter runs once the request ends, whatever the outcome, so the loading dialog
                // is dismissed on success and on error alike.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String data, Call call, Response response) {
                String dataStr = data.trim();
                Logger.log(tag, "支付之前验证结果：" + dataStr);
                // An empty reply is treated as a network error, and a literal "false" shows a
                // refusal dialog. Both re-enable the button.
                if (TextUtils.isEmpty(dataStr)) {
                    ToastUtils.show(context.getString(R.string.tip_network_error));
                    payText.setEnabled(true);
                } else if (dataStr.equals("false")) {
                    new AlertDialogBuilder(context).builder()
                            .setMessage(context.getString(R.string.buy_self_pay_fail_msg))
                            .setPositiveButton(context.getString(R.string.dialog_confirm), null)
                            .show();
                    payText.setEnabled(true);
                } else if (isService || payAmount != 0 || !dataStr.equals("true")) {    // 需要支付
                    BuyWeChatData weChatData = null;
                    // A reply of "true" starts a PayThread with the built order info and
                    // re-enables the button at once. Any other reply is parsed as WeChat payment
                    // data.
                    if (dataStr.equals("true")) {
                        // 拼接字符串
                        String orderInfo = OrderNoGenerator.buildOrderInfo(context, isService, type, orderNo, payAmount);
                        Log.d(tag, "订单信息:" + orderInfo);
                        new PayThread(BuySelfOrderActivity.this, orderInfo, isService, type, payAmount).start();
                        payText.setEnabled(true);
                    } else {
                        // After a parse exception, weChatData stays null, so the payment call
                        // below is skipped and only the toast appears.
                        try {
                            Gson gson = new Gson();
                            weChatData = gson.fromJson(dataStr, BuyWeChatData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            payText.setEnabled(true);
                            ToastUtils.show(context.getString(R.string.tip_network_error));
                        }
                        // In this path payText stays disabled. getWeChatPayResultEvent re-enables
                        // it when a nonzero result code arrives.
                        if (weChatData != null) {
                            // 发起支付
                            OrderHelper.startWeChatPay(context, payText, isService, type, weChatData);
                        }
                    }
                } else {    // 不需要支付
                    // 通知
                    OrderNotifier.notifyPaySuccess(context, isService, type);
                    // Before the free branch closes screens through AppManager, it reports success
                    // through OrderNotifier and re-enables the button.
                    payText.setEnabled(true);
                    ToastUtils.show(context.getString(R.string.tip_buy_alipay_success));
                    AppManager.getInstance().finishActivities(2);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception ex) {
                super.onError(call, response, ex);
                ToastUtils.show(context.getString(R.string.tip_network_error));
                // A transport failure toasts and re-enables the button so the user can resubmit,
                // and that resubmit generates a new order number.
                payText.setEnabled(true);
            }
        });
    }

    /**
     * 更新价格界面
     */
    public void updatePriceView() {
        // 显示支付金额
        priceText.setText(OrderNoGenerator.formatPrice(payAmount));
        // The total is always shown. Each type then sets the label and decides which of the
        // device, service and deposit rows appear. A type outside the listed cases leaves the
        // label and rows as the layout declares them.
        if (isService) {
            // Type 1 multiplies the unit price by serviceCount, while types 2 and 3 multiply it by
            // quantity and produce identical text. For example, quantity 3 with unit "次" ends the
            // row in " x 3次".
            switch (type) {
                case 1:
                    typeText.setText("购买胎心宝服务（单独购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + serviceCount + unit));
                    break;
                case 2:
                    typeText.setText("购买胎心宝服务（套餐购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + quantity + unit));
                    break;
                case 3:
                    typeText.setText("购买胎心宝服务（套餐购买）");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceLayout.setVisibility(View.GONE);
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + quantity + unit));
                    break;
            }
        } else {
            // Type 1 hides the service row and type 4 hides the device price row. Types 2 and 3
            // keep all three rows but hide the deposit, with type 2 counting by serviceCount and
            // type 3 by quantity.
            switch (type) {
                case 1:
                    typeText.setText("购买心电宝");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(devicePrice)));
                    servicePriceLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    typeText.setText("购买胎心宝");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(devicePrice)));
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + serviceCount + unit));
                    break;
                case 3:
                    typeText.setText("购买设备套餐");
                    depositLayout.setVisibility(View.GONE);
                    devicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(devicePrice)));
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + quantity + unit));
                    break;
                case 4:
                    typeText.setText("租赁设备套餐");
                    depositText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(deposit)));
                    devicePriceLayout.setVisibility(View.GONE);
                    servicePriceText.setText(String.valueOf("¥ " + OrderNoGenerator.formatPrice(unitPrice) + " x " + quantity + unit));
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the view can be touched directly. A code of 0 leaves
     * payText disabled, and any other code makes it tappable again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getWeChatPayResultEvent(WeChatPayResultEvent event) {
        if (event != null && event.getCode() != 0) {
            payText.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Routes the back button, the address block, the two payment icons and the submit button
        // by view id.
        if (i == R.id.left_imgBtn) {
            finish();
        }
        // 收货人信息
        else if (i == R.id.buy_self_order_addr_info_ly) {
            // Opening the edit screen stops this one, so onRestart redisplays the address from the
            // cache on return.
            context.startActivity(new Intent(context, UserAddressEditActivity.class));
        }
        // 微信支付
        else if (i == R.id.buy_self_order_pay_wechat_iv) {
            wechatIcon.setSelected(true);
            aliIcon.setSelected(false);
        }
        // 支付宝支付
        else if (i == R.id.buy_self_order_pay_ali_iv) {
            aliIcon.setSelected(true);
            wechatIcon.setSelected(false);
        }
        // 创建订单
        else if (i == R.id.include_buy_self4_pay_tv) {
            submitOrder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_activity_buy_self_order);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // 初始化界面
        initViews();
        // 读取订单数据
        readOrderData();
        // 注册微信支付结果回调
        EventBus.getDefault().register(this);
        // 更新价格界面
        updatePriceView();
        // 获取收货地址
        fetchAddress();
    }

    /**
     * Unregistering pairs with the registration in onCreate, so the bus stops delivering payment
     * results to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        // Redisplays the cached address without a new server request, picking up anything written
        // to AddressPrefs while this screen was stopped.
        super.onRestart();
        // 加载收货地址
        showAddress();
    }
}
