/*
 * Binds month entries into list rows, showing each entry's month label. The base adapter supplies
 * the layout id, item list and context, and bindItem reads the item at its position and sets the
 * row text. A null item leaves the row as it was.
 */
package com.jalvera.module.oxygen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.module.oxygen.R;
import com.jalvera.module.oxygen.data.BDKOxygenMonthData;

public class BDKOxygenDataAdapter extends BaseListAdapter<BDKOxygenMonthData> {

    public BDKOxygenDataAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bdk_oxygen_data_item_month;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        LinearLayout layout = (LinearLayout) holder.findView(R.id.item_oxygen_data);
        TextView monthTV = (TextView) holder.findView(R.id.item_oxygen_data_month);

        BDKOxygenMonthData monthData = items.get(position);
        if (monthData != null) {
            // Only the first row gets 15 dp of top padding. Every other row is set back to zero
            // because a recycled view may still carry the first row's padding.
            if (position == 0){
                layout.setPadding(0, DisplayUtils.dp2px(context, 15.0F),0,0);
            } else {
                layout.setPadding(0, 0, 0, 0);
            }
            String month = monthData.getMonth();
            monthTV.setText(TextUtils.isEmpty(month) ? "" : month);
        }
    }
}
