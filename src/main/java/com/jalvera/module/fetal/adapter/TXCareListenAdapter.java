/*
 * Binds TXMeasureListenData rows into the bdk_item_tx_care_listen layout. bindData reads the
 * element at the position from the inherited list, shows its clsc value through formatTime and
 * shows its uptime string unchanged.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.TXMeasureListenData;

public class TXCareListenAdapter extends BaseListAdapter<TXMeasureListenData>{
    public TXCareListenAdapter(Context context){
        super(context);
    }

    // Formats a duration in seconds as mm:ss
    private String formatTime(int duration){
        // Minutes wrap at 60 because of the % 60. For example, 605 gives 10 minutes and 5 seconds,
        // printed 10:05, while 65 gives 1 and 5, padded to 01:05.
        int minutes = (duration / 60) % 60;
        int seconds = duration % 60;

        StringBuilder stringBuilder = new StringBuilder();
        if(minutes < 10){
            stringBuilder.append(String.valueOf("0" + minutes));
        } else {
            stringBuilder.append(String.valueOf(minutes));
        }
        stringBuilder.append(":");
        if(seconds < 10){
            stringBuilder.append(String.valueOf("0" + seconds));
        } else {
            stringBuilder.append(String.valueOf(seconds));
        }
        return stringBuilder.toString();
    }

    @Override public int getLayoutId(){
        return R.layout.bdk_item_tx_care_listen;
    }

    @Override public void bindData(BaseViewHolder baseViewHolder, int i){
        TextView txt_time = (TextView) baseViewHolder.getView(R.id.txt_time);
        TextView txt_start = (TextView) baseViewHolder.getView(R.id.txt_start);

        // The element is used without a null check, so every position must hold a non-null item
        // when bound.
        TXMeasureListenData measureData = list.get(i);
        int duration = measureData.getClsc();
        String start = measureData.getUptime();

        txt_time.setText(formatTime(duration));
        txt_start.setText(start);
    }
}
