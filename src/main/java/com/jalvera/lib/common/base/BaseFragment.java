/*
 * Fragment base that mirrors BaseActivity's helpers: activity-result callbacks kept per request
 * code, a single permission listener, and loading-dialog calls forwarded to the host. onCreate
 * caches the host as a BaseActivity, so the host must extend BaseActivity. onResume/onPause report
 * page start and end to MobclickAgent under the full class name, and onDestroy hands the fragment
 * to the application's RefWatcher.
 */
package com.jalvera.lib.common.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {
    /**
     * The full class name is used here, unlike BaseActivity, which uses the simple name.
     */
    public final String pageName = getClass().getName();
    private Callback permissionListener;
    private SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    /**
     * Null until onCreate. hideLoading and requestPermissionsWithCallback use it without a check.
     */
    protected BaseActivity activity;

    /**
     * 隐藏等待提示框
     */
    protected void hideLoading() {
        // No isAdded check here. This hides the host's single shared dialog, whoever showed it.
        activity.hideLoading();
    }

    /**
     * startActivityForResult的回调方法
     *
     * @param callback    回调
     * @param intent      intent
     * @param requestCode requestCode
     */
    protected void startActivityForCallback(ActivityResultCallback callback, Intent intent, int requestCode) {
        resultCallbacks.append(requestCode, callback);
        // Fragment.startActivityForResult delivers the result to this fragment's onActivityResult,
        // where the stored callback is looked up.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 申请权限的回调方法
     *
     * @param listener    接口
     * @param permissions 要请求的权限，可多个
     */
    public void requestPermissionsWithCallback(Callback listener, String... permissions) {
        permissionListener = listener;

        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Granted permissions are reported at once through onSuccess, as in BaseActivity.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {// 已经有该权限了
                if (permissionListener != null) permissionListener.onSuccess(permission);
            } else {
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {// 有权限未获得
            // Fragment.requestPermissions sends the result to this fragment's
            // onRequestPermissionsResult instead of the activity's. Code 12 matches the case
            // below.
            requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), 12);
        }
    }

    /**
     * 显示等待提示弹框
     *
     * @param message 提示信息
     */
    protected void showLoading(String message) {
        // A fragment that is not added to an activity skips the call.
        if (isAdded()) activity.showLoading(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback listener = resultCallbacks.get(requestCode);
        // The entry stays after delivery and is cleared only in onDestroy.
        if (listener != null) listener.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity does not extend BaseActivity.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary to check whether it stays reachable.
        BaseApplication.getRefWatcher().watch(this);
        resultCallbacks.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 逐个回调授权结果，无结果时回调onComplete
        switch (requestCode) {
            case 12:
                // Empty results give only onComplete; otherwise onSuccess or onError is called for
                // each permission.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (permissionListener != null) permissionListener.onSuccess(permissions[i]);
                        } else {
                            if (permissionListener != null) permissionListener.onError(permissions[i]);
                        }
                    }
                } else {
                    if (permissionListener != null) permissionListener.onComplete();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }
}
