/*
 * Checks how the blood pressure home screen is reached and what it shows. setUp starts the backend
 * and signs in the demo user. One test walks from the health grid through the home's unread badge,
 * turning banner and four tiles; the other opens the home from a push dialog. The manage screen's
 * tests reuse badge to read the same count after pushes.
 */
package com.jalvera.module.pressure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.lib.common.push.PushDialog;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.pressure.ui.BDKPressueMainActivity;
import com.jalvera.module.pressure.ui.expert.BDKPressureExpertActivity;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;
import com.jalvera.module.pressure.ui.measure.single.BDKPressureMeasureSingleActivity;
import com.jalvera.module.pressure.ui.record.BDKPressureRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.next;
import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pressure home, reached from the health tab and from the push dialog of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureHomeTest {
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The badge over the manage tile's image (BadgeView wraps the image in a frame under the image's id). */
    static TextView badge(BDKPressueMainActivity home) {
        // The cast assumes the badge has wrapped the image in a frame; child 1 of that frame is
        // the count's text view.
        return (TextView) ((ViewGroup) home.findViewById(R.id.img_blood_manage)).getChildAt(1);
    }

    @Test
    public void healthTabOpensTheHomeWithItsBannerTilesAndBadge() {
        // An unread count of 2 is stored under the key with the 1001 suffix before the main screen
        // starts, so the home's badge reads "2".
        PrefsUtil.putInt(app, "key_pressure_msg_count1001", 2);
        BDKMainActivity main = startMain().get();
        RecyclerView grid = main.findViewById(com.jalvera.module.main.R.id.healthy_rv);
        // The grid is measured 1080 px wide and laid out by hand so that the RecyclerView creates
        // its item views; before this getChildAt finds none.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // 心电 血压 ...: the pressure entry
        grid.getChildAt(1).performClick();
        BDKPressueMainActivity home = next(main, BDKPressueMainActivity.class);

        assertEquals(View.VISIBLE, badge(home).getVisibility());
        assertEquals("2", badge(home).getText().toString());

        // three pictures that turn every five seconds and start again after the last
        ViewPager banner = home.findViewById(R.id.blood_vp);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.blood_point_container)).getChildCount());
        assertEquals(0, banner.getCurrentItem());
        // Each call advances the clock five seconds; after the third page the banner wraps back to
        // 0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, banner.getCurrentItem());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, banner.getCurrentItem());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, banner.getCurrentItem());

        // Each tile starts its own screen, and next asserts the class each time, all from the same
        // home instance.
        home.findViewById(R.id.layout_blood_measure).performClick();
        next(home, BDKPressureMeasureSingleActivity.class);
        home.findViewById(R.id.layout_blood_manage).performClick();
        next(home, BDKPressureManageActivity.class);
        home.findViewById(R.id.layout_blood_record).performClick();
        next(home, BDKPressureRecordActivity.class);
        home.findViewById(R.id.layout_blood_expert).performClick();
        next(home, BDKPressureExpertActivity.class);
        // The title bar's back button finishes the home.
        home.findViewById(com.jalvera.lib.common.R.id.left_imgBtn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushDialogOpensTheHome() {
        // Message type 6 selects the blood pressure diagnosis text shown in the dialog.
        PushDialog dialog = Robolectric.buildActivity(PushDialog.class, new Intent(app, PushDialog.class).putExtra("extra_msg_type", 6)).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("您有一条新的血压诊断消息", ((TextView) shown.findViewById(com.jalvera.lib.common.R.id.txt_msg)).getText().toString());
        // The dialog's positive button starts the pressure home.
        shown.findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        next(dialog, BDKPressueMainActivity.class);
    }
}
