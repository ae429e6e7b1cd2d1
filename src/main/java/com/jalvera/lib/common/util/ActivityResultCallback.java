/*
 * Result callback with the request code, result code and returned Intent.
 */
package com.jalvera.lib.common.util;

import android.content.Intent;

/**
 * startActivityForCallback的结果回调
 */
public interface ActivityResultCallback {
    void onResult(int requestCode, int resultCode, Intent data);
}
