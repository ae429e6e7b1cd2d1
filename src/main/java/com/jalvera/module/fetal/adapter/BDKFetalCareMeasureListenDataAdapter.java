/*
 * Fills a two-field row for each listen record: the duration in seconds is formatted through
 * formatTime, and the upload time text is shown as given.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalMeasureListenData;

public class BDKFetalCareMeasureListenDataAdapter extends BaseListAdapter<BDKFetalMeasureListenData> {

    public BDKFetalCareMeasureListenDataAdapter(Context context) {
        super(context);
    }

    /**
     * Converts whole seconds to zero-padded mm:ss. Minutes wrap at 60, so 125 gives 02:05 and 3725
     * also gives 02:05.
     */
    private String formatTime(int seconds) {
        int minutes = seconds / 60 % 60;
        int seconds_tmp = seconds % 60;
        String min = minutes < 10 ? String.valueOf("0" + minutes) : String.valueOf(minutes);
        String sec = seconds_tmp < 10 ? String.valueOf("0" + seconds_tmp) : String.valueOf(seconds_tmp);
        return min + ":" + sec;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bdk_fetal_care_measure_listen_data_item;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        TextView time = (TextView) holder.findView(R.id.txt_time);
        TextView start = (TextView) holder.findView(R.id.txt_start);
        BDKFetalMeasureListenData data = items.get(i);
        int clsc = data.getClsc();
        String uptime = data.getUptime();
        time.setText(formatTime(clsc));
        // uptime is set unchanged; a null value leaves the TextView showing empty text.
        start.setText(uptime);
    }
}
