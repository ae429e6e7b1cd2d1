/*
 * View holder for a row with an icon, a title and a badge drawn on the icon.
 */
package com.jalvera.module.main.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.widget.BadgeView;
import com.jalvera.module.main.R;

public class BDKHealthyServiceHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public BadgeView badgeView;

    public BDKHealthyServiceHolder(Context context, View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.item_main_module_iv);
        titleView = (TextView) itemView.findViewById(R.id.item_main_module_tv);
        // The badge is created here with the icon view as its target, so each holder owns one
        // badge tied to its row's icon.
        badgeView = new BadgeView(context, iconView);
    }
}
