/*
 * Boots the app under Robolectric with native graphics, as a launcher would, and checks the main
 * screen: the manifest's application class, the launch intent's target, the bottom tab layout and
 * the visible texts. It lays the decor view out at a fixed 1080×1920, collects the texts of
 * visible views, and draws the decor into a bitmap saved as a PNG. The test starts the Backend at
 * its beginning and closes it at its end, since the class has no setUp or tearDown.
 */
package com.jalvera.sq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.lib.common.widget.BottomTabLayout;
import com.jalvera.module.main.ui.BDKMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its users would: the Application named in the manifest, then the launcher activity.
 * Prints the texts on the screen and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsOnMainScreen() throws Exception {
        Backend backend = Backend.start();
        // Robolectric creates the Application class named in the manifest, so this check tests the
        // manifest entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SqApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalvera.sq");
        assertEquals(BDKMainActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(BDKMainActivity.class, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out exactly at the bitmap's size gives the views real sizes;
        // without it they stay 0×0 and the screenshot shows nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        assertTrue(activity.findViewById(com.jalvera.module.main.R.id.main_tab_layout) instanceof BottomTabLayout);

        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen texts: " + texts);
        // the three tabs, the health tab shown
        assertTrue(texts.containsAll(Arrays.asList("健康", "圈子", "我的", "未登录", "服务管理")));

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The outDir property sets the folder, "target" by default. The folder must already exist,
        // or FileOutputStream throws.
        File png = new File(System.getProperty("outDir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        backend.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so the
        // texts of hidden tabs are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; the others are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
