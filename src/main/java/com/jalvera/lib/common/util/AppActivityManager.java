/*
 * A process-wide list of activities in registration order. The last entry counts as current. The
 * list is not synchronized.
 */
package com.jalvera.lib.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity栈管理，BaseActivity创建时入栈，销毁时出栈
 */
public class AppActivityManager {
    private static final AppActivityManager instance = new AppActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppActivityManager getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        // Removes the first equal entry; an activity never registered leaves the list unchanged.
        activities.remove(activity);
    }

    // 当前（最后创建的）activity，无则为null
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 栈中至少有count个activity时关闭最上面的count个并返回true，否则不关闭并返回false
     */
    public boolean checkFlag(int count) {
        if (activities.size() < count) return false;
        // The sublist is copied first, so the list can change while activities finish. With 5
        // entries and count 2, indices 3 and 4 are finished; count 0 finishes nothing and returns
        // true.
        for (Activity activity : new ArrayList<>(activities.subList(activities.size() - count, activities.size()))) {
            activity.finish();
        }
        return true;
    }

    // 关闭该类的所有activity
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only, so subclasses of cls are kept.
            if (activity.getClass().equals(cls)) activity.finish();
        }
    }
}
