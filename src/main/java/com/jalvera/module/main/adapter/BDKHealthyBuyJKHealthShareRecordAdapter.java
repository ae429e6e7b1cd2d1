/*
 * Fills a RecyclerView with share-record items, one row per record, showing its amount, operation
 * name, time and account text. onCreateViewHolder and onBindViewHolder hand off to
 * createRecordHolder and bindRecordHolder. Those two inflate the row layout and fill its four text
 * views from the record's fields.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKHealthyBuyJKHealthShareRecordData;

import java.util.ArrayList;

public class BDKHealthyBuyJKHealthShareRecordAdapter extends RecyclerView.Adapter {
    private ArrayList<BDKHealthyBuyJKHealthShareRecordData> records;

    /**
     * The context is not kept; inflation uses the parent's context instead.
     */
    public BDKHealthyBuyJKHealthShareRecordAdapter(Context context, ArrayList<BDKHealthyBuyJKHealthShareRecordData> items) {
        this.records = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView typeView;
        public TextView accountView;
        public TextView moneyView;

        /**
         * Looks up the four text views once per inflated row, so binding only has to set text.
         */
        public ViewHolder(View view) {
            super(view);
            moneyView = (TextView) view.findViewById(R.id.money);
            typeView = (TextView) view.findViewById(R.id.type);
            timeView = (TextView) view.findViewById(R.id.time);
            accountView = (TextView) view.findViewById(R.id.account);
        }
    }

    public ViewHolder createRecordHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdk_healthy_buy_jk_healthy_share_record_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    public void bindRecordHolder(ViewHolder viewHolder, int position) {
        BDKHealthyBuyJKHealthShareRecordData record = records.get(position);
        viewHolder.moneyView.setText(record.account_changes);
        viewHolder.typeView.setText(record.name_opration);
        viewHolder.timeView.setText(record.app_apply_time);
        // alipay_account and scxh have equals called on them, so both must be non-null for every
        // record.
        if (!record.alipay_account.equals("")) {
            viewHolder.accountView.setText("提现到支付宝(" + record.alipay_account + ")");
        } else {
            viewHolder.accountView.setText("");
        }
        if (record.pay_state.equals("0")) {
            viewHolder.typeView.setText(record.name_opration + "");
        }
        // A non-empty scxh overrides the account text set above: with scxh "A1" the row shows
        // "A1)". The text is cleared only when both scxh and alipay_account are empty.
        if (!record.scxh.equals("")) {
            viewHolder.accountView.setText("" + record.scxh + ")");
        } else if (record.alipay_account.equals("")) {
            viewHolder.accountView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null record list shows no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this class's ViewHolder.
        bindRecordHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }
}
