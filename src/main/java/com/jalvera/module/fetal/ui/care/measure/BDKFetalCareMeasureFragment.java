/*
 * Search screen for starting a doppler session. It shows the remaining service count fetched over
 * HTTP. On a search tap it asks for fine-location permission, checks that Bluetooth is on, and
 * starts a scan through BluetoothDetector. Scan callbacks set the search view's state and the
 * scanning flag. The first device found stops the search and opens the listen or care activity,
 * depending on the chosen mode. onDestroy stops the detector and cancels requests tagged with this
 * fragment.
 */
package com.jalvera.module.fetal.ui.care.measure;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.bluetooth.search.BluetoothDetector;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;
import com.jalvera.module.fetal.data.BDKFetalServiceData;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.ui.care.measure.care.BDKFetalCareMeasureCareActivity;
import com.jalvera.module.fetal.ui.care.measure.listen.BDKFetalCareMeasureListenActivity;
import com.jalvera.module.fetal.widgets.BDKFetalMeasureMode;
import com.jalvera.module.fetal.widgets.BDKFetalSearch;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心监护--测量：剩余服务次数，监护或倾听模式，搜索设备，找到设备后进入监护或倾听
 */
public class BDKFetalCareMeasureFragment extends BaseFragment implements FHRUtils.DeviceCallback {

    private TextView serviceCountText;
    private BDKFetalMeasureMode measureMode;
    private BDKFetalSearch searchView;
    private final BluetoothDetector detector = new BluetoothDetector();
    /**
     * Set by onScanStart and cleared by stopSearch.
     */
    private boolean scanning = false;

    public static BDKFetalCareMeasureFragment newInstance() {
        return new BDKFetalCareMeasureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_fetal_care_measure_fragment, container, false);
        serviceCountText = (TextView) view.findViewById(R.id.txt_service_count);
        measureMode = (BDKFetalMeasureMode) view.findViewById(R.id.measure_mode);
        searchView = (BDKFetalSearch) view.findViewById(R.id.measure_search);
        searchView.setOnSearchClickListener(new BDKFetalSearch.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                requestLocationPermission();
            }
        });
        refreshServiceCount();
        return view;
    }

    /**
     * 查询剩余的胎心服务次数（自购用户按购买类型查询）
     */
    public void refreshServiceCount() {
        // Returns early when called before onCreateView, because the count view does not exist
        // yet.
        if (serviceCountText == null) return;
        // Register type "1" selects the other endpoint and adds the sqid and type parameters;
        // userid is sent in both cases.
        boolean selfBuy = FetalRouterApi.getUserRegisterType(activity).equals("1");
        String url = selfBuy ? "http://www.fetal-care.example:8133/webs/app_jk/zxzc/cx_tx_yfwcs.jsp" : "http://www.fetal-care.example:8133/webs/app_jk/sq/txb/yfwcs_cx_tx.jsp";
        // Tagged with this fragment so onDestroy can cancel it.
        GetRequest request = OkGo.get(url).tag(this);
        if (selfBuy) {
            request.params("sqid", FetalRouterApi.getSQUserId(activity));
            request.params("type", FetalRouterApi.getFetalPurchaseType(activity));
        }
        request.params("userid", FetalRouterApi.getUserId(activity));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtils.log(pageName, "查询胎心服务余次数: " + s);
                BDKFetalServiceData data = null;
                try {
                    // The body is trimmed before parsing; malformed JSON leaves data null and the
                    // text unchanged.
                    data = new Gson().fromJson(s.trim(), BDKFetalServiceData.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // isAdded skips a response that arrives after the fragment is detached, when
                // getString would throw.
                if (data != null && isAdded()) {
                    // A sfms value of "免费" is shown as it is; any other value shows the numeric
                    // yfwcs instead, so 3 becomes "3".
                    String count = "免费".equals(data.getSfms()) ? data.getSfms() : String.valueOf(data.getYfwcs());
                    serviceCountText.setText(getString(R.string.tx_care_measure_service_count, count));
                }
            }
        });
    }

    public boolean isScanning() {
        return scanning;
    }

    private void requestLocationPermission() {
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onSuccess(String permission) {
                startSearch();
            }

            @Override
            public void onError(String permission) {
                // A denied permission shows the no-device tip, not a permission message.
                ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_no_device));
            }

            @Override
            public void onComplete() {
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void startSearch() {
        // With Bluetooth off, no scan starts and the search view stays idle.
        if (!detector.isEnabled()) {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_bluetooth_off));
            return;
        }
        detector.connect(this);
    }

    @Override
    public void onScanStart() {
        scanning = true;
        // State 1 here and state 0 in stopSearch mark the scanning and idle looks.
        searchView.setState(activity, 1);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
        // The search ends at the first device found, before the screen for the selected mode
        // opens.
        stopSearch();
        Class<?> screen = measureMode.isListenMode() ? BDKFetalCareMeasureListenActivity.class : BDKFetalCareMeasureCareActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("intent_key_device", device);
        intent.putExtra("intent_key_scan_record", scanRecord);
        // A device with no name is identified by its address.
        intent.putExtra("intent_key_series", TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName());
        startActivity(intent);
    }

    @Override
    public void onScanStop() {
        // A scan that ends without finding a device resets the view and shows the no-device tip.
        stopSearch();
        ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_no_device));
    }

    private void stopSearch() {
        scanning = false;
        if (searchView != null) searchView.setState(activity, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops scanning and cancels the count request, so neither calls back into a destroyed
        // fragment.
        detector.stop();
        OkGo.getInstance().cancelTag(this);
    }
}
