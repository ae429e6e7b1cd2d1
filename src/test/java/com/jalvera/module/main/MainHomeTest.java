/*
 * Drives the main screen and its health tab under Robolectric as a user would: it taps views, then
 * checks the screens that start, the texts shown and the toasts raised. Sign-in goes through
 * signedIn, which taps the message entry while signed out, signs in on the login screen that
 * opens, then pauses and resumes the main screen so it redraws for the user. Router calls go
 * through route to the provider named after this package and return the response data. The grid,
 * reportPage and habits helpers read the health tab's views, and tests that need the backend's
 * answers poll them through waitFor.
 */
package com.jalvera.module.main;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.module.ecg.ui.BDKEcgMainActivity;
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
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static com.jalvera.module.main.TestScreens.string;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, sign-in, the router and the health tab, driven as a user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    /**
     * Started before each test and closed after it, so every test runs against its own started
     * Backend.
     */
    private Backend backend;
    /**
     * The application context, used for router calls, system services and the database path;
     * activities built by the tests run on this same application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, since sign-in and the health tab ask the backend
        // as soon as they run.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Signed out, the health tab's message entry opens the sign-in screen; sign in there and come back. */
    private static BDKAccountUserLoginActivity signedIn(ActivityController<BDKMainActivity> main, String username) {
        // While signed out, this tap starts the sign-in screen instead of the message screen; next
        // then fails unless that is the screen started.
        main.get().findViewById(R.id.healthy_message_ly).performClick();
        BDKAccountUserLoginActivity login = signIn(next(main.get(), BDKAccountUserLoginActivity.class), username, "123456");
        // Pausing and resuming lets the main screen pick up the signed-in user; without it the
        // title and grid would still show the signed-out state.
        comeBack(main);
        return login;
    }

    private static Object route(Context context, String action) {
        // The provider name selects this module's router provider; the caller gets only the
        // response data, such as the user id string or a Boolean.
        return Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main").action(action)).getData();
    }

    private static RecyclerView grid(BDKMainActivity main) {
        RecyclerView grid = main.findViewById(R.id.healthy_rv);
        // Width is fixed at 1080 px and height limited to 1920 px; only rows that fit in that
        // height get views, so gridTitles and the click tests see just those.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Without a layout pass the RecyclerView creates no child views and getChildCount stays 0.
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    private static String gridTitles(BDKMainActivity main) {
        RecyclerView grid = grid(main);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row's title is followed by one space, so a grid of five rows gives, for
            // example, "心电 血压 血氧 血糖 服务管理".
            titles.append(text(grid.getChildAt(i), R.id.item_main_module_tv)).append(' ');
        }
        // trim drops the trailing space left after the last title.
        return titles.toString().trim();
    }

    /** The report page of a day in the health tab's pager, null until it shows that day. */
    private static View reportPage(BDKMainActivity main, String date) {
        // Only pages the pager has created are its children, so a day not yet built or loaded is
        // not found.
        ViewGroup pager = main.findViewById(R.id.healthy_vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page matches when its date text equals the date exactly, in the yyyy-MM-dd form
            // that day produces.
            if (text(pager.getChildAt(i), R.id.healthy_report_date_tv).equals(date)) return pager.getChildAt(i);
        }
        return null;
    }

    /** The health habit lines: the count of the day, then one line a service. */
    private static String habits(BDKMainActivity main) {
        ViewGroup habit = main.findViewById(R.id.bdk_healthy_habit);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < habit.getChildCount(); i++) {
            // Every line, the last included, is followed by '|', which is why the expected habit
            // strings end in '|'.
            lines.append(((TextView) habit.getChildAt(i)).getText()).append('|');
        }
        return lines.toString();
    }

    private static String day(long time) {
        // Formats in the default time zone, matching the local dates the report pages show and the
        // measurement times uploaded.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    @Test
    public void signInShowsTheUserOnTheHealthTab() {
        ActivityController<BDKMainActivity> main = startMain();
        // Before sign-in the health tab's title shows the signed-out label.
        assertEquals("未登录", text(main.get(), R.id.healthy_title_tv));

        // isFinishing is true only if the login screen closed itself after a successful sign-in
        // rather than raising a toast.
        assertTrue(signedIn(main, "demo").isFinishing());
        assertEquals("demo", text(main.get(), R.id.healthy_title_tv));
        // push messages are addressed to the user
        assertTrue(JPushUtils.isAliasSet(app, "1001"));

        // the account is offered on the next sign-in screen
        BDKAccountUserLoginActivity again = Robolectric.setupActivity(BDKAccountUserLoginActivity.class);
        // A fresh login screen prefills the last signed-in account's name from what the app stored
        // at sign-in.
        assertEquals("demo", text(again, R.id.account_user_login_username_et));
    }

    @Test
    public void signInOverAnAccountTableOfTheFirstVersionOffersTheAccountNextTime() {
        // the table as a phone of the first version holds it, before the time column came
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("users"), null);
        // This table lacks the time column later versions add, so the app must upgrade from
        // version 1 when it opens the database file named users.
        old.execSQL("create table users(_id integer primary key autoincrement,userid varchar(30),name varchar(30),pass varchar(30),is_complete int(30))");
        // Setting the version to 1 makes the app's database open run its upgrade path rather than
        // its create path.
        old.setVersion(1);
        old.close();

        // Sign-in must still succeed over the upgraded table and store the account.
        assertTrue(signedIn(startMain(), "demo").isFinishing());
        BDKAccountUserLoginActivity again = Robolectric.setupActivity(BDKAccountUserLoginActivity.class);
        assertEquals("demo", text(again, R.id.account_user_login_username_et));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyField() {
        BDKMainActivity main = startMain().get();
        main.findViewById(R.id.healthy_message_ly).performClick();
        // signIn waits until the screen closes or a new toast appears, so the toast read next
        // belongs to this attempt.
        BDKAccountUserLoginActivity login = signIn(next(main, BDKAccountUserLoginActivity.class), "demo", "654321");
        assertEquals("用户名或密码错误", toast());
        assertFalse(login.isFinishing());

        // An empty password is refused with its own message, before any sign-in state is stored,
        // as the following isLoggedIn check shows.
        signIn(login, "demo", "");
        assertEquals("密码不能为空", toast());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(login));
    }

    @Test
    public void routerAnswersOtherModulesFromTheSignedInUser() {
        ActivityController<BDKMainActivity> main = startMain();
        signedIn(main, "demo");
        // These values come from the account the backend returned at sign-in; getUserId matches
        // the push alias checked in the first test.
        assertEquals("1001", route(app, "getUserId"));
        assertEquals("demo", route(app, "getUserName"));
        assertEquals("1", route(app, "getUserRegisterType"));
        assertEquals("100", route(app, "getSQUserId"));
        assertEquals("1", route(app, "getECGPurchaseType"));
        assertEquals("1", route(app, "getFetalPurchaseType"));
        assertEquals(true, route(app, "checkUserInfoComplete"));

        // Routed with the main activity as context, so the started screen is recorded on that
        // activity's shadow rather than on the application's.
        route(main.get(), "navigateBuyService");
        assertEquals(BDKHealthyBuyServiceEcgActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deliveredPagesReachTheirModuleThroughTheMainScreen() {
        // the pressure reminder: page type 10 with the reminder's number opens the pressure manage screen's alarm
        Router.getInstance().route(app, RouterRequest.obtain().provider("com.jalvera.module.main").action("deliverPageByMain")
                .data("type", 10).data("param_int", 21));
        // The router starts the main screen first; building it from that started intent makes it
        // forward to the target module, which shows up as the next started activity.
        Robolectric.buildActivity(BDKMainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BDKPressureManageActivity.class.getName(), alarm.getComponent().getClassName());
        // param_int 21 is passed through as the alarm screen's alarmType extra; the 0 default
        // would show if it were lost.
        assertEquals(21, alarm.getIntExtra("alarmType", 0));

        // a doctor's diagnosis (msg_type 6) is posted as a notification; tapping it opens the pressure analysis
        Router.getInstance().route(app, RouterRequest.obtain().provider("com.jalvera.module.main").action("buildAnalysisNotification")
                .data("msg_type", 6).data("msg_content", "诊断").data("notification_title", "血压").data("notification_id", 9));
        // The notification is posted under the id given in notification_id, so 9 finds it.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        assertEquals("诊断", shadowOf(notification).getContentText());
        // The notification's content intent is replayed through the main screen, which then starts
        // the analysis screen with getAnalysis set.
        Robolectric.buildActivity(BDKMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("getAnalysis", false));
    }

    @Test
    public void healthTabOpensItsScreens() {
        ActivityController<BDKMainActivity> controller = startMain();
        signedIn(controller, "demo");
        BDKMainActivity main = controller.get();
        // In the standard service mode the grid lists four measurement services, then the service
        // manager last.
        assertEquals("心电 血压 血氧 血糖 服务管理", gridTitles(main));
        grid(main).getChildAt(0).performClick();
        // The first grid row is the ECG service, and it opens the ECG module's main screen.
        assertEquals(BDKEcgMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.healthy_message_ly).performClick();
        // The message screen has two tabs.
        assertEquals(2, ((TabLayout) next(main, BDKHealthyMessageActivity.class).findViewById(R.id.healthy_message_tab)).getTabCount());
        main.findViewById(R.id.healthy_help_ly).performClick();
        BDKHealthyHelpActivity help = next(main, BDKHealthyHelpActivity.class);
        help.findViewById(R.id.txt_layout).performClick();
        // The text help screen has four tabs.
        assertEquals(4, ((TabLayout) next(help, BDKHealthyHelpTextActivity.class).findViewById(R.id.help_word_tab)).getTabCount());
        help.findViewById(R.id.tv_layout).performClick();
        // The video help is started by its MIME type, so the check reads the intent's type instead
        // of a component.
        assertEquals("video/mp4", shadowOf(help).getNextStartedActivity().getType());
        main.findViewById(R.id.healthy_news_ly).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        // The news entry hands its URL to the web view screen inside a BaseWebViewData extra under
        // key_web_view_data.
        assertEquals("http://www.healthcloud.example:8133/webs/healthinfo?action=app_list",
                ((BaseWebViewData) news.getSerializableExtra("key_web_view_data")).getUrl());

        // Granted first, so the scan tap starts the capture screen straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.healthy_scan_ly).performClick();
        assertEquals(BDKHealthyCaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationBarLeadsToTheSettingsWhileNotificationsAreOff() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off before the main screen is built, so its first check
        // already sees them off.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<BDKMainActivity> controller = startMain();
        BDKMainActivity main = controller.get();
        View bar = main.findViewById(R.id.bdk_notification_ly);
        assertEquals(View.VISIBLE, bar.getVisibility());
        main.findViewById(R.id.healthy_notification_cancel_tv).performClick();
        // Cancel hides the bar only until the next resume; coming back shows it again while
        // notifications stay off.
        assertEquals(View.GONE, bar.getVisibility());
        comeBack(controller);
        assertEquals(View.VISIBLE, bar.getVisibility());

        main.findViewById(R.id.healthy_notification_open_iv).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's detail page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(notifications).setNotificationsEnabled(true);
        comeBack(controller);
        // Once notifications are on, resuming hides the bar, so the main screen checks the setting
        // each time it resumes.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void captureDecodesTheCardQrCodeFromTheCamera() throws Exception {
        BDKHealthyCaptureActivity capture = Robolectric.buildActivity(BDKHealthyCaptureActivity.class).setup().get();
        SurfaceView surfaceView = capture.findViewById(R.id.healthy_capture_sv);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The fake holder has no real surface, so surfaceCreated is called by hand; that is what
        // makes the capture screen open its camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera object is held in the activity's private camera field, read by reflection so
        // its shadow can feed frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the QR code in the luminance plane, neutral chroma
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode("1001", BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane, then interleaved chroma at a quarter of the
        // pixels each, so width×height×3/2 bytes, e.g. 640×480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 leaves the chroma plane neutral; the luminance plane is overwritten
        // pixel by pixel below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones, and everything outside the QR square, 255,
                // giving the decoder white margins.
                frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivering one preview frame is enough for the screen to decode the code, close and
        // report it.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(capture.isFinishing());
        // The toast is the capture result text followed by the decoded content.
        assertEquals(string(R.string.healthy_capture_result) + "1001", toast());
    }

    private static void upload(String path, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://www.service.example:8133/webs/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send the parameters as a POST body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(params.getBytes("UTF-8"));
        }
        // Reading the response code sends the request and waits for it; anything but 200 fails the
        // test.
        assertEquals(200, connection.getResponseCode());
        // Closing the response stream releases the connection.
        connection.getInputStream().close();
    }

    @Test
    public void dailyReportAndHabitsShowADayWithAndWithoutMeasurements() throws Exception {
        final String today = day(System.currentTimeMillis());
        // The measurement is uploaded before the main screen starts, timed today at 08:00 and
        // URL-encoded because of the space.
        upload("app_jk/oximeter/sj_up.jsp", "userid=1001&oxygen=98&pulse=72&measure_time=" + URLEncoder.encode(today + " 08:00:00", "UTF-8"));
        ActivityController<BDKMainActivity> controller = startMain();
        final BDKMainActivity main = controller.get();
        signedIn(controller, "demo");
        // The today page can exist before its data arrives, so the wait also needs the oxygen text
        // to carry its loaded label.
        waitFor(() -> reportPage(main, today) != null && text(reportPage(main, today), R.id.healthy_report_oxygen_tv).startsWith("血氧"));
        View page = reportPage(main, today);
        assertEquals("血氧饱和度：98，脉率：72", text(page, R.id.healthy_report_oxygen_tv));
        assertEquals("未测量", text(page, R.id.healthy_report_ecg_tv));
        // Fetal monitoring is not among the standard mode's services, so its line shows that the
        // service is off rather than unmeasured.
        assertEquals("服务未开启", text(page, R.id.healthy_report_fetal_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.healthy_report_content_ly).getVisibility());
        // Only the oxygen measurement was uploaded, so one of the four standard services counts as
        // done.
        waitFor(() -> habits(main).startsWith("今日健康习惯：已完成1/4项"));
        assertEquals("今日健康习惯：已完成1/4项|心电：未测量|血压：未测量|血氧：已测量|血糖：未测量|", habits(main));

        // the day before, on the week strip (the week before when today starts the week)
        LinkTabView week = main.findViewById(R.id.healthy_lt);
        // Maps the weekday to 0 for Sunday through 6 for Saturday: a Wednesday gives (4 − 1 + 7) %
        // 7 = 3.
        int todayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7;
        if (todayIndex == 0) {
            // On a Sunday, yesterday lies in the previous week, so the strip's first child is
            // tapped first to move back a week.
            week.getChildAt(0).performClick();
        }
        // Days start at child 1, so yesterday is child 1 + (todayIndex − 1 mod 7): Wednesday (3)
        // taps child 3, Tuesday; Sunday (0) taps child 7, Saturday.
        week.getChildAt(1 + (todayIndex + 6) % 7).performClick();
        final String yesterday = day(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // A day with no measurements shows its image instead of the report content.
        waitFor(() -> reportPage(main, yesterday) != null && reportPage(main, yesterday).findViewById(R.id.healthy_report_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reportPage(main, yesterday).findViewById(R.id.healthy_report_content_ly).getVisibility());
    }

    @Test
    public void serviceModesChooseTheServicesOfTheHealthTab() {
        final String today = day(System.currentTimeMillis());
        ActivityController<BDKMainActivity> controller = startMain();
        final BDKMainActivity main = controller.get();
        signedIn(controller, "demo");
        RecyclerView grid = grid(main);
        // The service manager is always the grid's last row.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        BDKHealthyServiceManagerActivity manager = next(main, BDKHealthyServiceManagerActivity.class);
        assertTrue(manager.findViewById(R.id.healthy_service_manager_standard_hook).isSelected());

        // pregnancy mode adds the fetal service; blood pressure switched off leaves the grid and the report
        manager.findViewById(R.id.healthy_service_manager_pregnancy_hook_ly).performClick();
        // Tapping the blood pressure switch in pregnancy mode turns that service off.
        manager.findViewById(R.id.healthy_service_manager_pregnancy_xy).performClick();
        comeBack(controller);
        // Pregnancy mode puts fetal monitoring first, and blood pressure is gone.
        assertEquals("胎心 心电 血氧 血糖 服务管理", gridTitles(main));
        // The report keeps a blood pressure line but marks it as a service that is off, while
        // habits below list only the four services that are on.
        waitFor(() -> reportPage(main, today) != null && text(reportPage(main, today), R.id.healthy_report_pressure_tv).equals("服务未开启"));
        assertEquals("今日健康习惯：已完成0/4项|胎心：未测量|心电：未测量|血氧：未测量|血糖：未测量|", habits(main));

        // back to the standard mode: every standard service is on again, the fetal service leaves
        manager.findViewById(R.id.healthy_service_manager_standard_hook_ly).performClick();
        // Choosing the standard mode clears the pregnancy selection.
        assertFalse(manager.findViewById(R.id.healthy_service_manager_pregnancy_tx).isSelected());
        comeBack(controller);
        // Standard mode restores all four standard services, blood pressure included, and drops
        // fetal monitoring.
        assertEquals("心电 血压 血氧 血糖 服务管理", gridTitles(main));
    }
}
