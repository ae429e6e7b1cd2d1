package com.jalvera.module.fetal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.module.main.TestScreens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Steps the fetal tests share: the module's router calls, lists, and records the measuring screen would upload. */
final class FetalScreens {

    static Object route(String action, Object... data) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.fetal").action(action);
        for (int i = 0; i < data.length; i += 2) {
            request.data((String) data[i], data[i + 1]);
        }
        return Router.getInstance().route(RuntimeEnvironment.getApplication(), request).getData();
    }

    /** The rows a screen's or fragment's list adapter holds. */
    static List<?> rows(Object screen) {
        return ((BaseListAdapter<?>) ReflectionHelpers.getField(screen, "adapter")).getItems();
    }

    /** Lays the list out tall enough for every row and returns the row's view. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position + 1);
    }

    /** The user scrolls to the end of the list, which asks for the next page. */
    static void scrollToEnd(LRecyclerView list) {
        row(list, 0);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Taps the view showing the text in the dialog shown last. */
    static void option(String text) {
        TestScreens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Shares the screen through the share popup's WeChat option; WeChat is not installed here, so it says so. */
    static void shareToWeChat(Activity screen) {
        screen.findViewById(R.id.right_imgBtn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_weixin).performClick();
    }

    /** Posts a form to the backend stand-in as the app's calls do; returns its answer. */
    static String post(Backend backend, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/webs/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A monitoring record of user 1001 (qqlb 1 uploaded for analysis, 2 kept), as the measuring screen sends it; returns its dataid. */
    static String upload(Backend backend, String qqlb, String clsj, String tdsj, String yy) throws Exception {
        return post(backend, "app_jk/sq/txb/txtdsj_up.jsp", "userid", "1001", "clsj", clsj, "clsc", "1200", "txl", "140",
                "c_tdcs", "2", "yz", "20", "txsj", "140,141,0,142,143,144", "tdsj", tdsj, "fjwz", "无", "qqlb", qqlb, "yy", yy);
    }

    private FetalScreens() {
    }
}
