/*
 * Opens the pressure home's expert and record entries under Robolectric and checks that each tab's
 * WebView loads a page whose query carries userid=1001, for the user signed in by setUp. It then
 * checks how back behaves once a link has been followed. page idles the main looper before
 * searching the container, so the work posted by a tab click has run and the shown WebView can be
 * found. The shadow WebView keeps no history by itself, so follow seeds two entries, the loaded
 * URL and then the link, which the back key and the title's left button step through. The static
 * helpers keep no state and take the activity as an argument.
 */
package com.jalvera.module.pressure;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.jalvera.module.pressure.ui.expert.BDKPressureExpertActivity;
import com.jalvera.module.pressure.ui.record.BDKPressureRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pressure web pages: expert and records from the home, each page for the signed-in user, back through the
 * page's history before the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureWebTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The WebView of the tab that shows in the container. */
    static WebView page(Activity activity, int container) {
        // Pending main-looper tasks, such as fragment commits, run first; without this the
        // container may still hold the previous tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return findWebView(activity.findViewById(container));
    }

    private static WebView findWebView(View view) {
        // A WebView that is not shown gives null without a deeper search, so a hidden tab kept in
        // the container is passed over in favour of the visible one.
        if (view instanceof WebView) return view.isShown() ? (WebView) view : null;
        // The loop runs only for a ViewGroup. It searches the children depth-first in index order
        // and returns the first shown WebView; a plain view, or a subtree with no match, gives
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The page loads, then the user follows a link in it (the shadow WebView keeps history only when told). */
    static void follow(WebView page, String url) {
        // The current URL goes in first and the link last, so the link becomes the current entry
        // and one step back lands on the page that was loaded.
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory(url);
    }

    /** Taps a tab of the screen's bottom tabs. */
    static void tab(Activity activity, int position) {
        ((ViewGroup) activity.findViewById(com.jalvera.lib.common.R.id.layout_tab_container)).getChildAt(position).performClick();
    }

    static String title(Activity activity, int id) {
        return ((TitleView) activity.findViewById(id)).getTitle();
    }

    private static BDKPressueMainActivity home() {
        return Robolectric.setupActivity(BDKPressueMainActivity.class);
    }

    @Test
    public void expertShowsItsTwoPagesAndStepsBack() {
        BDKPressueMainActivity home = home();
        home.findViewById(R.id.layout_blood_expert).performClick();
        BDKPressureExpertActivity expert = next(home, BDKPressureExpertActivity.class);
        WebView info = page(expert, R.id.pressure_manage_fl);
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=queryZjinfo&userid=1001", info.getUrl());

        tab(expert, 1);
        assertEquals("诊疗记录", title(expert, R.id.pressure_expert_title));
        WebView diagnosis = page(expert, R.id.pressure_manage_fl);
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=queryZjfxList&userid=1001", diagnosis.getUrl());

        // a link followed in the page: back returns to the list, then closes the screen
        follow(diagnosis, "http://www.bp-health.example:8133/webs/blood/webview?action=detail");
        // With an entry to return to, the back key steps the WebView back to the list and leaves
        // the screen open.
        expert.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://www.bp-health.example:8133/webs/blood/webview?action=queryZjfxList&userid=1001", diagnosis.getUrl());
        assertFalse(expert.isFinishing());
        // The history is now down to its first entry, so the title's left button closes the
        // screen.
        expert.findViewById(com.jalvera.lib.common.R.id.left_imgBtn).performClick();
        assertTrue(expert.isFinishing());
    }

    @Test
    public void recordsShowTheSingleAndMonthPages() {
        BDKPressueMainActivity home = home();
        home.findViewById(R.id.layout_blood_record).performClick();
        BDKPressureRecordActivity record = next(home, BDKPressureRecordActivity.class);
        WebView single = page(record, R.id.fragment_change);
        assertEquals("http://www.health-service.example:8133/webs/blood/webview?action=queryDcsjList&userid=1001", single.getUrl());
        follow(single, "http://www.health-service.example:8133/webs/blood/webview?action=detail");
        // Here the title's left button, rather than the back key, steps the page back while
        // history remains.
        record.findViewById(com.jalvera.lib.common.R.id.left_imgBtn).performClick();
        assertEquals("http://www.health-service.example:8133/webs/blood/webview?action=queryDcsjList&userid=1001", single.getUrl());
        assertFalse(record.isFinishing());

        tab(record, 1);
        assertEquals("月度分析", title(record, R.id.pressure_record_title));
        assertEquals("http://www.health-service.example:8133/webs/blood/webview?action=querymonthpicture&userid=1001",
                page(record, R.id.fragment_change).getUrl());
        // No link was followed on the month tab, so there is nothing to go back to and the back
        // key finishes the screen at once.
        record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(record.isFinishing());
    }
}
