/*
 * Backs a list widget with address records and shows each record's name in one TextView per row.
 * Each row is inflated once, and recycled rows get their TextView back from a holder stored in the
 * view's tag. getAddress, and getItem through it, return null at or past the end of the list
 * instead of throwing.
 */
package com.jalvera.module.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKAccountUserInfoAddressData;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private List<BDKAccountUserInfoAddressData> addresses = new ArrayList<>();
    private Context context;

    public AddressListAdapter(Context context, List<BDKAccountUserInfoAddressData> addresses) {
        this.context = context;
        // The caller's list replaces the empty default by reference, so later changes to it appear
        // once notifyDataSetChanged is called.
        this.addresses = addresses;
    }

    public BDKAccountUserInfoAddressData getAddress(int position) {
        // Any position at or beyond getCount() yields null; with 3 addresses, position 3 returns
        // null.
        return getCount() > position ? addresses.get(position) : null;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder = new AddressViewHolder();
        if (convertView != null) {
            // A recycled row already carries its holder in its tag, so the holder created above is
            // dropped on this path.
            holder = (AddressViewHolder) convertView.getTag();
        } else {
            // Only new rows are inflated, and the cached TextView lets recycled rows skip
            // findViewById.
            convertView = android.view.View.inflate(context, R.layout.bdk_account_user_info_edit_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        }
        holder.nameView.setText(addresses.get(position).getName());
        return convertView;
    }

    class AddressViewHolder {
        TextView nameView;
    }
}
