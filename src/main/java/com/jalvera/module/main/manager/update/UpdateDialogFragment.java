/*
 * Runs an app update dialog whose content and OK-button action depend on updateState: new version
 * (0), downloaded (1), install-source tip (2) or downloading (3). The caller passes a
 * BDKUpdateData through setUpdateData before showing it, and onActivityCreated then calls
 * refreshState, which asks UpdateManager whether the APK is already on disk. OK in state 0 starts
 * an OkGo download into a temp_ file that is renamed on success or deleted on failure. Installing
 * goes straight to UpdateManager.installApk or, when install permission is needed, through the
 * unknown-sources settings screen. A forced update hides the close area and swallows Back.
 */
package com.jalvera.module.main.manager.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.util.AppUtils;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKUpdateData;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The show* methods set this to INVISIBLE when updateData.isUpdate() is true and to VISIBLE
     * otherwise.
     */
    private LinearLayout closeLayout;
    private TextView updateInfoText;
    private TextView titleText;
    private Button okButton;
    /**
     * Visible only in state 3, with a maximum of 100 and progress as a whole percentage.
     */
    private NumberProgressBar progressBar;

    private BDKUpdateData updateData;
    /**
     * Taken from getActivity() in onCreate. It is used for strings, UpdateManager file paths and
     * starting the settings screen, and is null before onCreate.
     */
    private Activity activity;

    /**
     * True from onCreate until onDestroyView. Nothing in this class reads it.
     */
    public boolean isActive = false;

    /**
     * Stays -1 until a show* method runs; onClick ignores the OK button for -1 and 3.
     */
    private int updateState = -1;
    // 0: 有新版本状态
    // 1: 已下载好新版本状态
    // 2: 切换安装来源
    // 3: 下载进度状态

    public static UpdateDialogFragment newInstance() {
        return new UpdateDialogFragment();
    }

    /**
     * Called from onViewCreated, which comes before onActivityCreated, so the view fields are set
     * by the time refreshState first runs.
     */
    private void initViews(View view) {
        updateInfoText = (TextView) view.findViewById(R.id.tv_update_info);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        progressBar = (NumberProgressBar) view.findViewById(R.id.npb);

        ImageView closeIcon = (ImageView) view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);

        this.closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
    }

    private void showNewVersion() {
        // Once the fragment is being removed, a late call such as a download callback after
        // dismiss returns here without touching any views.
        if(isRemoving()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        okButton.setText("升级");
        okButton.setVisibility(View.VISIBLE);

        updateState = 0;

        boolean force = updateData.isUpdate();
        String info = updateData.getDescription();
        titleText.setText("有新版本");
        // An empty description keeps the layout's own text in place.
        if (!TextUtils.isEmpty(info)) {
            updateInfoText.setText(info);
        }

        if (force) {
            closeLayout.setVisibility(View.INVISIBLE);
        } else {
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State 1: the APK is on disk, and OK installs it or asks for install permission first.
     */
    private void showDownloaded() {
        if(isRemoving()) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        okButton.setText("安装");
        okButton.setVisibility(View.VISIBLE);

        updateState = 1;

        boolean force = updateData.isUpdate();
        String info = updateData.getDescription();
        titleText.setText("已为您下载好新版本");
        if (!TextUtils.isEmpty(info)) {
            updateInfoText.setText(info);
        }

        if (force) {
            closeLayout.setVisibility(View.INVISIBLE);
        } else {
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State 2: tells the user how to turn on the system setting that lets this app install APKs,
     * with OK labelled to open settings.
     */
    private void showInstallSourceTip() {
        if(isRemoving()) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        okButton.setText("去设置");
        okButton.setVisibility(View.VISIBLE);

        updateState = 2;

        boolean force = updateData.isUpdate();
        titleText.setText("安装提示");
        // The app name comes from AppUtils so the tip names the entry the user must find in the
        // system list.
        String tip = "在弹出『安装未知应用』页面中，选择『"+AppUtils.getAppName(activity)+"』，将『允许来自此来源的应用』开关打开";
        updateInfoText.setText(tip);

        if (force) {
            closeLayout.setVisibility(View.INVISIBLE);
        } else {
            closeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State 3: hides the OK button so the user cannot start a second download, and resets progress
     * to 0 of 100.
     */
    private void showDownloadProgress() {
        if(isRemoving()) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        okButton.setVisibility(View.GONE);

        updateState = 3;
    }


    /**
     * For its single entry, checks needsInstallPermission again. If the user has already allowed
     * installs in settings, the APK installs at once; otherwise the unknown-app-sources settings
     * screen opens.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestInstallPermission() {
        String[] permissions = {
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
        };
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (!UpdateManager.needsInstallPermission(activity)) {
                // 已获取安装应用的权限
                UpdateManager.installApk(activity, UpdateManager.getApkFile(activity, updateData));
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                activity.startActivity(intent);
            }
        }
        if (!mPermissionList.isEmpty()) {
            requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 12);
        }
    }

    /**
     * Without a network this shows a toast and calls refreshState, so the dialog returns to state
     * 0 or 1 instead of staying on a progress bar.
     */
    private void startDownload() {
        // 判断网络是否可用
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if(!networkAvailable) {
            ToastUtil.showToast(activity.getString(R.string.tip_network_none));
            refreshState();
            return;
        }

        // Tagging the request with this fragment lets the close icon cancel it through cancelTag.
        // The file is written as temp_ plus the APK name, and the final name appears only after
        // the rename in onSuccess.
        OkGo.get(updateData.getUrl())
                .tag(this)
                .execute(new FileCallback(UpdateManager.getDownloadDir(activity),
                        "temp_"+ UpdateManager.getApkFileName(updateData)) {
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        if(isRemoving()) {
                            return;
                        }
                        // The progress fraction (0 to 1) becomes a rounded percentage; for example
                        // 0.437 gives 44.
                        progressBar.setProgress(Math.round(progress * 100));
                        progressBar.setMax(100);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Switches to state 3 before any bytes arrive, so the bar shows as soon as
                        // the request starts.
                        showDownloadProgress();
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // Renames temp_<name> to <name> in the download directory and logs the
                        // result; getApkFile then resolves the renamed file for installing.
                        LogUtils.log("UpdateDialogFragment", "downloadApk成功，重命名apk:" + DisplayUtils.renameFile(UpdateManager.getDownloadDir(activity)
                                + "/temp_"+UpdateManager.getApkFileName(updateData),UpdateManager.getDownloadDir(activity)
                                + "/"+UpdateManager.getApkFileName(updateData)));
                        // On devices that need permission, this stops at the tip screen (state 2);
                        // otherwise it marks state 1 and starts the install right away.
                        if(UpdateManager.needsInstallPermission(activity)) {
                            showInstallSourceTip();
                        } else {
                            showDownloaded();
                            UpdateManager.installApk(activity, UpdateManager.getApkFile(activity, updateData));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Deletes the partial temp_ file so the next attempt starts clean, and
                        // logs whether the delete worked.
                        LogUtils.log("UpdateDialogFragment", "downloadApk失败，删除未下载完的apk:" + DisplayUtils.deleteFile(UpdateManager.getDownloadDir(activity)
                                + "/temp_"+UpdateManager.getApkFileName(updateData)));
                        ToastUtil.showToast(activity.getString(R.string.update_download_fail));
                        // Goes back to state 0 or 1, based on whether a finished APK already
                        // exists.
                        refreshState();
                    }
                });
    }

    /**
     * Must be called before the dialog is shown. Every show* method and the Back-key handler read
     * this object.
     */
    public void setUpdateData(BDKUpdateData updateData) {
        this.updateData = updateData;
    }

    /**
     * Chooses state 1 when UpdateManager finds the APK already downloaded and state 0 otherwise.
     * It does nothing while updateData is null, and it also runs after a network failure or a
     * failed download.
     */
    public void refreshState() {
        if(updateData != null) {
            if (UpdateManager.isApkDownloaded(activity, updateData)) {
                showDownloaded();
            } else {
                showNewVersion();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(updateData != null) {
         refreshState();
        }
    }

    @Override
    public void onClick(View v) {
        // The OK button's action depends on updateState. States -1 and 3 fall to default and do
        // nothing.
        int id = v.getId();
        if (id == R.id.btn_ok) {
            switch (updateState) {
                // 更新按钮，进行下载apk
                case 0:
                    startDownload();
                    break;
                // 下载完成，进行安装apk
                case 1:
                    // Even in state 1 the permission is checked, because an APK downloaded earlier
                    // may be found by refreshState on a device that still needs the install-source
                    // setting.
                    if(UpdateManager.needsInstallPermission(activity)) {
                        showInstallSourceTip();
                    } else {
                        UpdateManager.installApk(activity, UpdateManager.getApkFile(activity, updateData));
                    }
                    break;
                // 提升安装来源，申请 REQUEST_INSTALL_PACKAGES 权限
                case 2:
                    requestInstallPermission();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.iv_close) {

            // Cancels any running download tagged with this fragment before dismissing, so its
            // callbacks do not keep firing.
            OkGo.getInstance().cancelTag(this);
            dismiss();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // STYLE_NO_FRAME removes the default dialog frame so R.style.UpdateAppDialog and the
        // layout set the look.
        setStyle(STYLE_NO_FRAME, R.style.UpdateAppDialog);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_dialog_app_update, container);
        return view;
    }

    @Override
    public void onDestroyView() {
        isActive = false;
        super.onDestroyView();
    }

    /**
     * Handles request code 12. Each granted result starts an install; each denied result, or an
     * empty result array, opens the unknown-app-sources settings screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // 已获取安装应用的权限
                            UpdateManager.installApk(activity, UpdateManager.getApkFile(activity, updateData));
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 点击外部 不隐藏对话框
        getDialog().setCanceledOnTouchOutside(false);
        // 监听返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // For a forced update the Back key is consumed, so the dialog stays open.
                // Returning false otherwise lets the default Back handling cancel it.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(updateData != null && updateData.isUpdate()) {
                        return true;
                    }
                }
                return false;
            }
        });
        // 设置对话框大小
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is 75% of the screen width and height equals the screen width; for example a
        // 1080-pixel-wide screen gives an 810 x 1080 window.
        params.width =  (int)(dm.widthPixels * 0.75f);
        params.height = (int)(dm.widthPixels * 1.0f);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when the FragmentManager is already destroyed. isDestroyed exists only
        // above Jelly Bean (API 16), hence the version check.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                manager.isDestroyed()) {
            return;
        }
        // super.show commits a fragment transaction, which can throw, for example after the host
        // has saved its state. The exception is printed and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
