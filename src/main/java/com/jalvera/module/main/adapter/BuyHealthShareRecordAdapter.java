/*
 * RecyclerView adapter that lists account records, one row per Record, showing the amount,
 * operation type, time and an account line. The raw Adapter callbacks cast the holder and pass it
 * to createHolder and bindHolder, which work on the typed ViewHolder.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.Record;

import java.util.ArrayList;

public class BuyHealthShareRecordAdapter extends RecyclerView.Adapter {

    private ArrayList<Record> records;

    public BuyHealthShareRecordAdapter(Context context, ArrayList<Record> records) {
        this.records = records;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView moneyText;
        public TextView typeText;
        public TextView timeText;
        public TextView accountText;

        public ViewHolder(View itemView) {
            super(itemView);

            moneyText = (TextView) itemView.findViewById(R.id.money);
            typeText = (TextView) itemView.findViewById(R.id.type);
            timeText = (TextView) itemView.findViewById(R.id.time);
            accountText = (TextView) itemView.findViewById(R.id.account);
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdk_item_buy_health_share_record, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * The order of checks matters. A non-empty scxh replaces the account line that was set from
     * alipay_account, and a pay_state of "0" appends (等待处理) to the type text. alipay_account,
     * pay_state and scxh must be non-null, since equals is called on them.
     */
    public void bindHolder(ViewHolder holder, int position) {
        Record data = records.get(position);
        holder.moneyText.setText(data.account_changes);
        holder.typeText.setText(data.name_opration);
        holder.timeText.setText(data.app_apply_time);
        if (!data.alipay_account.equals("")) {
            holder.accountText.setText("提现到支付宝(" + data.alipay_account + ")");
        } else {
            // Cleared here because the holder is recycled and may still show an earlier row's
            // account text.
            holder.accountText.setText("");
        }
        if (data.pay_state.equals("0")) {
            holder.typeText.setText(data.name_opration + "(等待处理)");
        }
        if (!data.scxh.equals("")) {
            holder.accountText.setText("心电宝号(" + data.scxh + ")");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
