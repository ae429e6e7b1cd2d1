/*
 * Lists ECG service products for an order, each row showing the product text, a price with a yuan
 * sign, and a marker. The marker's selected state comes from a static position-to-Boolean map
 * shared by every instance. getCheckedStates hands that map out for other code to change, and the
 * constructor writes false for each position of the current items.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKHealthyBuyServiceEcgProductData;
import com.jalvera.module.main.manager.pay.PayParamsHelper;

import java.util.HashMap;
import java.util.List;

public class EcgOrderAdapter extends BaseAdapter {

    private Context context;
    private List items;
    /**
     * Static, so it outlives the adapter, and keys left from a longer earlier list are not removed
     * by a later constructor.
     */
    private static HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    public EcgOrderAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        initCheckedStates();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    private void initCheckedStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bdk_healthy_buy_service_ecg_order_item, null);
        }
        TextView body = (TextView) convertView.findViewById(R.id.body);
        TextView suffix = (TextView) convertView.findViewById(R.id.suffix);
        ImageView remark = (ImageView) convertView.findViewById(R.id.remark);
        BDKHealthyBuyServiceEcgProductData data = (BDKHealthyBuyServiceEcgProductData) items.get(position);
        // Joins getCpmc and getXmmc into one string with no separator.
        body.setText(String.valueOf(data.getCpmc() + data.getXmmc()));
        suffix.setText("￥" + PayParamsHelper.formatPrice(data.getDj()));
        // Unboxing needs an entry for this position, and the constructor adds entries only for the
        // items present when it ran.
        if (checkedStates.get(position)) {
            remark.setSelected(true);
        } else {
            remark.setSelected(false);
        }
        return convertView;
    }
}
