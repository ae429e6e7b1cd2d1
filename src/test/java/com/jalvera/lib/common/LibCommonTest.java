package com.jalvera.lib.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.push.JPushReceiver;
import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    public static class Host extends BaseActivity {
        void start(ActivityResultCallback callback, int requestCode) {
            startActivityForCallback(callback, new Intent(this, Host.class), requestCode);
        }
    }

    // a page that push dialogs must not cover
    public static class BDKWelcomeActivity extends BaseActivity {
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyActivityStack() {
        // the manager is static: activities of earlier tests stay registered
        AppActivityManager manager = AppActivityManager.getInstance();
        while (manager.getCurrentActivity() != null) manager.unregister(manager.getCurrentActivity());
    }

    // ---- PrefsUtil: typed reads and their defaults

    @Test
    public void prefsTypedReadsAndDefaults() {
        assertEquals(0, PrefsUtil.getInt(app, "count"));
        assertEquals(-1, PrefsUtil.getIntOrMinusOne(app, "count"));
        assertEquals("", PrefsUtil.getString(app, "mac"));
        assertNull(PrefsUtil.getStringOrNull(app, "mac"));
        assertNull(PrefsUtil.getValue(app, "user_id"));
        assertEquals(-1L, PrefsUtil.getLongOrMinusOne(app, "time"));
        PrefsUtil.putInt(app, "count", 3);
        PrefsUtil.putString(app, "user_id", "8170");
        PrefsUtil.putBoolean(app, "flag", true);
        assertEquals(3, PrefsUtil.getInt(app, "count", 5));
        assertEquals("8170", PrefsUtil.getValue(app, "user_id"));
        assertTrue(PrefsUtil.getBoolean(app, "flag"));
        assertTrue(PrefsUtil.getBoolean(app, "other", true));
    }

    // ---- JPushReceiver: custom messages and notifications are re-broadcast inside the app

    @Test
    public void pushCustomMessageIsRebroadcast() {
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "{\"msg_type\": 6, \"msg_content\": \"new report\"}");
        new JPushReceiver().onReceive(app, push);
        Intent sent = lastBroadcast();
        assertEquals("com.jalvera.lib.notification.action_j_push_message", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals(6, sent.getIntExtra("extra_msg_type", 0));
        assertEquals("newreport", sent.getStringExtra("extra_msg_content"));

        new JPushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "not json"));
        assertEquals(0, lastBroadcast().getIntExtra("extra_msg_type", -1));
        assertEquals("", lastBroadcast().getStringExtra("extra_msg_content"));
    }

    @Test
    public void pushNotificationIdIsRebroadcast() {
        new JPushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 42));
        assertEquals("com.jalvera.lib.notification.action_j_push_notification", lastBroadcast().getAction());
        assertEquals(42, lastBroadcast().getIntExtra("extra_notification_id", 0));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    // ---- JPushUtils: alias status per alias, pages where push dialogs may show

    @Test
    public void aliasStatusIsKeptPerAlias() {
        assertFalse(JPushUtils.isAliasSet(app, "u1"));
        JPushUtils.saveAliasStatus(app, "u1", true);
        assertTrue(JPushUtils.isAliasSet(app, "u1"));
        assertFalse(JPushUtils.isAliasSet(app, "u2"));
        JPushUtils.stopAlias(app, "u1");
        assertFalse(JPushUtils.isAliasSet(app, "u1"));
    }

    @Test
    public void pushDialogAllowedOnlyOnActiveOrdinaryPages() {
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        assertTrue(JPushUtils.isActivityAllowed());
        host.pause().stop();
        assertFalse(JPushUtils.isActivityAllowed());
        host.destroy();
        assertFalse(JPushUtils.isActivityAllowed());

        Robolectric.buildActivity(BDKWelcomeActivity.class).setup();
        assertFalse(JPushUtils.isActivityAllowed());
    }

    // ---- AppActivityManager: the pay flow closes its screens only when they are all there

    @Test
    public void checkFlagClosesTopScreensOnlyWhenEnough() {
        Activity first = Robolectric.buildActivity(Host.class).setup().get();
        Activity second = Robolectric.buildActivity(Host.class).setup().get();
        assertFalse(AppActivityManager.getInstance().checkFlag(3));
        assertFalse(second.isFinishing());
        assertTrue(AppActivityManager.getInstance().checkFlag(1));
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    // ---- BaseActivity: results go to the callback registered for their request code

    @Test
    public void activityResultGoesToItsCallback() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final List<Integer> got = new ArrayList<>();
        host.start(new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                got.add(requestCode);
                got.add(resultCode);
            }
        }, 7);
        Intent started = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(7, (int) got.get(0));
        assertEquals(Activity.RESULT_OK, (int) got.get(1));

        Intent other = new Intent("other");
        host.startActivityForResult(other, 8);
        shadowOf(host).receiveResult(other, Activity.RESULT_OK, null);
        assertEquals(2, got.size());
    }

    // ---- BaseWebViewActivity: the bundled error page when offline

    @Test
    public void webPageShowsErrorPageWhenOffline() {
        String url = "http://www.healthcloud.example:8133/webs/healthinfo?action=app_list";
        assertEquals(url, loadedUrl(url));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("file:///android_asset/bdk_network_error.html", loadedUrl(url));
    }

    private String loadedUrl(String url) {
        Intent intent = new Intent(app, BaseWebViewActivity.class)
                .putExtra("key_web_view_data", new BaseWebViewData(false, "news", url));
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl();
    }

    // ---- CodecUtil: the blood pressure command checksum

    @Test
    public void hexChecksumKeepsLowByte() {
        assertEquals("06", CodecUtil.addHex("", "06"));
        assertEquals("01", CodecUtil.addHex("AA", "57"));
        assertEquals(123456L, Long.parseLong(CodecUtil.bytesToHex(new byte[]{0, 1, (byte) 0xE2, 0x40}), 16));
    }
}
