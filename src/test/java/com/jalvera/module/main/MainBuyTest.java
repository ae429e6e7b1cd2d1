/*
 * Drives buying a service, the payment results and the in-app update through Robolectric. Each
 * test runs against a Backend started fresh for it and closed after it. Purchase tests sign in and
 * reach an order screen either through the health tab's buy entry or directly with an order
 * intent. They press pay, then check the toast and the stored purchase types. Payment results are
 * fed in by calling WXPayEntryActivity.onResp with a built PayResp, or by running a PayTask whose
 * pay call is overridden. Update tests wait for the update dialog fragment that the main screen
 * adds under the tag "update", then press its button through the download and install states.
 */
package com.jalvera.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvera.module.main.data.BDKHealthyBuySelfOrderData;
import com.jalvera.module.main.data.BDKUpdateData;
import com.jalvera.module.main.event.PayResultEvent;
import com.jalvera.module.main.manager.PurchaseType;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.manager.pay.PayTask;
import com.jalvera.module.main.manager.update.UpdateDialogFragment;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.user.edit.BDKAccountUserAddressEditActivity;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfActivity;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfOrderActivity;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfPaySuccessActivity;
import com.jalvera.module.main.ui.healthy.buy.self.buyService.BDKHealthyBuySelfBuyServiceActivity;
import com.jalvera.module.main.ui.healthy.buy.self.buyService.fetal.BDKHealthyBuySelfBuyServiceFetalActivity;
import com.jalvera.module.main.ui.healthy.buy.service.BDKHealthyBuyServiceEcgActivity;
import com.jalvera.sq.wxapi.WXPayEntryActivity;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import backend.Backend;
import okhttp3.Dispatcher;

import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.string;
import static com.jalvera.module.main.TestScreens.tap;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a service, paying and the app update, against the backend stand-in. WeChat is not installed under
 * Robolectric; a paid or cancelled WeChat result is built here, as WeChat would hand it to WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBuyTest {

    /**
     * Started in setUp, closed in tearDown; one test closes it early and starts one with its own
     * data.
     */
    private Backend backend;
    /**
     * Holds the last PayResultEvent, set through EventBus only while the test is registered.
     */
    private PayResultEvent event;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never registered with EventBus.
        backend.close();
        EventBus.getDefault().unregister(this);
        // FileProvider keeps each storage root, and the shadow whether installs are allowed, for the whole JVM
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Puts back the default of not allowing installs, which two update tests change.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * Receives the event WXPayEntryActivity posts once it has read a pay result.
     */
    @Subscribe
    public void onPayResult(PayResultEvent event) {
        this.event = event;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void fetalServiceIsBoughtFromTheHealthTab() {
        // Signs demo in, whose entry leads to the self-buy hub.
        signIn("demo");
        BDKHealthyBuySelfActivity hub = next(openBuyEntry(), BDKHealthyBuySelfActivity.class);
        tap(hub, string(R.string.buy_self_buy_service));
        BDKHealthyBuySelfBuyServiceActivity chooser = next(hub, BDKHealthyBuySelfBuyServiceActivity.class);
        tap(chooser, string(R.string.buy_self_buy_service_fetal));
        BDKHealthyBuySelfBuyServiceFetalActivity fetal = next(chooser, BDKHealthyBuySelfBuyServiceFetalActivity.class);
        final RecyclerView packages = fetal.findViewById(R.id.include_buy_self3_rv);
        // Waits for the packages to arrive from the server; only one is offered.
        waitFor(() -> packages.getChildCount() == 1);

        // Adding the package once sets its count to 2 and the total to 20.00.
        packages.getChildAt(0).findViewById(R.id.layout_order_add).performClick();
        assertEquals("20.00", text(fetal, R.id.include_buy_self4_price_tv));
        fetal.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        BDKHealthyBuySelfOrderActivity order = next(fetal, BDKHealthyBuySelfOrderActivity.class);
        // The order repeats the unit price and count: 10.00 × 2 = 20.00.
        assertEquals("¥ 10.00 x 2次", text(order, R.id.buy_self_order_service_price_tv));
        assertEquals("20.00", text(order, R.id.include_buy_self4_price_tv));

        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        // Paying creates the order on the server, then stops because WeChat is not present.
        waitFor(() -> string(R.string.tip_wechat_not_installed).equals(toast()));
        // No pay result has come, so the fetal purchase type is still the value read at sign-in.
        assertEquals("1", PurchaseType.getFetalPurchaseType(order));
    }

    @Test
    public void paidWeChatResultIsPostedAndUpdatesPurchaseTypes() {
        signIn("demo");
        // Registered so the event from onResp is captured.
        EventBus.getDefault().register(this);
        // The order screen is opened first so that a paid result has an open screen to close.
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年"));

        WXPayEntryActivity wx = Robolectric.setupActivity(WXPayEntryActivity.class);
        // Code 0 is a paid result; extData says it is a package of type 3, not a single service.
        wx.onResp(payResp(0, false, 3));
        assertEquals(0, event.getCode());
        // A paid package of this type moves the fetal purchase type to 2.
        assertEquals("2", PurchaseType.getFetalPurchaseType(wx));
        assertTrue(order.isFinishing());
    }

    @Test
    public void ecgServiceIsBoughtByAUserWhoIsNotSelfBuy() {
        // This user is not a self-buy user, so the same entry opens the ECG purchase screen
        // instead.
        signIn("hospital");
        BDKHealthyBuyServiceEcgActivity ecg = next(openBuyEntry(), BDKHealthyBuyServiceEcgActivity.class);
        final ListView products = ecg.findViewById(R.id.buy_service_ecg_lv);
        // The list has no adapter until the products load; two products are expected.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);

        // Choosing the second product sets the total to its price, 80.00.
        products.performItemClick(null, 1, 1);
        assertEquals("80.00", text(ecg, R.id.include_buy_self4_price_tv));
        ecg.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        waitFor(() -> string(R.string.tip_wechat_not_installed).equals(toast()));
    }

    @Test
    public void newerVersionOnTheBackendIsOfferedOnTheMainScreenAndInstalled() {
        BDKMainActivity main = TestScreens.startMain().get();
        // The backend offers version 2.0, newer than the app's version, so the dialog appears.
        View view = updateDialog(main).getView();
        assertEquals("2.0：新增心电服务", text(view, R.id.tv_update_info));
        // The close button is visible, so this update can be skipped.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_close).getVisibility());

        final Button ok = view.findViewById(R.id.btn_ok);
        // Starts the download; the progress bar shows while it runs.
        ok.performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.npb).getVisibility());
        // The button is hidden during the download and comes back when the download ends.
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("去设置", ok.getText().toString());

        // installs from this app are not allowed yet: the button opens the setting that allows them
        ok.performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());

        // Once installs are allowed, the same button opens the installer with the downloaded apk.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ok.performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aDownloadInstalledAtOnceKeepsItsInstallButton() {
        // Installs are allowed before the download starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        BDKMainActivity main = TestScreens.startMain().get();
        final Button ok = updateDialog(main).getView().findViewById(R.id.btn_ok);
        ok.performClick();
        // the installer opens at once; a user who backs out of it can install again
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("安装", ok.getText().toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void sameVersionOnTheBackendOffersNoUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the app's own version to the one the backend offers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        BDKMainActivity main = TestScreens.startMain().get();
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until OkGo has no running or queued call, so the update check has answered before
        // the dialog's absence is checked.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void failedDownloadSaysSoAndOffersItAgain() {
        BDKMainActivity main = TestScreens.startMain().get();
        UpdateDialogFragment dialog = updateDialog(main);
        // Points the dialog at an apk the server does not have, so the download fails.
        dialog.setUpdateData(new Gson().fromJson("{\"version\":\"2.0\",\"url\":\"http://www.app-server.example:8133/webs/app_jk/apk/none.apk\"}", BDKUpdateData.class));
        final Button ok = dialog.getView().findViewById(R.id.btn_ok);
        ok.performClick();
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("下载失败，请重试", toast());
        // After the failure the button returns to its first label so the user can try again.
        assertEquals("升级", ok.getText().toString());
    }

    @Test
    public void leasedPackageShowsTheDeviceDeposit() {
        signIn("demo");
        // A leased package shows the deposit and hides the device price row; the total shown is
        // 299.00.
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 4, 0, 100, 30, 1, 299, 199, "年"));
        assertEquals("¥ 100.00", text(order, R.id.buy_self_order_deposit_tv));
        assertEquals(View.GONE, order.findViewById(R.id.buy_self_order_device_price_rl).getVisibility());
        assertEquals("299.00", text(order, R.id.include_buy_self4_price_tv));
    }

    @Test
    public void deviceOrderOfAUserWithNoAddressAsksForOneFirst() {
        // The noaddr account has no address, so paying stops with the name-empty toast before any
        // order is sent.
        signIn("noaddr");
        ActivityController<BDKHealthyBuySelfOrderActivity> controller = order(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年"));
        final BDKHealthyBuySelfOrderActivity order = controller.get();
        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        assertEquals(string(R.string.buy_self_order_name_empty), toast());

        // the address row opens the address editor, which checks the phone number and saves the address on the server
        order.findViewById(R.id.buy_self_order_addr_info_ly).performClick();
        // The order screen is paused and stopped as it would be under the editor; the test
        // restarts it later.
        controller.pause().stop();
        final BDKAccountUserAddressEditActivity edit = next(order, BDKAccountUserAddressEditActivity.class);
        // The editor opens empty for a user with no address.
        assertEquals("", text(edit, R.id.account_edit_address_name_et));
        ((EditText) edit.findViewById(R.id.account_edit_address_name_et)).setText("Li");
        ((EditText) edit.findViewById(R.id.account_edit_address_phone_et)).setText("1380000");
        ((EditText) edit.findViewById(R.id.account_edit_address_code_et)).setText("100000");
        ((EditText) edit.findViewById(R.id.account_edit_address_addr_et)).setText("2 Main Street");
        edit.findViewById(R.id.right_text).performClick();
        // A seven-digit phone is refused on the screen, and the editor stays open.
        assertEquals("请输入11位手机号码", toast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.account_edit_address_phone_et)).setText("13800000002");
        edit.findViewById(R.id.right_text).performClick();
        // A valid eleven-digit phone lets the address be saved on the server, and the editor then
        // closes.
        waitFor(edit::isFinishing);

        // back on the order, the address is filled in and the order goes to the server
        controller.restart().resume();
        assertEquals("2 Main Street", text(order, R.id.buy_self_order_address_tv));
        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        waitFor(() -> string(R.string.tip_wechat_not_installed).equals(toast()));
    }

    @Test
    public void nextUserOnThePhoneSeesNoneOfTheLastUsersAddress() {
        signIn("demo");
        // Waits for demo's address to load on this order first, so that address has been on the
        // phone before the user changes.
        waitForAddress(openOrder(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年")));
        // 我的 › 退出登录 signs out; the next user has no address on the server
        UserPrefs.logout(RuntimeEnvironment.getApplication());
        signIn("noaddr");
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年"));
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until every request has answered, so an empty address is the final state, not one
        // still loading.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals("", text(order, R.id.buy_self_order_address_tv));
        order.findViewById(R.id.buy_self_order_addr_info_ly).performClick();
        // The address editor opened from this order is empty too.
        assertEquals("", text(next(order, BDKAccountUserAddressEditActivity.class), R.id.account_edit_address_addr_et));
    }

    @Test
    public void deviceFreeByTheBackendsPriceIsDoneAtOnce() throws Exception {
        // the default data prices every device: only this test's backend has a free ECG device
        backend.close();
        // Starts a backend from one line of seed data that adds this device.
        backend = Backend.start("device;type=1;name=心电宝;sbdj=0");
        signIn("wang");
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 1, 0, 0, 0, 1, 0, 0, ""));
        waitForAddress(order);
        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        // The server settles the order, so the purchase finishes with the success toast and no
        // payment step.
        waitFor(() -> string(R.string.tip_buy_alipay_success).equals(toast()));
        // A finished ECG device order sets the ECG purchase type to 1.
        assertEquals("1", PurchaseType.getEcgPurchaseType(order));
    }

    @Test
    public void deviceOrderGoesToPaymentUnlessTheServerSettlesIt() {
        signIn("wang");
        // the order's own total is 0, but only the server's answer "true" settles it; an answer with pay data goes to payment
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 1, 0, 0, 0, 1, 0, 0, ""));
        // Waits for the address, since paying needs it.
        waitForAddress(order);
        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        waitFor(() -> string(R.string.tip_wechat_not_installed).equals(toast()));
        // The server sent pay data instead of settling, so the ECG purchase type stays 0.
        assertEquals("0", PurchaseType.getEcgPurchaseType(order));
    }

    @Test
    public void alipayAnsweredUnpaidLeavesPurchaseTypes() {
        signIn("demo");
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年"));
        waitForAddress(order);
        // Selects Alipay instead of WeChat before paying.
        order.findViewById(R.id.buy_self_order_pay_ali_iv).performClick();
        order.findViewById(R.id.include_buy_self4_pay_tv).performClick();
        // The Alipay answer is not paid, so the failure toast shows.
        waitFor(() -> string(R.string.tip_buy_alipay_fail).equals(toast()));
        assertEquals("1", PurchaseType.getFetalPurchaseType(order));
        // No success screen is started, and the purchase type keeps its earlier value.
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void paidAlipayResultShowsTheTotal() {
        signIn("demo");
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(false, 3, 299, 0, 30, 1, 498, 199, "年"));
        // Payment is not rebuilt: only this test answers the Alipay call as paid (9000)
        new PayTask(order, "", false, 3, 498) {
            @Override
            protected String pay(String orderInfo) {
                return "9000";
            }
        }.run();
        // A paid package of type 3 moves the fetal purchase type to 2, as the paid WeChat result
        // does.
        assertEquals("2", PurchaseType.getFetalPurchaseType(order));
        BDKHealthyBuySelfPaySuccessActivity success = next(order, BDKHealthyBuySelfPaySuccessActivity.class);
        // The success screen shows the amount given to PayTask, 498, with two decimals.
        assertEquals("¥498.00", text(success, R.id.buy_self_buy_price_tv));
        // done closes the pay screens
        tap(success, string(R.string.buy_self_pay_success_done));
        assertTrue(success.isFinishing());
        assertTrue(order.isFinishing());
    }

    @Test
    public void cancelledWeChatPaymentLetsTheOrderBePaidAgain() {
        signIn("demo");
        // A single-service order (the first argument is true) for a count of 2.
        BDKHealthyBuySelfOrderActivity order = openOrder(new BDKHealthyBuySelfOrderData(true, 1, 0, 0, 2, 0, 20, 10, "次"));
        View pay = order.findViewById(R.id.include_buy_self4_pay_tv);
        // Disabled by hand, as the pay button is while a payment is waiting.
        pay.setEnabled(false);

        WXPayEntryActivity wx = Robolectric.setupActivity(WXPayEntryActivity.class);
        // Code -2 is a cancelled result.
        wx.onResp(payResp(-2, true, 1));
        assertEquals(string(R.string.tip_wechat_pay_canceled), toast());
        assertTrue(wx.isFinishing());
        // The cancel makes the order payable again without closing it.
        assertTrue(pay.isEnabled());
        assertFalse(order.isFinishing());
        // A cancelled payment leaves the purchase type unchanged.
        assertEquals("1", PurchaseType.getFetalPurchaseType(order));
    }

    // ------------------------------------------------------------------ helpers

    /** The update dialog the main screen shows once the backend has answered. */
    private static UpdateDialogFragment updateDialog(final BDKMainActivity main) {
        // The dialog is added only after the version check answers, so the fragment is awaited
        // before it is read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("update") != null);
        return (UpdateDialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    /** The health tab's buy entry, on the app's main screen. */
    private static Activity openBuyEntry() {
        // Starts the main screen signed in or out, as the caller left it; which screen the buy
        // entry opens depends on the user.
        BDKMainActivity main = TestScreens.startMain().get();
        main.findViewById(R.id.healthy_buy_ly).performClick();
        return main;
    }

    private static ActivityController<BDKHealthyBuySelfOrderActivity> order(BDKHealthyBuySelfOrderData data) {
        // The order screen reads its data from the extra "key_register_self_order".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BDKHealthyBuySelfOrderActivity.class);
        intent.putExtra("key_register_self_order", data);
        // Returns the controller so a test can drive the order screen's lifecycle; openOrder keeps
        // only the activity.
        return Robolectric.buildActivity(BDKHealthyBuySelfOrderActivity.class, intent).setup();
    }

    private static BDKHealthyBuySelfOrderActivity openOrder(BDKHealthyBuySelfOrderData data) {
        return order(data).get();
    }

    /**
     * The order loads the user's address from the server; non-empty text means the load has
     * finished.
     */
    private static void waitForAddress(final BDKHealthyBuySelfOrderActivity order) {
        waitFor(() -> !text(order, R.id.buy_self_order_address_tv).isEmpty());
    }

    private static PayResp payResp(int errCode, boolean isService, int type) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // extData is the JSON the order attaches to a WeChat payment: whether it is a single
        // service, the type, and a trade number.
        resp.extData = "{\"isService\":" + isService + ",\"type\":" + type + ",\"outTradeNo\":\"T1\"}";
        return resp;
    }
}
