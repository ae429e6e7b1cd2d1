/*
 * Binds dynamic blood-pressure monitor records to list rows, each showing a formatted start time,
 * an interval with a minute suffix and a chart button. The owner supplies records through
 * setMonitorDataList and a tap callback through setChartClickListener. getView reuses rows through
 * a holder kept in the row's tag and reports button taps with the row position.
 */
package com.jalvera.module.pressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.data.BDKPressureMonitorData;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态血压本地数据列表适配器
 */
public class MonitorDataAdapter extends BaseAdapter {
    private Context context;
    private List<BDKPressureMonitorData> monitorDataList;

    public MonitorDataAdapter(Context context) {
        this.context = context;
        this.monitorDataList = new ArrayList<>();
    }

    public BDKPressureMonitorData getMonitorData(int position) {
        return monitorDataList.get(position);
    }

    private OnChartClickListener chartClickListener;

    public void setChartClickListener(OnChartClickListener chartClickListener) {
        this.chartClickListener = chartClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and the list view only redraws after the
     * caller calls notifyDataSetChanged.
     */
    public void setMonitorDataList(List<BDKPressureMonitorData> monitorDataList) {
        this.monitorDataList = monitorDataList;
    }

    @Override
    public int getCount() {
        return monitorDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMonitorData(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MonitorViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder stored as the tag; later binds then skip findViewById.
        if (convertView == null) {
            viewHolder = new MonitorViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bdk_pressure_measure_monitor_local_item, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.intervalText = (TextView) convertView.findViewById(R.id.txt_interval);
            viewHolder.chartButton = (Button) convertView.findViewById(R.id.btn_chart);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MonitorViewHolder) convertView.getTag();
        }

        BDKPressureMonitorData monitorData = getMonitorData(position);
        viewHolder.timeText.setText(DateUtil.formatDateTime(monitorData.getStartTime()));
        // The interval number is followed directly by the localized minute string, e.g. an
        // interval of 30 becomes "30" plus that suffix.
        viewHolder.intervalText.setText(monitorData.getInterval() + context.getString(R.string.bp_monitor_local_minute));
        // A new listener is set on every bind because a recycled row still holds the listener, and
        // so the position, of the record it showed before.
        viewHolder.chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MonitorDataAdapter.this.chartClickListener != null) {
                    MonitorDataAdapter.this.chartClickListener.onChartClick(MonitorDataAdapter.this, v, position);
                }
            }
        });
        return convertView;
    }

    class MonitorViewHolder {
        TextView timeText;
        TextView intervalText;
        Button chartButton;
    }

    public interface OnChartClickListener {
        void onChartClick(BaseAdapter adapter, View view, int position);
    }
}
