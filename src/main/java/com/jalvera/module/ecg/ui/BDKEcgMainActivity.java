/*
 * Lists the user's saved ECG records and opens them. onResume reloads the list from the database
 * each time the page shows, so records saved by the detail page appear on return. A tap hands the
 * record's data to the detail page through the shared holder and intent extras.
 */
package com.jalvera.module.ecg.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.data.BDKEcgData;
import com.jalvera.module.ecg.data.BDKEcgDataHolder;
import com.jalvera.module.ecg.db.EcgDataDao;
import com.jalvera.module.ecg.router.EcgRouterHelper;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureActivity;
import com.jalvera.module.ecg.ui.measure.BDKEcgMeasureDetailActivity;

/**
 * 心电首页：进入夜间监测，列出用户的心电记录（最新10条），点击记录查看结果
 */
public class BDKEcgMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayAdapter<BDKEcgData> adapter;
    private TextView emptyView;

    /**
     * 记录的诊断状态：-1待诊断，其余为已诊断
     */
    public static String statusText(Context context, String status) {
        // Any value other than "-1", null included, counts as diagnosed.
        return context.getString("-1".equals(status) ? R.string.ecg_status_waiting : R.string.ecg_status_diagnosed);
    }

    private void loadRecords() {
        // Clearing before addAll keeps repeated onResume calls from duplicating rows.
        adapter.clear();
        adapter.addAll(new EcgDataDao(this).queryByUserId(EcgRouterHelper.getUserId(this)));
        // The empty hint shows only when the query returned no records.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.ecg_main_measure_btn) {
            startActivity(new Intent(this, BDKEcgMeasureActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BDKEcgData record = adapter.getItem(position);
        // The detail page reads the samples from the holder, so they must be set before it starts.
        BDKEcgDataHolder.getInstance().setData(record.getEcgData());
        Intent intent = new Intent(this, BDKEcgMeasureDetailActivity.class);
        // From 1 marks an existing record, so the detail page does not save it again.
        intent.putExtra("key_intent_from", 1);
        // Record fields are stored as strings and are parsed here into the numeric extra types the
        // detail page reads.
        intent.putExtra("key_intent_mode", Integer.parseInt(record.getMode()));
        intent.putExtra("key_intent_device", record.getDeviceID());
        intent.putExtra("key_intent_time", Long.parseLong(record.getMeasureTime()));
        intent.putExtra("key_intent_status", Integer.parseInt(record.getStatus()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_ecg_main_activity);
        // Alpha 0 applies the primary color without darkening.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        TitleView titleView = (TitleView) findViewById(R.id.ecg_main_title);
        titleView.setTitle(getString(R.string.ecg_main_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        findViewById(R.id.ecg_main_measure_btn).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.ecg_main_empty_tv);
        // text1 is the bound field for the base adapter, but getView overwrites both rows: the
        // first with measure time plus device id, the second with the diagnosis status.
        adapter = new ArrayAdapter<BDKEcgData>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BDKEcgData record = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        DateUtil.formatDateTimeMinute(Long.parseLong(record.getMeasureTime())) + "  " + record.getDeviceID());
                ((TextView) view.findViewById(android.R.id.text2)).setText(statusText(activity, record.getStatus()));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.ecg_main_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate keeps the list current after returning from other
        // pages.
        loadRecords();
    }
}
