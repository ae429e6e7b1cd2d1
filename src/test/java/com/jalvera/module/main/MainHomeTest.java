package com.jalvera.module.main;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.main.ui.healthy.BDKHealthyServiceManagerActivity;
import com.jalvera.module.main.ui.healthy.buy.service.BDKHealthyBuyServiceEcgActivity;
import com.jalvera.module.main.ui.healthy.help.BDKHealthyHelpActivity;
import com.jalvera.module.main.ui.healthy.help.text.BDKHealthyHelpTextActivity;
import com.jalvera.module.main.ui.healthy.message.BDKHealthyMessageActivity;
import com.jalvera.module.main.ui.healthy.qr.BDKHealthyCaptureActivity;
import com.jalvera.module.main.widget.linktab.LinkTabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, sign-in, the router and the health tab, driven as a user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    private Backend backend;
    private Context app;
    private ActivityController<BDKMainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BDKMainActivity startMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mainController = Robolectric.buildActivity(BDKMainActivity.class, launch).setup();
        return mainController.get();
    }

    private void returnToMain() {
        mainController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) findText(toast.getView())).getText().toString();
    }

    private static View findText(View view) {
        if (view instanceof TextView) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the health tab (signed out), the message entry opens the sign-in screen; fill it in and sign in. */
    private BDKAccountUserLoginActivity signIn(BDKMainActivity main, String username, String password) throws InterruptedException {
        main.findViewById(R.id.healthy_message_ly).performClick();
        final BDKAccountUserLoginActivity login = next(main, BDKAccountUserLoginActivity.class);
        ((EditText) login.findViewById(R.id.account_user_login_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.account_user_login_password_et)).setText(password);
        login.findViewById(R.id.account_user_login_btn).performClick();
        waitFor(() -> login.isFinishing() || toastText() != null);
        returnToMain();
        return login;
    }

    private Object route(Context context, String action) {
        return Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main").action(action)).getData();
    }

    private RecyclerView grid(BDKMainActivity main) {
        RecyclerView grid = main.findViewById(R.id.healthy_rv);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    private String gridTitles(BDKMainActivity main) {
        RecyclerView grid = grid(main);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.item_main_module_tv)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /** The report page of a day in the health tab's pager, null until it shows that day. */
    private static View reportPage(BDKMainActivity main, String date) {
        ViewGroup pager = main.findViewById(R.id.healthy_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.healthy_report_date_tv).equals(date)) return pager.getChildAt(i);
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void signInShowsTheUserOnTheHealthTabAndSignOutForgetsHim() throws Exception {
        BDKMainActivity main = startMain();
        assertEquals("未登录", ((TextView) main.findViewById(R.id.healthy_title_tv)).getText().toString());

        BDKAccountUserLoginActivity login = signIn(main, "demo", "123456");
        assertTrue(login.isFinishing());
        assertEquals("demo", ((TextView) main.findViewById(R.id.healthy_title_tv)).getText().toString());
        assertEquals("1001", UserPrefs.getUserId(main));

        // the remembered account is offered on the next sign-in screen
        BDKAccountUserLoginActivity again = Robolectric.buildActivity(BDKAccountUserLoginActivity.class).setup().get();
        assertEquals("demo", ((EditText) again.findViewById(R.id.account_user_login_username_et)).getText().toString());

        UserPrefs.logout(main);
        returnToMain();
        assertFalse(UserPrefs.isLoggedIn(main));
        assertEquals("", route(main, "getUserId"));
        assertEquals("未登录", ((TextView) main.findViewById(R.id.healthy_title_tv)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        BDKAccountUserLoginActivity login = signIn(startMain(), "demo", "654321");
        assertEquals("用户名或密码错误", toastText());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(login));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        BDKAccountUserLoginActivity login = signIn(startMain(), "demo", "");
        assertEquals("密码不能为空", toastText());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(login));
    }

    @Test
    public void routerAnswersOtherModulesFromTheSignedInUser() throws Exception {
        BDKMainActivity main = startMain();
        signIn(main, "hospital", "123456");
        assertEquals("1003", route(app, "getUserId"));
        assertEquals("hospital", route(app, "getUserName"));
        assertEquals("0", route(app, "getUserRegisterType"));
        assertEquals("200", route(app, "getSQUserId"));
        assertEquals("0", route(app, "getECGPurchaseType"));
        assertEquals("0", route(app, "getFetalPurchaseType"));
        assertEquals(true, route(app, "checkUserInfoComplete"));

        route(main, "navigateBuyService");
        assertEquals(BDKHealthyBuyServiceEcgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deliveredPagesOpenTheMainScreenWhoseModulesAreNotInTheBuild() throws Exception {
        // the pressure reminder: deliver page type 10 with the reminder number
        Router.getInstance().route(app, RouterRequest.obtain().provider("com.jalvera.module.main").action("deliverPageByMain")
                .data("type", 10).data("param_int", 21));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BDKMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(21, opened.getIntExtra("key_deliver_page_param_int", 0));
        BDKMainActivity main = Robolectric.buildActivity(BDKMainActivity.class, opened).setup().get();
        // no pressure provider is registered: the main screen stays, nothing else opens
        assertNull(shadowOf(main).getNextStartedActivity());

        // a doctor's diagnosis (msg_type 6) is posted as a notification that opens the main screen on that page
        Router.getInstance().route(app, RouterRequest.obtain().provider("com.jalvera.module.main").action("buildAnalysisNotification")
                .data("msg_type", 6).data("msg_content", "诊断").data("notification_title", "血压").data("notification_id", 9));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BDKMainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(6, tapped.getIntExtra("key_deliver_page_type", 0));
    }

    @Test
    public void healthTabOpensItsScreens() throws Exception {
        BDKMainActivity main = startMain();
        signIn(main, "demo", "123456");
        assertEquals("心电 血压 血氧 血糖 服务管理", gridTitles(main));
        // modules are not in the build: the router finds no provider and nothing opens
        grid(main).getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.healthy_message_ly).performClick();
        assertEquals(2, ((android.support.design.widget.TabLayout) next(main, BDKHealthyMessageActivity.class)
                .findViewById(R.id.healthy_message_tab)).getTabCount());
        main.findViewById(R.id.healthy_help_ly).performClick();
        BDKHealthyHelpActivity help = next(main, BDKHealthyHelpActivity.class);
        help.findViewById(R.id.txt_layout).performClick();
        assertEquals(4, ((android.support.design.widget.TabLayout) next(help, BDKHealthyHelpTextActivity.class)
                .findViewById(R.id.help_word_tab)).getTabCount());
        main.findViewById(R.id.healthy_news_ly).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.healthcloud.example:8133/webs/healthinfo?action=app_list",
                ((BaseWebViewData) news.getSerializableExtra("key_web_view_data")).getUrl());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.healthy_scan_ly).performClick();
        assertEquals(BDKHealthyCaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void captureDecodesAQrCodeFromTheCameraAndOpensItsPage() throws Exception {
        BDKHealthyCaptureActivity capture = Robolectric.buildActivity(BDKHealthyCaptureActivity.class).setup().get();
        SurfaceView surfaceView = capture.findViewById(R.id.healthy_capture_sv);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the QR code in the luminance plane, neutral chroma
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode("http://www.healthcloud.example/webs/healthinfo", BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(capture.isFinishing());
        Intent page = shadowOf(capture).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.healthcloud.example/webs/healthinfo",
                ((BaseWebViewData) page.getSerializableExtra("key_web_view_data")).getUrl());
    }

    private static void upload(String path, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example:8133/webs/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    @Test
    public void dailyReportShowsADayWithAndWithoutMeasurements() throws Exception {
        final String today = today();
        upload("app_jk/oximeter/sj_up.jsp", "userid=1001&oxygen=98&pulse=72&measure_time=" + URLEncoder.encode(today + " 08:00:00", "UTF-8"));
        final BDKMainActivity main = startMain();
        signIn(main, "demo", "123456");
        waitFor(() -> reportPage(main, today) != null && text(reportPage(main, today), R.id.healthy_report_oxygen_tv).startsWith("血氧"));
        View page = reportPage(main, today);
        assertEquals(today, text(page, R.id.healthy_report_date_tv));
        assertEquals("血氧饱和度：98，脉率：72", text(page, R.id.healthy_report_oxygen_tv));
        assertEquals("未测量", text(page, R.id.healthy_report_ecg_tv));
        assertEquals("服务未开启", text(page, R.id.healthy_report_fetal_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.healthy_report_content_ly).getVisibility());

        // the day before, on the week strip (the week before when today starts the week)
        LinkTabView week = main.findViewById(R.id.healthy_lt);
        int todayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        if (todayIndex == 0) {
            week.getChildAt(0).performClick();
        }
        week.getChildAt(1 + (todayIndex + 6) % 7).performClick();
        final String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        waitFor(() -> reportPage(main, yesterday) != null && reportPage(main, yesterday).findViewById(R.id.healthy_report_iv).getVisibility() == View.VISIBLE);
        page = reportPage(main, yesterday);
        assertEquals(View.GONE, page.findViewById(R.id.healthy_report_content_ly).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.healthy_report_iv).getVisibility());
    }

    @Test
    public void serviceModesChooseTheServicesOfTheHealthTab() throws Exception {
        final BDKMainActivity main = startMain();
        signIn(main, "demo", "123456");
        RecyclerView grid = grid(main);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        BDKHealthyServiceManagerActivity manager = next(main, BDKHealthyServiceManagerActivity.class);
        assertTrue(manager.findViewById(R.id.healthy_service_manager_standard_hook).isSelected());

        // pregnancy mode adds the fetal service; blood pressure switched off leaves the grid and the report
        manager.findViewById(R.id.healthy_service_manager_pregnancy_hook_ly).performClick();
        manager.findViewById(R.id.healthy_service_manager_pregnancy_xy).performClick();
        returnToMain();
        assertEquals("胎心 心电 血氧 血糖 服务管理", gridTitles(main));
        waitFor(() -> reportPage(main, today()) != null && text(reportPage(main, today()), R.id.healthy_report_pressure_tv).equals("服务未开启"));
        assertEquals("服务未开启", text(reportPage(main, today()), R.id.healthy_report_pressure_tv));

        // back to the standard mode: every standard service is on again, the fetal service leaves
        manager.findViewById(R.id.healthy_service_manager_standard_hook_ly).performClick();
        assertFalse(manager.findViewById(R.id.healthy_service_manager_pregnancy_tx).isSelected());
        returnToMain();
        assertEquals("心电 血压 血氧 血糖 服务管理", gridTitles(main));
    }
}
