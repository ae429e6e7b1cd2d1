/*
 * Caches the icon and title views of one module item and creates a badge tied to the icon, all in
 * the constructor, for an adapter to bind later.
 */
package com.jalvera.module.main.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.widgets.BadgeView;
import com.jalvera.module.main.R;

public class MainModuleHolder extends RecyclerView.ViewHolder {

    public ImageView icon;

    public TextView titleText;

    public BadgeView badgeView;

    public MainModuleHolder(Context context, View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.item_main_module_iv);
        titleText = (TextView) itemView.findViewById(R.id.item_main_module_tv);
        // Unlike the other fields, the badge is built here from the context and the icon rather
        // than looked up, so each holder owns exactly one.
        badgeView = new BadgeView(context, icon);
    }
}
