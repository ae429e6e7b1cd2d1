/*
 * Binds rows of the bdk_item_tx_care_suggest layout, showing only the value from
 * TXSuggestData.getD_clsj in the item_analysis_time view.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseListAdapter;
import com.jalvera.lib.common.base.BaseViewHolder;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.TXSuggestData;

public class TXCareSuggestAdapter extends BaseListAdapter<TXSuggestData>{
    public TXCareSuggestAdapter(Context context){
        super(context);
    }

    @Override public int getLayoutId(){
        return R.layout.bdk_item_tx_care_suggest;
    }

    @Override public void bindData(BaseViewHolder baseViewHolder, int position){
        TextView tv_date = (TextView) baseViewHolder.getView(R.id.item_analysis_time);

        TXSuggestData suggestData = list.get(position);
        // A null element leaves the view untouched, and a null or empty date is shown as empty
        // text.
        if(suggestData != null){
            String date = suggestData.getD_clsj();
            tv_date.setText(TextUtils.isEmpty(date) ? "" : date);
        }
    }
}
