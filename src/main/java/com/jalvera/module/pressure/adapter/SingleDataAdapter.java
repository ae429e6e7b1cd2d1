/*
 * Binds single blood-pressure measurements to list rows showing time, systolic, diastolic and
 * pulse values, with alternating row backgrounds. The caller sets the list with setSingleDataList
 * and a listener with setChartClickListener. Tapping a row's detail view reports the adapter, the
 * view, the position and the bound record itself.
 */
package com.jalvera.module.pressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.data.BDKPressureSingleData;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压单次测量本地数据适配器
 */
public class SingleDataAdapter extends BaseAdapter {
    private Context context;
    private List<BDKPressureSingleData> singleDataList;

    public SingleDataAdapter(Context context) {
        this.context = context;
        this.singleDataList = new ArrayList<>();
    }

    public BDKPressureSingleData getSingleData(int position) {
        return singleDataList.get(position);
    }

    private OnSingleChartClickListener chartClickListener;

    public void setChartClickListener(OnSingleChartClickListener chartClickListener) {
        this.chartClickListener = chartClickListener;
    }

    /**
     * Stores the given list directly, and notifyDataSetChanged must be called afterwards for the
     * list view to show it.
     */
    public void setSingleDataList(List<BDKPressureSingleData> singleDataList) {
        this.singleDataList = singleDataList;
    }

    @Override
    public int getCount() {
        return singleDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return getSingleData(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SingleViewHolder viewHolder;
        // Child views are inflated and cached only when there is no recycled row; otherwise the
        // holder from the row's tag is reused.
        if (convertView == null) {
            viewHolder = new SingleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bdk_pressure_measure_single_local_item, null);
            viewHolder.dataLayout = (LinearLayout) convertView.findViewById(R.id.layout_data);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.detail);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.systoleText = (TextView) convertView.findViewById(R.id.systole);
            viewHolder.diastoleText = (TextView) convertView.findViewById(R.id.diastole);
            viewHolder.pulseText = (TextView) convertView.findViewById(R.id.txt_pulse_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SingleViewHolder) convertView.getTag();
        }

        // Captured as final so the click handler hands back the exact record bound to this row,
        // together with its position.
        final BDKPressureSingleData singleResult = singleDataList.get(position);
        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartClickListener != null) {
                    chartClickListener.onChartClick(SingleDataAdapter.this, v, position, singleResult);
                }
            }
        });

        // Even positions get the white background and odd ones the thin color, so rows 0, 2 and 4
        // are white and rows 1 and 3 thin. Both branches set a color because a recycled row keeps
        // the last one it was given.
        if (position % 2 == 0) {
            viewHolder.dataLayout.setBackgroundColor(context.getResources().getColor(R.color.pressure_bg_white));
        } else {
            viewHolder.dataLayout.setBackgroundColor(context.getResources().getColor(R.color.pressure_bg_colorThin));
        }
        viewHolder.timeText.setText(singleResult.getTime());
        // The numbers go through String.valueOf because setText with an int would be read as a
        // string resource id.
        viewHolder.systoleText.setText(String.valueOf(singleResult.getSystole()));
        viewHolder.diastoleText.setText(String.valueOf(singleResult.getDiastole()));
        viewHolder.pulseText.setText(String.valueOf(singleResult.getPulse()));
        return convertView;
    }

    static class SingleViewHolder {
        LinearLayout dataLayout;
        TextView detailText;
        TextView timeText;
        TextView systoleText;
        TextView diastoleText;
        TextView pulseText;
    }

    public interface OnSingleChartClickListener {
        void onChartClick(BaseAdapter adapter, View view, int position, BDKPressureSingleData result);
    }
}
