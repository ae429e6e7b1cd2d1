/*
 * Robolectric tests of the common library. They cover the push receiver's in-app re-broadcast and
 * its dialog, BaseActivity's result callbacks keyed by request code, and BaseWebViewActivity's
 * offline page, failed-image handling and close link. Tests drive the real classes and inspect
 * shadowed system services: sent broadcasts, started activities, the task list, the active network
 * and WebView loads.
 */
package com.jalvera.lib.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.base.BaseWebViewActivity;
import com.jalvera.lib.common.data.BaseWebViewData;
import com.jalvera.lib.common.push.PushDialog;
import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.AppActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    /**
     * Exposes the protected startActivityForCallback and also serves as an ordinary page for the
     * push dialog checks.
     */
    public static class Host extends BaseActivity {
        void start(ActivityResultCallback callback, int requestCode) {
            startActivityForCallback(callback, new Intent(this, Host.class), requestCode);
        }
    }

    // a page that push dialogs must not cover
    public static class BDKWelcomeActivity extends BaseActivity {
    }

    /**
     * The Robolectric application through which broadcasts and activity starts are recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyActivityStack() {
        // the manager is static: activities of earlier tests stay registered
        AppActivityManager manager = AppActivityManager.getInstance();
        while (manager.getCurrentActivity() != null) manager.unregister(manager.getCurrentActivity());
    }

    // ---- JPushReceiver: push messages are re-broadcast inside the app and shown in a dialog over ordinary pages

    private void push(String action, String key, Object value) {
        // The action is the push intent prefix plus the given name. Integer values are put as int
        // extras and all others as strings. Idling the main looper lets the receiver run before
        // the assertions.
        Intent intent = new Intent("cn.jpush.android.intent." + action);
        app.sendBroadcast(value instanceof Integer ? intent.putExtra(key, (int) value) : intent.putExtra(key, (String) value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast, which after push is the receiver's re-broadcast when it sent
        // one; this throws if nothing was broadcast.
        return sent.get(sent.size() - 1);
    }

    /** The page the system reports on top of the app's task. */
    private void onTop(Class<?> page) {
        // A single-task list whose top activity is page, as ActivityManager reports it to code
        // that asks for running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, page);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void pushMessageIsRebroadcastAndShownOverOrdinaryPagesOnly() {
        // setup takes the host to resumed, so it counts as a visible ordinary page.
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        onTop(Host.class);
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "{\"msg_type\": 6, \"msg_content\": \"new report\"}");
        Intent sent = lastBroadcast();
        // The re-broadcast carries its own action and is limited to the app's package.
        assertEquals("com.jalvera.lib.notification.action_j_push_message", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals(6, sent.getIntExtra("extra_msg_type", 0));
        assertEquals("new report", sent.getStringExtra("extra_msg_content"));
        // The dialog is started with the same message type as the broadcast.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals(6, dialog.getIntExtra("extra_msg_type", 0));

        // a message that is not JSON goes out as type 0 with no content
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "not json");
        // The default of -1 proves the type extra was set to 0, not missing.
        assertEquals(0, lastBroadcast().getIntExtra("extra_msg_type", -1));
        assertEquals("", lastBroadcast().getStringExtra("extra_msg_content"));
        // Clearing the started queue makes the later null checks see only new starts.
        shadowOf(app).clearNextStartedActivities();

        // no dialog over a stopped page, nor over a page it must not cover
        host.pause().stop();
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "{\"msg_type\": 6}");
        // With the host stopped, no dialog is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(BDKWelcomeActivity.class).setup();
        // The welcome page is now reported on top, and no dialog may cover it.
        onTop(BDKWelcomeActivity.class);
        push("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "{\"msg_type\": 6}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Even with no dialog the message is still re-broadcast.
        assertEquals(6, lastBroadcast().getIntExtra("extra_msg_type", 0));
    }

    @Test
    public void pushNotificationIdIsRebroadcast() {
        // The notification id arrives as an int extra and goes out under the re-broadcast's own
        // extra key.
        push("NOTIFICATION_RECEIVED", "cn.jpush.android.NOTIFICATION_ID", 42);
        assertEquals("com.jalvera.lib.notification.action_j_push_notification", lastBroadcast().getAction());
        assertEquals(42, lastBroadcast().getIntExtra("extra_notification_id", 0));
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
        // Passing the started intent back as the result answers request code 7, which reaches the
        // callback.
        Intent started = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(7, (int) got.get(0));
        assertEquals(Activity.RESULT_OK, (int) got.get(1));

        // An activity started with plain startActivityForResult and code 8 has no callback, so the
        // list still holds only the two values from code 7.
        Intent other = new Intent("other");
        host.startActivityForResult(other, 8);
        shadowOf(host).receiveResult(other, Activity.RESULT_OK, null);
        assertEquals(2, got.size());
    }

    // ---- BaseWebViewActivity: the bundled error page when offline

    @Test
    public void webPageShowsErrorPageWhenOffline() {
        String url = "http://www.healthcloud.example:8133/webs/healthinfo?action=app_list";
        // With the default network the page loads the given URL unchanged.
        assertEquals(url, loadedUrl(url));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network becomes the active one, so the next page built loads the
        // bundled asset instead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("file:///android_asset/bdk_network_error.html", loadedUrl(url));
    }

    @Test
    public void webPageStaysOnAFailedImageAndClosesOnItsCloseLink() {
        String url = "http://www.healthcloud.example:8133/webs/healthinfo?action=app_list";
        BaseWebViewActivity activity = page(url);
        WebView view = activity.findViewById(R.id.wv);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // an image of the page fails: the page stays
        client.onReceivedError(view, new WebResourceRequest() {
            // isForMainFrame false marks this as a subresource of the page, not the page itself.
            public Uri getUrl() { return Uri.parse("http://www.healthcloud.example:8133/webs/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, null);
        // The WebView's last load is still the page URL, so no error page replaced it.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // the page's close link closes it
        assertTrue(client.shouldOverrideUrlLoading(view, "iosclose://close"));
        // Returning true means the WebView did not load the close URL, and the activity is
        // finishing.
        assertTrue(activity.isFinishing());
    }

    private String loadedUrl(String url) {
        // Each call builds a fresh page, so it reflects the network state at that moment.
        return shadowOf((WebView) page(url).findViewById(R.id.wv)).getLastLoadedUrl();
    }

    private BaseWebViewActivity page(String url) {
        // The page data travels as an extra under the key the activity reads.
        Intent intent = new Intent(app, BaseWebViewActivity.class)
                .putExtra("key_web_view_data", new BaseWebViewData(false, "news", url));
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }
}
