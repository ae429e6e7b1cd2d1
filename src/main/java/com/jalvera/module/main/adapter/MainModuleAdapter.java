/*
 * RecyclerView adapter for home modules. Each MainModuleData's type picks a title string and an
 * icon, its unread count drives a badge, and a tap reports the row index to OnModuleClickListener.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvera.lib.common.util.BitmapReader;
import com.jalvera.module.main.R;
import com.jalvera.module.main.adapter.holder.MainModuleHolder;
import com.jalvera.module.main.data.MainModuleData;

import java.util.List;

public class MainModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MainModuleData> moduleList;
    private OnModuleClickListener itemListener;

    public MainModuleAdapter(Context context, List<MainModuleData> moduleList) {
        this.context = context;
        this.moduleList = moduleList;
    }

    public interface OnModuleClickListener {
        void onModuleClick(int index);
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list gives zero rows.
        return moduleList.isEmpty() ? 0 : moduleList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MainModuleHolder moduleHolder = (MainModuleHolder) holder;

        if (moduleList.isEmpty()) {
            return;
        }
        MainModuleData data = moduleList.get(position);
        if (data == null) {
            return;
        }

        // Types 1 to 6 each map to their own title and icon. Any other type leaves the recycled
        // holder's previous title and icon in place.
        switch (data.getModuleType()) {
            case 1:
                moduleHolder.titleText.setText(context.getString(R.string.main_tx));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_tx));
                break;
            case 2:
                moduleHolder.titleText.setText(context.getString(R.string.main_xd));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_xd));
                break;
            case 3:
                moduleHolder.titleText.setText(context.getString(R.string.main_xy));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_xy));
                break;
            case 4:
                moduleHolder.titleText.setText(context.getString(R.string.main_xbb));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_xbb));
                break;
            case 5:
                moduleHolder.titleText.setText(context.getString(R.string.main_xt));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_xt));
                break;
            case 6:
                moduleHolder.titleText.setText(context.getString(R.string.main_gl));
                moduleHolder.icon.setImageBitmap(BitmapReader.readBitmap(context, R.mipmap.bdk_main_gl));
                break;
        }

        //未读消息数
        int unReadCount = data.getUnReadMsgCount();
        // Zero or negative counts hide the badge. Counts of 100 or more show as 99+, so the badge
        // text is at most three characters: 150 shows 99+ and 42 shows 42.
        if (unReadCount > 0) {
            if (unReadCount >= 100) {
                moduleHolder.badgeView.setText("99+");
            } else {
                moduleHolder.badgeView.setText(String.valueOf(unReadCount));
            }
            moduleHolder.badgeView.show();
        } else {
            moduleHolder.badgeView.hide();
        }

        // A new listener is made on each bind and keeps this bind's position, so the index
        // reported is the one from this holder's latest bind.
        moduleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onModuleClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bdk_item_main_module, parent, false);
        return new MainModuleHolder(context, view);
    }
}
