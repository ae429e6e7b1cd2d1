package com.jalvera.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.main.ui.account.user.login.BDKAccountUserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: start the app, sign in, wait, read toasts, follow to the next screen. */
public final class TestScreens {

    /** Idles the main looper until done holds (the backend answers on OkHttp's threads); fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's main screen, as the launcher icon starts it. */
    public static ActivityController<BDKMainActivity> startMain() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(BDKMainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** The user comes back to a screen (it resumes). */
    public static void comeBack(ActivityController<?> controller) {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out at the screen's width (1080 px), so that its rows are there to read and tap. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Taps the health tab's entry of that name, at that place in its grid. */
    public static void tapService(BDKMainActivity main, int position, String name) {
        RecyclerView grid = layout((RecyclerView) main.findViewById(R.id.healthy_rv));
        assertEquals(name, text(grid.getChildAt(position), R.id.item_main_module_tv));
        grid.getChildAt(position).performClick();
    }

    /** Fills in the sign-in screen and signs in; waits until it closes or says why not. */
    public static BDKAccountUserLoginActivity signIn(final BDKAccountUserLoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.account_user_login_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.account_user_login_password_et)).setText(password);
        final int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.account_user_login_btn).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    public static BDKAccountUserLoginActivity signIn(String username) {
        return signIn(Robolectric.setupActivity(BDKAccountUserLoginActivity.class), username, "123456");
    }

    /** The screen from started last; fails unless it is of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view that shows the text and takes taps (layout rows bound by android:onClick). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view under root (a dialog's window, say) that shows the text and takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.tv_toast_clear);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private TestScreens() {
    }
}
