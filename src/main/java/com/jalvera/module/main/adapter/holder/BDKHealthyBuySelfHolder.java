/*
 * View holder for one row of a service purchase list. It looks up the row's choose icon, title,
 * price, unit, previous-price text and count editor once, at construction. Binding code then reads
 * them from public fields instead of searching the view tree on every bind.
 */
package com.jalvera.module.main.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.widget.OrderEditTextView;

public class BDKHealthyBuySelfHolder extends RecyclerView.ViewHolder {

    public ImageView chooseIcon;
    public TextView titleView;
    public TextView priceView;
    public TextView unitView;
    public TextView prePriceView;
    public OrderEditTextView countEdit;

    public BDKHealthyBuySelfHolder(Context context, View itemView) {
        super(itemView);
        chooseIcon = (ImageView) itemView.findViewById(R.id.item_buy_self_service_choose_iv);
        titleView = (TextView) itemView.findViewById(R.id.item_buy_self_service_title_tv);
        priceView = (TextView) itemView.findViewById(R.id.item_buy_self_service_price_tv);
        unitView = (TextView) itemView.findViewById(R.id.item_buy_self_service_unit_tv);
        prePriceView = (TextView) itemView.findViewById(R.id.item_buy_self_service_pre_tv);
        // Cast to the module's OrderEditTextView, so the layout must declare that widget under
        // this ID or the cast fails.
        countEdit = (OrderEditTextView) itemView.findViewById(R.id.item_buy_self_service_count_etv);
    }
}
