/*
 * Drives the launcher's circle and me tabs, and the screens the me tab opens, through Robolectric
 * as a user would. Each test runs against a local Backend that is started fresh for it. Most tests
 * start at startMain and sign in through signedIn. They then click a row and either pick up the
 * started screen with next or read the url from the started intent's BaseWebViewData. signedIn
 * must follow startMain in the same test, because it returns to the main screen through the
 * mainController field that startMain sets. Asynchronous loads are awaited with waitFor on the
 * text or toast they change, and the main looper is idled after tab switches so posted work runs
 * before the checks.
 */
package com.jalvera.module.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.fetal.ui.BDKFetalMainActivity;
import com.jalvera.module.main.database.UserAccountDao;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.router.RouteNavigator;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.BDKAccountCardActivity;
import com.jalvera.module.main.ui.account.BDKAccountDownloadActivity;
import com.jalvera.module.main.ui.account.kinship.BDKAccountKinshipActivity;
import com.jalvera.module.main.ui.account.question.BDKAccountQuestionActivity;
import com.jalvera.module.main.ui.account.user.BDKAccountUserInfoShowActivity;
import com.jalvera.module.main.ui.account.user.edit.BDKAccountUserInfoEditActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;
import com.jalvera.module.main.ui.account.user.modify.BDKAccountUserModifyPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.tap;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.main.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle and me tabs and the screens the me tab opens, driven as a user would against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAccountTest {
    /**
     * Started in setUp and closed in tearDown, so no server data written by one test reaches the
     * next.
     */
    private Backend backend;
    /**
     * Robolectric's application, used to write prefs and open the local user table outside any
     * screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain and read by signedIn's comeBack, so a signed-in main screen is only
     * available after startMain has run in the same test.
     */
    private ActivityController<BDKMainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The launcher's main screen on the given tab (0 health, 1 circle, 2 me). */
    private BDKMainActivity startMain(int tab) {
        // TestScreens builds the main screen; the controller is kept so later steps can drive its
        // lifecycle again.
        mainController = TestScreens.startMain();
        selectTab(mainController.get(), tab);
        return mainController.get();
    }

    /**
     * Clicks the tab by its index among the container's children, so the indexes follow the layout
     * order: 0 health, 1 circle, 2 me.
     */
    private static void selectTab(BDKMainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.layout_tab_container)).getChildAt(tab).performClick();
        // Runs the work the tab click posted to the main looper; without it the tab's views may
        // not have switched when the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the main screen on the me tab, where the signed-out top row leads to the sign-in
     * screen.
     */
    private BDKMainActivity signedIn(String username) {
        return signedIn(startMain(2), username);
    }

    /** Signed out, the me tab's top row opens the sign-in screen; sign in there and come back. */
    private BDKMainActivity signedIn(BDKMainActivity main, String username) {
        // Reselects the me tab, because the caller's main screen may be showing another tab.
        selectTab(main, 2);
        main.findViewById(R.id.account_top_ly).performClick();
        // The sign-in screen finishing shows the sign-in with password 123456 was accepted; an
        // assertion failure here means the account or password was refused.
        assertTrue(signIn(next(main, BDKAccountUserLoginActivity.class), username, "123456").isFinishing());
        // Brings the main screen back through its controller so it rereads the signed-in user when
        // it resumes.
        comeBack(mainController);
        return main;
    }

    /**
     * The web screens carry their page in a BaseWebViewData extra; an intent without that extra
     * gives null here and the getUrl call throws.
     */
    private static String webUrl(Intent intent) {
        return ((BaseWebViewData) intent.getSerializableExtra("key_web_view_data")).getUrl();
    }

    @Test
    public void circleTabFollowsSignIn() {
        // Opens directly on the circle tab while signed out, so the sign-in prompt block shows and
        // the empty-follow block stays hidden.
        BDKMainActivity main = startMain(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_follow_unlogin_ly).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.circle_follow_nothing_ly).getVisibility());

        // signedIn leaves the me tab selected, so the circle tab is chosen again before its blocks
        // are checked.
        signedIn(main, "demo");
        selectTab(main, 1);
        assertEquals(View.GONE, main.findViewById(R.id.circle_follow_unlogin_ly).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.circle_follow_nothing_ly).getVisibility());
    }

    @Test
    public void meTabShowsTheUserAndSignsOut() {
        BDKMainActivity main = startMain(2);
        // Signed out, the name row shows the placeholder text and the sign-out row is hidden.
        assertEquals("请先登录", text(main, R.id.account_username_tv));
        assertEquals(View.GONE, main.findViewById(R.id.account_tcdl_ly).getVisibility());
        // The version label comes from the app's version name.
        assertEquals("V1.0", text(main, R.id.account_bbh_tv));

        main = signedIn("demo");
        assertEquals("demo", text(main, R.id.account_username_tv));
        // Signing out clears the login flag and starts the sign-in screen at once.
        main.findViewById(R.id.account_tcdl_tv).performClick();
        assertFalse(UserPrefs.isLogin(main));
        assertEquals(BDKAccountUserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Resuming the main screen makes it redraw the me tab and the health title as signed out.
        comeBack(mainController);
        assertEquals("请先登录", text(main, R.id.account_username_tv));
        assertEquals("未登录", text(main, R.id.healthy_title_tv));
    }

    @Test
    public void signedOutRowsOpenTheSignInScreenAndPublicPagesOpen() {
        BDKMainActivity main = startMain(2);
        // Each of these rows needs a user, so while signed out every click in the loop must start
        // the sign-in screen.
        for (int id : new int[]{R.id.account_userinfo_ly, R.id.account_code_ly, R.id.account_jkwj_tv, R.id.account_bdqy_tv,
                R.id.account_tx_tv, R.id.account_xgmm_tv, R.id.account_yjfk_tv}) {
            main.findViewById(id).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each click is
            // checked on its own intent.
            assertEquals(BDKAccountUserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // These pages need no user and open without signing in, each with a fixed url.
        main.findViewById(R.id.account_yxbk_tv).performClick();
        assertEquals("http://www.health-portal.example:8133/webs/app_webview/appWebview_CN/appWebview_yxbk_main.jsp",
                webUrl(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.account_zx_tv).performClick();
        assertEquals("http://brain.selftest.example/?from=singlemessage&isappinstalled=0", webUrl(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.account_gybdk_tv).performClick();
        // The about row opens the shared web screen class rather than a screen of its own.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(webUrl(about).endsWith("appWebview_bdkIntroduction.jsp"));
    }

    @Test
    public void signedInPagesCarryTheUserId() {
        // Signed in as demo, whom the server knows as user 1001, so the pages carry userid=1001.
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_tx_tv).performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals("http://www.health-portal.example:8133/webs/app_webview/health_report?action=queryNoticeMessage&userid=1001", webUrl(notice));
        // The notice page is opened with JavaScript confirm dialogs turned on.
        assertTrue(((BaseWebViewData) notice.getSerializableExtra("key_web_view_data")).isHasJsConfirm());
        main.findViewById(R.id.account_yjfk_tv).performClick();
        // The feedback page also appends the user id.
        assertTrue(webUrl(shadowOf(main).getNextStartedActivity()).endsWith("appWebview_khfk.jsp?userid=1001"));
    }

    @Test
    public void userInfoShowsTheProfileWithTheAreaName() {
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_userinfo_ly).performClick();
        final BDKAccountUserInfoShowActivity info = next(main, BDKAccountUserInfoShowActivity.class);
        // The profile arrives from the server after the screen opens, so the name field is empty
        // until then.
        waitFor(() -> text(info, R.id.account_user_info_show_name_et).length() > 0);
        assertEquals("demo", text(info, R.id.account_user_info_show_name_et));
        assertEquals("女", text(info, R.id.account_user_info_show_sex_tv));
        assertEquals("165", text(info, R.id.account_user_info_show_height_et));
        // province 110000 and city 110100 both name 北京市 in the city database: shown once
        assertEquals("北京市", text(info, R.id.account_user_info_show_area_tv));
        // Outside the pregnancy mode the pregnancy block stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.account_user_info_show_pregnant_ly).getVisibility());
    }

    @Test
    public void qrCardEncodesTheUserId() throws Exception {
        // The card screen draws a QR code of the user id; decoding the drawn bitmap checks what it
        // encodes.
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_code_ly).performClick();
        BDKAccountCardActivity card = next(main, BDKAccountCardActivity.class);
        assertEquals("demo", text(card, R.id.account_card_username_tv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.account_card_code_iv)).getDrawable()).getBitmap();
        // Reads every pixel as ARGB, which is the form RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the pixels into black and white for QRCodeReader; a bitmap it
        // cannot read throws instead of returning.
        assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void sharingTheCardSaysWhenWeChatIsMissing() {
        // Sharing the download card needs no user, so the main screen is used signed out.
        BDKMainActivity main = startMain(2);
        main.findViewById(R.id.account_xz_tv).performClick();
        BDKAccountDownloadActivity download = next(main, BDKAccountDownloadActivity.class);
        download.findViewById(R.id.account_download_share_ly).performClick();
        // The share options are shown in a popup window rather than a dialog, so they are found
        // through the application shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.layout_weixin).performClick();
        // The toast is checked without waitFor, so the missing-app message is shown during the
        // click itself.
        assertEquals("未安装微信，无法分享", toast());
    }

    @Test
    public void consultationShowsTheUsersPagesInTwoTabs() {
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_jkwj_tv).performClick();
        BDKAccountQuestionActivity question = next(main, BDKAccountQuestionActivity.class);
        // Lets the question screen attach its first tab's page before the url is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.app-server.example:8133/webs/app_webview/health_report?action=query&userid=1001", lastUrl(question));
        ((ViewGroup) question.findViewById(R.id.layout_tab_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("问诊记录", ((com.jalvera.lib.common.widget.TitleView) question.findViewById(R.id.account_question_title)).getTitle());
        assertEquals("http://www.app-server.example:8133/webs/app_webview/health_report?action=queryReportList&userid=1001", lastUrl(question));
    }

    /** The url last loaded by the shown WebView. */
    private static String lastUrl(Activity activity) {
        // The container keeps both tabs' pages and hides one, so the page shown is the first
        // visible child.
        ViewGroup container = activity.findViewById(R.id.account_question_fl);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Robolectric's WebView shadow records the last url passed to loadUrl; no page is
            // actually fetched.
            if (child.getVisibility() == View.VISIBLE) return shadowOf(findWebView(child)).getLastLoadedUrl();
        }
        // Returns null when no child is visible.
        return null;
    }

    /**
     * Searches depth first and returns the first WebView found, or null when the subtree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // The instanceof check in the loop condition lets a plain view end the loop before any
        // cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void relativesAreEditedInTheUserInfoAndShown() {
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_bdqy_tv).performClick();
        // Built with its own controller rather than through next, so the test can pause and resume
        // this screen later.
        ActivityController<BDKAccountKinshipActivity> kinshipController =
                Robolectric.buildActivity(BDKAccountKinshipActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final BDKAccountKinshipActivity kinship = kinshipController.get();
        // Waits until the loading dialog is gone; when no dialog has been shown yet the wait ends
        // at once.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // User 1001 starts with no bound relative.
        assertEquals("暂无绑定亲友", text(kinship, R.id.account_kinship_tv));

        // The text row opens a bottom sheet; its first entry opens the user info editor.
        kinship.findViewById(R.id.account_kinship_tv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((LinearLayout) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        BDKAccountUserInfoEditActivity edit = next(kinship, BDKAccountUserInfoEditActivity.class);
        String due = fillPregnancyInfo(edit, "13900000009");
        waitFor(() -> "提交成功".equals(toast()));

        // Pausing and resuming makes the screen load the relatives again, which now include the
        // phone entered in the editor.
        kinshipController.pause().resume();
        waitFor(() -> text(kinship, R.id.account_kinship_tv).equals("13900000009"));

        // in the pregnancy mode the profile shows the pregnancy block: the due date, the ticked diseases as a plain list
        PrefsUtil.putInt(app, "service_mode_1001", 1);
        // Started without an intent; it reads the signed-in user and the service mode just written
        // to prefs.
        final BDKAccountUserInfoShowActivity info = Robolectric.buildActivity(BDKAccountUserInfoShowActivity.class).setup().get();
        waitFor(() -> text(info, R.id.account_user_info_show_history_tv).length() > 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.account_user_info_show_pregnant_ly).getVisibility());
        assertEquals(due, text(info, R.id.account_user_info_show_child_birthday_tv));
        // The editor ticked only the gxy box, so the history lists one disease.
        assertEquals("高血压", text(info, R.id.account_user_info_show_history_tv));
    }

    @Test
    public void aDueDateSavedInTheUserInfoShowsItsWeekOnTheFetalHome() {
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_bdqy_tv).performClick();
        // Going through next here rather than its own controller, since this test never needs to
        // resume the screen.
        BDKAccountKinshipActivity kinship = next(main, BDKAccountKinshipActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        kinship.findViewById(R.id.account_kinship_tv).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
        fillPregnancyInfo(next(kinship, BDKAccountUserInfoEditActivity.class), "13900000009");
        waitFor(() -> "提交成功".equals(toast()));
        // due in 100 days: the pregnancy began 180 days ago
        assertEquals("孕25周+5天", fetalWeek(main));

        // on a phone that holds no start date, the profile hands on the due date the server holds
        PrefsUtil.putString(app, "1001_txb_start_date", "");
        // Opening the profile makes it read the due date from the server and store a start date
        // again.
        main.findViewById(R.id.account_userinfo_ly).performClick();
        final BDKAccountUserInfoShowActivity info = next(main, BDKAccountUserInfoShowActivity.class);
        waitFor(() -> text(info, R.id.account_user_info_show_name_et).length() > 0);
        // The same week comes back, now worked out from the server's due date rather than from the
        // date the editor stored.
        assertEquals("孕25周+5天", fetalWeek(main));
    }

    /** The week on the fetal home's card, opened as the health tab's 胎心 opens it. */
    private static String fetalWeek(Activity from) {
        // Opens the fetal home as the health tab's fetal entry does, then reads the card's week
        // text.
        RouteNavigator.navigateFetalMain(from);
        return text(next(from, BDKFetalMainActivity.class), R.id.txt_info_1);
    }

    /** Fills in the pregnancy info with a due date 100 days ahead, submits and confirms; returns the due date. */
    private static String fillPregnancyInfo(BDKAccountUserInfoEditActivity edit, String phone) {
        return fillPregnancyInfo(edit, phone, 100);
    }

    private static String fillPregnancyInfo(BDKAccountUserInfoEditActivity edit, String phone, int daysToBirth) {
        // For 100 days, 100 × 24 × 3600 = 8,640,000 is still int arithmetic, and × 1000L makes
        // 8,640,000,000 ms in long; only a count above about 24,855 days would overflow the int
        // part. The date uses the JVM's default zone.
        String due = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysToBirth * 24 * 3600 * 1000L));
        ((TextView) edit.findViewById(R.id.account_edit_pre_childbirth_tv)).setText(due);
        ((EditText) edit.findViewById(R.id.account_edit_pre_phone_et)).setText(phone);
        ((EditText) edit.findViewById(R.id.account_edit_pre_address_et)).setText("Main Street");
        // Ticks the gxy disease box, which the profile later lists in its history.
        edit.findViewById(R.id.account_edit_pre_gxy_rb).performClick();
        // Submitting asks for confirmation; the dialog's positive button sends the edit.
        tap(edit, "提交");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        return due;
    }

    @Test
    public void routerOpensTheUserInfoEditorWhichRefusesADueDateOutOfRangeAndCompletesTheInfo() {
        // The noaddr account's profile starts incomplete.
        BDKMainActivity main = signedIn("noaddr");
        assertEquals(false, infoComplete(main));
        // Other modules reach the editor by this router action, not by a row of the me tab.
        Router.getInstance().route(main, RouterRequest.obtain().provider("com.jalvera.module.main").action("navigateUserInfo"));
        BDKAccountUserInfoEditActivity edit = next(main, BDKAccountUserInfoEditActivity.class);
        ((TextView) edit.findViewById(R.id.account_edit_pre_childbirth_tv)).setText("2000-01-01");
        tap(edit, "提交");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("预产期须在7天至280天之内", ((TextView) tip.findViewById(R.id.txt_msg)).getText().toString());

        // a due date 7 days ahead is in range; a successful edit tells the app: the info is complete for the other modules
        fillPregnancyInfo(edit, "13900000002", 7);
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals(true, infoComplete(main));
    }

    /**
     * Returns the router's answer unboxed as Object, so the test compares it with Boolean values.
     */
    private static Object infoComplete(Context context) {
        return Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main").action("checkUserInfoComplete")).getData();
    }

    @Test
    public void passwordChangeChecksTheOldOneAndChangesItOnTheServer() {
        BDKMainActivity main = signedIn("demo");
        main.findViewById(R.id.account_xgmm_tv).performClick();
        BDKAccountUserModifyPasswordActivity modify = next(main, BDKAccountUserModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.account_modify_password_old_et)).setText("000000");
        ((EditText) modify.findViewById(R.id.account_modify_password_new_et)).setText("abcdef");
        ((EditText) modify.findViewById(R.id.account_modify_password_confirm_et)).setText("abcdef");
        // The old password is checked by the server, so its error is awaited.
        modify.findViewById(R.id.right_text).performClick();
        waitFor(() -> "原密码错误".equals(toast()));

        ((EditText) modify.findViewById(R.id.account_modify_password_old_et)).setText("123456");
        ((EditText) modify.findViewById(R.id.account_modify_password_confirm_et)).setText("abcdeg");
        // Unequal new passwords are refused on the screen itself: the toast is read without
        // waiting for the server.
        modify.findViewById(R.id.right_text).performClick();
        assertEquals("两次输入的新密码不一致", toast());

        ((EditText) modify.findViewById(R.id.account_modify_password_confirm_et)).setText("abcdef");
        modify.findViewById(R.id.right_text).performClick();
        // On success the screen closes itself.
        waitFor(modify::isFinishing);
        // The local account table keeps the new password too.
        assertEquals("abcdef", new UserAccountDao(app).findUser("1001").getPass());
        assertEquals("密码已修改", toast());

        // the only check that the app sends the new password (newpass) to the server: it signs in with it
        assertTrue(signIn(Robolectric.setupActivity(BDKAccountUserLoginActivity.class), "demo", "abcdef").isFinishing());
    }
}
