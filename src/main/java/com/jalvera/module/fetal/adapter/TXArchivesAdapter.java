/*
 * Binds one row per TXArchivesData into the bdk_item_tx_archives layout, on top of
 * BaseListAdapter. getLayoutId names the row layout, and bindData fills five TextViews from the
 * element at the given position of the inherited list. For a non-null element, all five texts are
 * set on each bind, with empty text or a fixed fallback for missing values. This means a reused
 * row shows nothing left over from its previous item.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.TXArchivesData;

public class TXArchivesAdapter extends BaseListAdapter<TXArchivesData>{
    public TXArchivesAdapter(Context context){
        super(context);
    }

    @Override public int getLayoutId(){
        return R.layout.bdk_item_tx_archives;
    }

    @Override public void bindData(BaseViewHolder baseViewHolder, int position){
        TextView tv_average = (TextView) baseViewHolder.getView(R.id.item_archives_average);
        TextView tv_total = (TextView) baseViewHolder.getView(R.id.item_archives_total);
        TextView tv_start = (TextView) baseViewHolder.getView(R.id.item_archives_start);
        TextView tv_pregnant = (TextView) baseViewHolder.getView(R.id.item_archives_pregnant);
        TextView tv_type = (TextView) baseViewHolder.getView(R.id.item_type);

        // A null element skips the whole block, leaving the row's views as they were.
        TXArchivesData archivesData = list.get(position);
        if(archivesData != null){
            tv_average.setText(String.valueOf(archivesData.getTxl()));

            // Duration in seconds, shown as mm:ss
            int duration = archivesData.getClsc();
            StringBuilder sb = new StringBuilder();
            // Example: 125 seconds gives minutes 2 and seconds 5, and each part is padded with a
            // leading zero below 10, giving 02:05.
            int minutes = (duration / 60) % 60;
            int seconds = duration % 60;
            if(minutes < 10){
                sb.append(String.valueOf("0" + minutes));
            } else {
                sb.append(String.valueOf(minutes));
            }
            sb.append(":");
            if(seconds < 10){
                sb.append(String.valueOf("0" + seconds));
            } else {
                sb.append(String.valueOf(seconds));
            }
            tv_total.setText(sb.toString());

            String date = archivesData.getClsj();
            tv_start.setText(TextUtils.isEmpty(date) ? "" : date);

            String yz = archivesData.getYz();
            // A null or empty value shows a fixed placeholder after the same label instead of a
            // blank.
            tv_pregnant.setText("孕周 " + (TextUtils.isEmpty(yz) ? "未知" : yz));


            // Starts empty, so any qqlb other than 1 or 2 clears the label instead of keeping an
            // older row's text.
            String type = "";
            int qqlb = archivesData.getQqlb();
            switch(qqlb){
                case 1:
                    type = "已执诊";
                    break;

                case 2:
                    type = "云端存储";
                    break;
            }
            tv_type.setText(type);
        }
    }
}
