/*
 * Caches the child views of one selectable service row so that a RecyclerView adapter can bind
 * data without repeating view lookups. Every lookup happens once, in the constructor, and binding
 * code then reads and writes the public fields directly.
 */
package com.jalvera.module.main.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.widgets.OrderEditTextView;

public class BuySelfServiceHolder extends RecyclerView.ViewHolder {

    public ImageView chooseIcon;

    public TextView titleText;

    public TextView priceText;

    public TextView unitText;

    public TextView prepayText;

    public OrderEditTextView countView;

    /**
     * The context argument is unused here. Any id missing from itemView leaves its field null.
     */
    public BuySelfServiceHolder(Context context, View itemView) {
        super(itemView);
        chooseIcon = (ImageView) itemView.findViewById(R.id.item_buy_self_service_choose_iv);
        titleText = (TextView) itemView.findViewById(R.id.item_buy_self_service_title_tv);
        priceText = (TextView) itemView.findViewById(R.id.item_buy_self_service_price_tv);
        unitText = (TextView) itemView.findViewById(R.id.item_buy_self_service_unit_tv);
        prepayText = (TextView) itemView.findViewById(R.id.item_buy_self_service_pre_tv);
        // The cast requires the element with this id to be an OrderEditTextView; any other widget
        // throws ClassCastException.
        countView = (OrderEditTextView) itemView.findViewById(R.id.item_buy_self_service_count_etv);
    }
}
