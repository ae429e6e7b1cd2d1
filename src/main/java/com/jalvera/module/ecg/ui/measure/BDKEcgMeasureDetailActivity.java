/*
 * Shows one ECG record. The samples come from the shared holder, while device, time and status
 * come from intent extras, and a record fresh from the device is first saved to the database. The
 * samples string is split on commas and drawn as a line chart with one point per sample.
 */
package com.jalvera.module.ecg.ui.measure;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.data.BDKEcgData;
import com.jalvera.module.ecg.data.BDKEcgDataHolder;
import com.jalvera.module.ecg.db.EcgDataDao;
import com.jalvera.module.ecg.router.EcgRouterHelper;
import com.jalvera.module.ecg.ui.BDKEcgMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 心电结果：显示心电图、设备、时间与诊断状态。key_intent_from为0（刚从设备收到）时把数据存为一条记录
 */
public class BDKEcgMeasureDetailActivity extends BaseActivity implements View.OnClickListener {

    private void saveRecord(String ecgData, int mode, String device, long time, int status) {
        BDKEcgData record = new BDKEcgData();
        // Every value is stored as a string, matching how the list page parses them back.
        record.setUserID(EcgRouterHelper.getUserId(this));
        record.setDeviceID(device);
        record.setMeasureTime(String.valueOf(time));
        record.setEcgData(ecgData);
        record.setMode(String.valueOf(mode));
        record.setStatus(String.valueOf(status));
        new EcgDataDao(this).insertEcgData(record);
        // RESULT_OK tells a caller waiting for a result that a record was inserted.
        setResult(RESULT_OK);
    }

    private void showChart(String ecgData) {
        List<Entry> entries = new ArrayList<>();
        // Null or empty data yields no entries and an empty chart; otherwise, for example,
        // "12,200,7" gives points (0,12), (1,200) and (2,7).
        String[] samples = TextUtils.isEmpty(ecgData) ? new String[0] : ecgData.split(",");
        for (int i = 0; i < samples.length; i++) {
            entries.add(new Entry(i, Integer.parseInt(samples[i])));
        }
        LineDataSet dataSet = new LineDataSet(entries, getString(R.string.ecg_detail_title));
        // Point circles and value labels are turned off, leaving a bare trace.
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        List<ILineDataSet> dataSets = Collections.<ILineDataSet>singletonList(dataSet);
        ((LineChart) findViewById(R.id.ecg_detail_chart)).setData(new LineData(dataSets));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_ecg_measure_detail_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = (TitleView) findViewById(R.id.ecg_detail_title);
        titleView.setTitle(getString(R.string.ecg_detail_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        // The holder must be filled before this page starts, as the list page does.
        String ecgData = BDKEcgDataHolder.getInstance().getData();
        String device = getIntent().getStringExtra("key_intent_device");
        // A missing time defaults to 0.
        long time = getIntent().getLongExtra("key_intent_time", 0L);
        // A missing status defaults to -1, which is shown as waiting.
        int status = getIntent().getIntExtra("key_intent_status", -1);
        // from defaults to 0, so a missing extra leads to a save; the savedInstanceState check
        // keeps a recreation from inserting the same record twice.
        if (getIntent().getIntExtra("key_intent_from", 0) == 0 && savedInstanceState == null) {
            // Mode defaults to 1 when absent.
            saveRecord(ecgData, getIntent().getIntExtra("key_intent_mode", 1), device, time, status);
        }
        ((TextView) findViewById(R.id.ecg_detail_device_tv)).setText(getString(R.string.ecg_measure_device_id) + ":" + device);
        ((TextView) findViewById(R.id.ecg_detail_time_tv)).setText(DateUtil.formatDateTimeMinute(time));
        ((TextView) findViewById(R.id.ecg_detail_status_tv)).setText(BDKEcgMainActivity.statusText(this, String.valueOf(status)));
        showChart(ecgData);
    }
}
