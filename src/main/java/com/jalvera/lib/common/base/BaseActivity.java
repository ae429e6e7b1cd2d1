/*
 * Base activity that records its own lifecycle phase in a Status field and uses it to decide
 * whether a shared wait dialog may be shown. Activity results and permission results are routed to
 * callbacks. startActivityForCallback stores a callback per request code for onActivityResult to
 * find. requestPermissionsWithCallback stores one listener, and onRequestPermissionsResult reports
 * to it. onCreate registers the activity with AppActivityManager, onDestroy unregisters it, hides
 * the dialog and drops the callbacks, and onResume/onPause report the page to MobclickAgent.
 */
package com.jalvera.lib.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * activity基类
 */
public class BaseActivity extends FragmentActivity {
    // 当前状态
    public enum Status {
        // 未开始
        NONE,
        // 开始创建
        CREATED,
        // 开始启动
        STARTED,
        // 上下文待命
        RESUMED,
        // 上下文暂停
        PAUSED,
        // 停止
        STOPPED,
        // 摧毁
        DESTROYED,
    }

    /**
     * Null until onCreate runs. isActive counts null, NONE, CREATED, STARTED and RESUMED as
     * active.
     */
    private Status status;

    /**
     * Set to this in onCreate so anonymous inner classes in subclasses can reach the activity;
     * BaseWebViewActivity builds its JS dialogs with it.
     */
    protected Activity activity;
    /**
     * Built lazily by the first showLoading and reused after that; hideLoading only dismisses it
     * and keeps the object.
     */
    private Dialog waitDialog = null;
    /**
     * Request code to callback. A later registration with the same code replaces the earlier one,
     * and entries stay until onDestroy clears them.
     */
    private SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    /**
     * One listener for all permission requests; each requestPermissionsWithCallback call replaces
     * it, so results of a still-pending request go to the newest listener.
     */
    private Callback permissionListener;

    /**
     * Computed at construction from the runtime class, so each subclass gets its own name.
     */
    public final String simpleName = getClass().getSimpleName();

    public Status getStatus() {
        return status;
    }

    /**
     * startActivityForResult的回调方法
     *
     * @param callback    回调
     * @param intent      intent
     * @param requestCode requestCode
     */
    protected void startActivityForCallback(ActivityResultCallback callback, Intent intent, int requestCode) {
        // The callback is stored before the launch so that onActivityResult can find it under the
        // same code.
        resultCallbacks.append(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 申请权限的回调方法
     *
     * @param listener    接口
     * @param permissions 要请求的权限，可多个
     */
    protected void requestPermissionsWithCallback(Callback listener, String... permissions) {
        // Listener is set before the loop because permissions that are already granted are
        // reported at once.
        permissionListener = listener;
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Already-granted permissions get onSuccess synchronously. Example: asking for CAMERA
            // and LOCATION with CAMERA granted fires onSuccess(CAMERA) now and only requests
            // LOCATION.
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {// 已经有该权限了
                if (permissionListener != null) permissionListener.onSuccess(permission);
            } else {
                needPermissions.add(permission);
            }
        }
        // If every permission is already granted, no system request is made and onComplete is not
        // called.
        if (!needPermissions.isEmpty()) {// 有权限未获得
            // Code 12 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), 12);
        }
    }

    /**
     * 显示等待提示弹框
     *
     * @param message 提示信息
     */
    public void showLoading(String message) {
        // activity已finish,或者已stop,pause,destroy则不弹框
        if (isFinishing() || !isActive()) return;
        if (waitDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.bdk_dialog_wait, null);
            LinearLayout dialogBg = contentView.findViewById(R.id.dialog_bg);
            ImageView img = contentView.findViewById(R.id.dialog_img);
            TextView text = contentView.findViewById(R.id.dialog_text);

            // The drawable in dialog_img must be an AnimationDrawable or this cast throws. The
            // animation starts once, when the dialog is built.
            AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
            anim.start();
            // A null message keeps the layout's default text.
            if (message != null) text.setText(message);
            waitDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
            waitDialog.setCancelable(true);// 可以用"返回键"取消
            waitDialog.setCanceledOnTouchOutside(false); // 不可以点击外部隐藏
            waitDialog.setContentView(dialogBg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));//设置布局
        } else if (message != null) {
            TextView text = waitDialog.findViewById(R.id.dialog_text);
            if (text != null) text.setText(message);
        }
        // Exceptions from show are logged and swallowed, so a failed show leaves the dialog
        // hidden.
        if (waitDialog != null && !waitDialog.isShowing()) {
            try {
                waitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 隐藏等待提示框
     */
    public void hideLoading() {
        // Only a showing dialog is dismissed; the instance is kept for the next showLoading.
        if (waitDialog != null && waitDialog.isShowing()) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当前页面是否处于活跃状态
     */
    public boolean isActive() {
        // A negative check, so the unset null state counts as active.
        return status != Status.DESTROYED && status != Status.PAUSED && status != Status.STOPPED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The entry is not removed after delivery, so a repeat result with the same code calls the
        // same callback again.
        ActivityResultCallback listener = resultCallbacks.get(requestCode);
        if (listener != null) listener.onResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppActivityManager.getInstance().register(this);
        // CREATED is set after super.onCreate, unlike the other lifecycle methods, which set the
        // status before calling super.
        status = Status.CREATED;
    }

    @Override
    protected void onDestroy() {
        // DESTROYED is set before hideLoading, so any showLoading call during teardown is refused
        // by isActive.
        status = Status.DESTROYED;
        hideLoading();
        super.onDestroy();
        AppActivityManager.getInstance().unregister(this);
        resultCallbacks.clear();
    }

    @Override
    protected void onPause() {
        // PAUSED is set before super.onPause, so isActive is already false while the pause runs.
        status = Status.PAUSED;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override

    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Final so subclasses cannot replace this routing; results for codes other than 12 get
        // only the super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 逐个回调授权结果，无结果时回调onComplete
        switch (requestCode) {
            case 12:
                // An empty result array, as when the request is interrupted, yields only
                // onComplete. Otherwise each permission gets onSuccess or onError, and onComplete
                // is not called.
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
    protected void onResume() {
        status = Status.RESUMED;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        status = Status.STARTED;
        super.onStart();
    }

    @Override
    protected void onStop() {
        status = Status.STOPPED;
        super.onStop();
    }
}
