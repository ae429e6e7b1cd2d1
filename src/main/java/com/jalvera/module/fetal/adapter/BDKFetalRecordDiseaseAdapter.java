/*
 * Lists records one per row, showing each record's jlsj text as the date and its lr text as the
 * content.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalRecordDiseaseData;

public class BDKFetalRecordDiseaseAdapter extends BaseListAdapter<BDKFetalRecordDiseaseData> {

    public BDKFetalRecordDiseaseAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bdk_fetal_record_disease_item;
    }

    @Override
    public void bindItem(BaseViewHolder holder, int i) {
        TextView date = (TextView) holder.findView(R.id.date);
        TextView content = (TextView) holder.findView(R.id.content);

        BDKFetalRecordDiseaseData data = items.get(i);
        // A null item is skipped entirely. Null or empty fields are written as blank strings, so a
        // recycled row never keeps an earlier record's text.
        if (data != null) {
            String jlsj = data.getJlsj();
            date.setText(TextUtils.isEmpty(jlsj) ? "" : jlsj);
            String lr = data.getLr();
            content.setText(TextUtils.isEmpty(lr) ? "" : lr);
        }
    }
}
