/*
 * Binds TXRecordDiseaseData rows into the bdk_item_tx_record_disease layout, showing the jlsj
 * value in the date view and the lr value in the content view.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.TXRecordDiseaseData;

public class TXRecordDiseaseAdapter extends BaseListAdapter<TXRecordDiseaseData>{
    public TXRecordDiseaseAdapter(Context context){
        super(context);
    }

    @Override public int getLayoutId(){
        return R.layout.bdk_item_tx_record_disease;
    }

    @Override public void bindData(BaseViewHolder baseViewHolder, int position){
        TextView tv_date = (TextView) baseViewHolder.getView(R.id.date);
        TextView tv_content = (TextView) baseViewHolder.getView(R.id.content);

        TXRecordDiseaseData diseaseData = list.get(position);
        // A null element skips both setText calls. For a non-null element, null or empty strings
        // become empty text, so a reused row does not keep an older item's values.
        if(diseaseData != null){
            String date = diseaseData.getJlsj();
            tv_date.setText(TextUtils.isEmpty(date) ? "" : date);

            String content = diseaseData.getLr();
            tv_content.setText(TextUtils.isEmpty(content) ? "" : content);
        }
    }
}
