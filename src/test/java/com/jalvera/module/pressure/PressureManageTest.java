/*
 * Feeds push messages to the app as broadcasts and checks what a blood pressure diagnosis, message
 * type 6, does. Such a message raises the unread count kept in preferences, sends the pressure
 * broadcast and posts a notification. Opening the manage screen's urgent tab clears the count,
 * that tab's dot and the notifications. Helpers read the count, the dot on tab 1 and the sent
 * broadcasts; page URLs and titles come from PressureWebTest's helpers. comeBack resumes the home,
 * so its badge is read again after a change.
 */
package com.jalvera.module.pressure;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.widget.BottomTabView;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.comeBack;
import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.pressure.PressureWebTest.page;
import static com.jalvera.module.pressure.PressureWebTest.tab;
import static com.jalvera.module.pressure.PressureWebTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manage screen's web tabs and unread dot, and the doctors' diagnoses that push messages bring.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureManageTest {
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed by Robolectric, so the tests can count the notifications posted so far.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** A push message as JPush hands it to the app. */
    private void push(String json) {
        // Idling the main looper lets the receiver handle the message and finish its effects
        // before the test checks them.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count() {
        // The same key the home test seeds; 0 when nothing is stored.
        return PrefsUtil.getInt(app, "key_pressure_msg_count1001", 0);
    }

    private static int dot(BDKPressureManageActivity manage) {
        ViewGroup tabs = manage.findViewById(com.jalvera.lib.common.R.id.layout_tab_container);
        // Tab 1 is the urgent tab; the dot's visibility is returned as a View constant.
        return ((BottomTabView) tabs.getChildAt(1)).getDot().getVisibility();
    }

    private static boolean sent(String action) {
        // Scans every broadcast sent so far and returns true on the first with this action.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void diagnosisIsCountedNotifiedAndOpensTheUrgentTab() {
        push("{\"msg_type\": 6, \"msg_content\": \"blood pressure reviewed\"}");
        // The first diagnosis counts 1 and is titled with the pressure diagnosis heading.
        assertEquals(1, count());
        assertTrue(sent("com.jalvera.lib.notification.action_pressure_msg_receive"));
        Notification notification = null;
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if ("健康血压诊断信息".equals(shadowOf(posted).getContentTitle().toString())) notification = posted;
        }
        assertNotNull(notification);
        assertEquals("blood pressure reviewed", shadowOf(notification).getContentText().toString());

        // the notification opens the main screen, which hands on to the manage screen's urgent tab
        Robolectric.buildActivity(BDKMainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        Intent analysis = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BDKPressureManageActivity.class.getName(), analysis.getComponent().getClassName());
        BDKPressureManageActivity manage = Robolectric.buildActivity(BDKPressureManageActivity.class, analysis).setup().get();
        // The manage screen opens on the urgent list page for user 1001, which resets the count to
        // 0 and cancels the notification.
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=queryJzclList&userid=1001",
                page(manage, R.id.fragment_change).getUrl());
        assertEquals(0, count());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void otherMessageTypesAreNotCounted() {
        push("{\"msg_type\": 1, \"msg_content\": \"ecg\"}");
        assertEquals(0, count());
        // A type 1 message neither counts nor sends the pressure broadcast.
        assertTrue(!sent("com.jalvera.lib.notification.action_pressure_msg_receive"));
    }

    @Test
    public void manageTabsShowTheDotUntilTheUrgentTabIsOpened() {
        ActivityController<BDKPressueMainActivity> homeController = Robolectric.buildActivity(BDKPressueMainActivity.class).setup();
        BDKPressueMainActivity home = homeController.get();
        // With no stored count the badge starts hidden.
        assertEquals(View.GONE, PressureHomeTest.badge(home).getVisibility());
        push("{\"msg_type\": 6, \"msg_content\": \"one\"}");
        // Resuming the home makes its badge show the new count of 1.
        comeBack(homeController);
        assertEquals("1", PressureHomeTest.badge(home).getText().toString());

        home.findViewById(R.id.layout_blood_manage).performClick();
        BDKPressureManageActivity manage = next(home, BDKPressureManageActivity.class);
        // Without a tab extra, the manage screen opens on its control page, and the dot shows
        // while the count is above 0.
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=querykzxg&userid=1001",
                page(manage, R.id.fragment_change).getUrl());
        assertEquals(View.VISIBLE, dot(manage));
        // a diagnosis while the control tab shows keeps the dot
        push("{\"msg_type\": 6, \"msg_content\": \"two\"}");
        assertEquals(2, count());
        assertEquals(View.VISIBLE, dot(manage));

        // Switching to tab 1 shows the urgent title and page; reading it clears the count, the dot
        // and the posted notifications.
        tab(manage, 1);
        assertEquals("紧急处理", title(manage, R.id.pressure_manage_title));
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=queryJzclList&userid=1001",
                page(manage, R.id.fragment_change).getUrl());
        assertEquals(0, count());
        assertEquals(View.GONE, dot(manage));
        assertEquals(0, shadowOf(notifications).size());

        // one that comes while the urgent tab shows is read at once; its notification goes two seconds later
        push("{\"msg_type\": 6, \"msg_content\": \"three\"}");
        // The count stays 0, but a notification is still posted at first.
        assertEquals(0, count());
        assertEquals(1, shadowOf(notifications).size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(notifications).size());

        comeBack(homeController);
        // Back on the home, the zero count hides the badge again.
        assertEquals(View.GONE, PressureHomeTest.badge(home).getVisibility());
    }
}
