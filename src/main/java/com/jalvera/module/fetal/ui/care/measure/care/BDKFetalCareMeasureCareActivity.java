package com.jalvera.module.fetal.ui.care.measure.care;

import android.os.Environment;

import com.jalvera.lib.common.base.BaseActivity;

/**
 * Placeholder of the measuring screen until the measuring issue brings the real one: only the
 * static fields that the archive and record screens read.
 */
public class BDKFetalCareMeasureCareActivity extends BaseActivity {
    // 录音根目录，录音名为 "/txb/sounds/..."
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FetalCare";
    // 一次监护的时长（秒）
    public static int careDuration = 1200;
}
