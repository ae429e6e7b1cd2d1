// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure: the analytics service is not reached, so
// init only lets the app start.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
