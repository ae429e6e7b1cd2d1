/*
 * Binds one archive record per list row: an average from getTxl, a duration from getClsc shown as
 * mm:ss, a start text, a pregnancy-week line and a status label picked from getQqlb. The base
 * adapter supplies the items list and the holder. This class only names the row layout and fills
 * the row's five TextViews.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalArchivesData;

public class BDKFetalArchivesAdapter extends BaseListAdapter<BDKFetalArchivesData> {

    public BDKFetalArchivesAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bdk_fetal_archives_item;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        TextView average = (TextView) holder.findView(R.id.item_archives_average);
        TextView total = (TextView) holder.findView(R.id.item_archives_total);
        TextView start = (TextView) holder.findView(R.id.item_archives_start);
        TextView pregnant = (TextView) holder.findView(R.id.item_archives_pregnant);
        TextView typeText = (TextView) holder.findView(R.id.item_type);
        BDKFetalArchivesData data = items.get(i);
        // Null items are skipped, so a recycled row keeps whatever text its views last held.
        if (data != null) {
            average.setText(String.valueOf(data.getTxl()));
            int clsc = data.getClsc();
            StringBuilder sb = new StringBuilder();
            int minutes;
            int seconds;
            // Seconds become zero-padded mm:ss, and the minute part is taken modulo 60. For
            // example, 125 seconds shows as 02:05, and 3725 seconds also shows as 02:05 rather
            // than 62:05.
            minutes = clsc / 60 % 60;
            seconds = clsc % 60;
            if (minutes < 10) {
                sb.append(String.valueOf("0" + minutes));
            } else {
                sb.append(String.valueOf(minutes));
            }
            sb.append(":");
            if (seconds < 10) {
                sb.append(String.valueOf("0" + seconds));
            } else {
                sb.append(String.valueOf(seconds));
            }
            total.setText(sb.toString());
            String clsj = data.getClsj();
            start.setText(TextUtils.isEmpty(clsj) ? "" : clsj);
            String yz = data.getYz();
            // A null or empty yz falls back to a fixed label after the same prefix.
            pregnant.setText("孕周 " + (TextUtils.isEmpty(yz) ? "未知" : yz));
            int qqlb = data.getQqlb();
            String typeString = "";
            // Only codes 1 and 2 have a label; any other value leaves the status text empty.
            switch (qqlb) {
                case 1:
                    typeString = "已执诊";
                    break;
                case 2:
                    typeString = "云端存储";
                    break;
            }
            typeText.setText(typeString);
        }
    }
}
