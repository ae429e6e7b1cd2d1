/*
 * Lists purchasable service items, where one row at a time is chosen and carries a count.
 * selectedMap and countMap are keyed by row index and hold each row's chosen flag and count,
 * starting at false and 1. setSelectedCount rewrites both maps and rebinds every row, and
 * onBindViewHolder reads them back into the views. A row tap selects that row with the count its
 * count view shows. Count edits reach OnOrderEditListener only for a row whose count view is
 * clickable, which means the selected row or the only row.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.holder.BuySelfServiceHolder;
import com.jalvera.module.main.ui.home.buy.util.OrderNoGenerator;
import com.jalvera.module.main.ui.home.buy.bean.BuySelfData;
import com.jalvera.module.main.widgets.OrderEditTextView;

import java.util.HashMap;
import java.util.List;

public class BuySelfServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Together with serviceType, picks the label shown in prepayText in onBindViewHolder.
     */
    private boolean perTimeMode;
    private int serviceType;
    private List<BuySelfData> dataList;
    private OnOrderEditListener itemListener;

    /**
     * Filled once in the constructor, using the list's size at that time.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    private HashMap<Integer, Integer> countMap = new HashMap<>();

    public BuySelfServiceAdapter(Context context, boolean perTime, int serviceType, List<BuySelfData> buySelfDataList) {
        this.context = context;
        this.perTimeMode = perTime;
        this.serviceType = serviceType;
        this.dataList = buySelfDataList;

        initSelections();
    }

    private void initSelections() {
        if (!dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                selectedMap.put(i, false);
                countMap.put(i, 1);
            }
        }
    }

    /**
     * bind all listeners
     */
    private void bindItemListeners(final BuySelfServiceHolder holder, final int position, final BuySelfData data) {
        // The tap acts only once a listener is set, yet it updates the selection itself and does
        // not call the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    setSelectedCount(position, holder.countView.getText());
                }
            }
        });

        holder.countView.setOnOrderEditCallBack(new OrderEditTextView.OnOrderEditCallBack() {
            @Override
            public void onCountChanged(int count) {
                // countView is clickable only for the selected row, or always when there is a
                // single row, so edits on other rows are dropped here.
                if (itemListener != null && holder.countView.isClickable()) {
                    itemListener.onOrderCountChanged(position, count, data);
                }
            }
        });
    }

    /**
     * set selected index
     *
     * @param index currently selected item index
     * @param count count of the selected item
     */
    public void setSelectedCount(int index, int count) {
        if (dataList.isEmpty() && dataList.size() <= index) {
            return;
        }
        // Every other row goes back to unselected with count 1. For three rows, index 1 and count
        // 4, selectedMap becomes false, true, false and countMap becomes 1, 4, 1.
        for (int i = 0; i < dataList.size(); i++) {
            if (i == index) {
                selectedMap.put(i, true);
                countMap.put(i, count);
            } else {
                selectedMap.put(i, false);
                countMap.put(i, 1);
            }
        }
        // Rebinds all rows so the icons and counts are read back from the maps.
        notifyDataSetChanged();
    }

    /**
     * set item listener
     */
    public void setOnOrderEditListener(OnOrderEditListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.isEmpty() ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BuySelfServiceHolder buySelfServiceHolder = (BuySelfServiceHolder) holder;

        if (dataList.isEmpty()) {
            return;
        }
        BuySelfData data = dataList.get(position);
        if (data == null) {
            return;
        }

        //hide the select icon when there is only one item
        if (dataList.size() == 1) {
            buySelfServiceHolder.chooseIcon.setVisibility(View.INVISIBLE);
        } else {
            buySelfServiceHolder.chooseIcon.setVisibility(View.VISIBLE);
        }

        int count;
        // The visibility was set just above, so this branch is the case with more than one row.
        if (buySelfServiceHolder.chooseIcon.getVisibility() == View.VISIBLE) {
            //restore the selected state
            if (!selectedMap.isEmpty() && selectedMap.size() > position) {
                buySelfServiceHolder.chooseIcon.setSelected(selectedMap.get(position));
                buySelfServiceHolder.countView.setClickable(selectedMap.get(position));
            }

            // Falls back to 1 when the map has no entry at this position.
            if (!countMap.isEmpty() && countMap.size() > position) {
                count = countMap.get(position);
            } else {
                count = 1;
            }
        } else {
            // With a single row there is nothing to choose, so its count stays editable.
            buySelfServiceHolder.countView.setClickable(true);
            count = countMap.get(position);
        }

        //bind all views' listeners
        bindItemListeners(buySelfServiceHolder, position, data);
        //set type name
        buySelfServiceHolder.titleText.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
        //set per price
        buySelfServiceHolder.priceText.setText(OrderNoGenerator.formatPrice(data.getTxdj()));
        //set per unit
        buySelfServiceHolder.unitText.setText("/" + data.getUnit());
        //set count
        buySelfServiceHolder.countView.setText(String.valueOf(count));
        //set a buy option via order mode
        if (perTimeMode) {
            // In perTimeMode, type 1 gets the per-time label and types 2 and 3 get the per-month
            // label. Otherwise type 2 gets per-time, and types 3 and 4 get per-month. Any other
            // type leaves prepayText as it was.
            switch (serviceType) {
                case 1:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_time));
                    break;
                case 2:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_month));
                    break;
                case 3:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_month));
                    break;
            }
        } else {
            switch (serviceType) {
                case 2:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_time));
                    break;
                case 3:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_month));
                    break;
                case 4:
                    buySelfServiceHolder.prepayText.setText(context.getString(R.string.buy_self_buy_per_month));
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bdk_item_buy_self_service, parent, false);
        return new BuySelfServiceHolder(context, view);
    }

    public interface OnOrderEditListener {
        void onOrderCountChanged(int index, int count, BuySelfData data);
    }
}
