/*
 * Lists items to buy in a RecyclerView and lets the user choose one and set its quantity. Two maps
 * keyed by adapter position hold each row's selection and quantity. They are seeded at
 * construction, rewritten by selectItem when a row is tapped and read back in onBindViewHolder, so
 * the items list must keep the size it had when the adapter was built. Quantity changes reach the
 * OnOrderChangeListener only from rows whose quantity editor is clickable. The price-prefix label
 * is chosen from selfMode and type.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.holder.BDKHealthyBuySelfHolder;
import com.jalvera.module.main.data.BDKHealthyBuySelfData;
import com.jalvera.module.main.manager.price.PriceCalculator;
import com.jalvera.module.main.widget.OrderEditTextView;

import java.util.HashMap;
import java.util.List;

public class BDKHealthyBuySelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private boolean selfMode;
    private int type;
    private List<BDKHealthyBuySelfData> items;
    /**
     * Position to whether that row is the chosen one; selectItem leaves at most one true.
     */
    private HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Position to that row's quantity; selectItem resets every unselected row to 1.
     */
    private HashMap<Integer, Integer> quantityMap = new HashMap<>();
    private OnOrderChangeListener listener;

    public BDKHealthyBuySelfAdapter(Context context, boolean selfMode, int type, List<BDKHealthyBuySelfData> items) {
        this.context = context;
        this.selfMode = selfMode;
        this.type = type;
        this.items = items;
        initSelectionState();
    }

    /**
     * Seeds each position as unselected with quantity 1; an empty list leaves both maps empty.
     */
    private void initSelectionState() {
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                selectedMap.put(i, false);
                quantityMap.put(i, 1);
            }
        }
    }

    /**
     * 初始化各项点击事件
     *
     * @param holder holder
     * @param position 位置
     */
    private void bindItemListeners(final BDKHealthyBuySelfHolder holder, final int position, final BDKHealthyBuySelfData data) {
        /* 1.初始化商品条目层点击事件 */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap changes the selection only once a listener is set, and the quantity
                // already in the row's editor is carried over to the newly selected row.
                if (listener != null) {
                    int quantity = holder.countEdit.getText();
                    selectItem(position, quantity);
                }
            }
        });

        /* 2.初始化选购层选购数量点击事件 */
        holder.countEdit.setOnOrderEditCallBack(new OrderEditTextView.OnOrderEditCallBack() {
            @Override
            public void onValueChanged(int value) {
                // When there are several items, unselected rows have a non-clickable editor, so
                // their value changes are not reported.
                if (listener != null && holder.countEdit.isClickable()) {
                    listener.onOrderChanged(position, value, data);
                }
            }
        });
    }

    /**
     * Marks one position selected with the given quantity, resets all other rows to unselected
     * with quantity 1, then redraws every row. With 3 items, selectItem(1, 4) gives selections
     * {false, true, false} and quantities {1, 4, 1}.
     */
    public void selectItem(int position, int quantity) {
        // Any non-empty list passes this check; for an out-of-range position the loop just leaves
        // every row unselected.
        if (!items.isEmpty() || items.size() > position) {
            for (int i = 0; i < items.size(); i++) {
                if (i == position) {
                    selectedMap.put(i, true);
                    quantityMap.put(i, quantity);
                } else {
                    selectedMap.put(i, false);
                    quantityMap.put(i, 1);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 设置商品选项数量变化的监听
     */
    public void setOnOrderChangeListener(OnOrderChangeListener onOrderChangeListener) {
        this.listener = onOrderChangeListener;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int quantity;
        BDKHealthyBuySelfHolder healthyBuySelfHolder = (BDKHealthyBuySelfHolder) holder;
        if (!items.isEmpty()) {
            final BDKHealthyBuySelfData data = items.get(position);
            if (data != null) {
                // With a single item the choose icon is hidden and the editor is made clickable
                // below, so that item acts as selected without a tap.
                if (items.size() == 1) {
                    healthyBuySelfHolder.chooseIcon.setVisibility(View.INVISIBLE);
                } else {
                    healthyBuySelfHolder.chooseIcon.setVisibility(View.VISIBLE);
                }

                if (healthyBuySelfHolder.chooseIcon.getVisibility() == View.VISIBLE) {
                    // Selection and clickability are read from the map only when a seeded entry
                    // exists for this position; otherwise the recycled views keep their previous
                    // state.
                    if (!selectedMap.isEmpty() && selectedMap.size() > position) {
                        healthyBuySelfHolder.chooseIcon.setSelected(selectedMap.get(position));
                        healthyBuySelfHolder.countEdit.setClickable(selectedMap.get(position));
                    }

                    // Quantity falls back to 1 when the map has no entry for this position.
                    if (!quantityMap.isEmpty() && quantityMap.size() > position) {
                        quantity = quantityMap.get(position);
                    } else {
                        quantity = 1;
                    }
                } else {
                    healthyBuySelfHolder.countEdit.setClickable(true);
                    // The single-item path reads the map directly and relies on the entry seeded
                    // at construction.
                    quantity = quantityMap.get(position);
                }

                // Listeners are rebound on every bind so the callbacks capture this row's position
                // and data item.
                bindItemListeners(healthyBuySelfHolder, position, data);

                healthyBuySelfHolder.titleView.setText(TextUtils.isEmpty(data.getName()) ? "" : data.getName());
                healthyBuySelfHolder.priceView.setText(PriceCalculator.formatPrice(data.getTxdj()));
                healthyBuySelfHolder.unitView.setText("/" + data.getUnit());
                healthyBuySelfHolder.countEdit.setText(String.valueOf(quantity));

                // In self mode, type 1 shows the per-time label and types 2 and 3 the per-month
                // label. Otherwise type 2 is per-time and types 3 and 4 are per-month. Any other
                // type leaves the label unset, so a recycled row keeps its previous text.
                if (selfMode) {
                    switch (type) {
                        case 1:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_time));
                            break;
                        case 2:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_month));
                            break;
                        case 3:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_month));
                            break;
                    }
                } else {
                    switch (type) {
                        case 2:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_time));
                            break;
                        case 3:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_month));
                            break;
                        case 4:
                            healthyBuySelfHolder.prePriceView.setText(context.getString(R.string.buy_self_buy_per_month));
                            break;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflates with the adapter's context; parent is passed only for layout params, and the
        // view is not attached.
        View contentView = LayoutInflater.from(context).inflate(R.layout.bdk_healthy_buy_self_item, parent, false);
        return new BDKHealthyBuySelfHolder(context, contentView);
    }

    /**
     * 商品数量变化的监听接口
     */
    public interface OnOrderChangeListener {
        /**
         * Receives the row's position, the new quantity and that row's data item.
         */
        void onOrderChanged(int position, int quantity, BDKHealthyBuySelfData data);
    }

}
