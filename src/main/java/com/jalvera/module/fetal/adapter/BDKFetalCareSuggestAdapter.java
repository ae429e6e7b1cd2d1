/*
 * Shows one suggestion entry per row, writing only its d_clsj text into the row's time view.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalSuggestData;

public class BDKFetalCareSuggestAdapter extends BaseListAdapter<BDKFetalSuggestData> {

    public BDKFetalCareSuggestAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bdk_fetal_care_suggest_item;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        TextView timeText = (TextView) holder.findView(R.id.item_analysis_time);
        BDKFetalSuggestData data = items.get(i);
        // Null items are skipped, and a null or empty d_clsj is shown as blank.
        if (data != null) {
            String d_clsj = data.getD_clsj();
            timeText.setText(TextUtils.isEmpty(d_clsj) ? "" : d_clsj);
        }
    }
}
