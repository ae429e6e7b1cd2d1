// Stand-in for com.squareup.leakcanary.LeakCanary of leakcanary-android 1.6.3. The real install() may run
// only once per process, while Robolectric creates the Application anew for each test in one JVM, so it
// throws from the second test on. The RefWatcher is the real one, from the served leakcanary-watcher.
package com.squareup.leakcanary;

import android.app.Application;
import android.content.Context;

public final class LeakCanary {

    // the stand-in has no heap analyzer service, so no process is its process
    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }

    public static RefWatcher install(Application application) {
        return new RefWatcherBuilder<>().build();
    }
}
