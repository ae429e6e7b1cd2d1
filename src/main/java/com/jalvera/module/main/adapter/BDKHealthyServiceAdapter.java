/*
 * Shows health-service entries in a RecyclerView, each with a title, an icon and an unread-message
 * badge, and passes taps on an entry to an OnServiceClickListener. onBindViewHolder takes the
 * title string and icon image from the entry's module type and formats the unread count for the
 * badge. It also installs a click handler that reports the row's position. The listener can be set
 * at any time, because the click handler reads it only when a tap happens.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.holder.BDKHealthyServiceHolder;
import com.jalvera.module.main.data.BDKHealthyServiceData;

import java.util.List;

public class BDKHealthyServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BDKHealthyServiceData> services;
    private OnServiceClickListener listener;

    public BDKHealthyServiceAdapter(Context context, List<BDKHealthyServiceData> services) {
        this.context = context;
        // The list is stored as given; getItemCount calls isEmpty on it, so it must not be null.
        this.services = services;
    }

    /**
     * 设置健康点击监听
     */
    public void setOnServiceClickListener(OnServiceClickListener onServiceClickListener) {
        this.listener = onServiceClickListener;
    }

    @Override
    public int getItemCount() {
        return services.isEmpty() ? 0 : services.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BDKHealthyServiceHolder serviceHolder = (BDKHealthyServiceHolder) holder;
        if (!services.isEmpty()) {
            BDKHealthyServiceData data = services.get(position);
            if (data != null) {
                // 1.标题与Icon
                switch (data.getModuleType()) {
                    case 1:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_fetal));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_service_fetal));
                        break;
                    case 2:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_ecg));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_service_ecg));
                        break;
                    case 3:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_pressure));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_pressure));
                        break;
                    case 4:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_oxygen));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_oxygen));
                        break;
                    case 5:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_sugar));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_service_sugar));
                        break;
                    case 6:
                        serviceHolder.titleView.setText(context.getString(R.string.healthy_service_manager));
                        serviceHolder.iconView.setImageBitmap(DisplayUtils.readBitmap(context, R.mipmap.bdk_healthy_service_manager));
                        break;
                }

                // 2.徽章数量，若大于0，则显示，否则不显示
                int unReadMsgCount = data.getUnReadMsgCount();
                // Counts of 100 or more are shown as "99+", so 150 shows "99+" and 42 shows "42".
                // A count of zero or below hides the badge.
                if (unReadMsgCount > 0) {
                    if (unReadMsgCount >= 100) {
                        serviceHolder.badgeView.setText("99+");
                    } else {
                        serviceHolder.badgeView.setText(String.valueOf(unReadMsgCount));
                    }
                    serviceHolder.badgeView.show();
                } else {
                    serviceHolder.badgeView.hide();
                }

                // 3.项目点击事件
                serviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the position captured when this row was bound, not one
                            // looked up at click time.
                            listener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 1.加载View
        View view = LayoutInflater.from(context).inflate(R.layout.bdk_healthy_item_service, parent, false);
        // The holder gets the context and the inflated view and supplies the titleView, iconView
        // and badgeView used when binding.
        return new BDKHealthyServiceHolder(context, view);
    }

    public interface OnServiceClickListener {
        /**
         * Receives the adapter position of the tapped entry.
         */
        void onItemClick(int position);
    }

}
