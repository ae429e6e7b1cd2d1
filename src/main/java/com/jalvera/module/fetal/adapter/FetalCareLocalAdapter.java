/*
 * A ListView adapter for locally stored detail records. Each row shows an average, an mm:ss
 * duration, a start time, a pregnancy-week line and a status label derived from the upload code.
 * It keeps its own list instead of using the shared base adapter, and it reuses rows through the
 * convertView and tag holder pattern. Labels come from string resources through the stored
 * context. setDetails swaps the list but does not notify the view.
 */
package com.jalvera.module.fetal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.data.BDKFetalDetailData;

import java.util.ArrayList;
import java.util.List;

public class FetalCareLocalAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setDetails is called. If null is
     * passed to setDetails, getCount will throw.
     */
    private List<BDKFetalDetailData> details;

    public FetalCareLocalAdapter(Context context) {
        this.context = context;
        details = new ArrayList<BDKFetalDetailData>();
    }

    public BDKFetalDetailData getDetail(int i) {
        return details.get(i);
    }

    /**
     * Only the reference is replaced, so callers must call notifyDataSetChanged afterward.
     */
    public void setDetails(List<BDKFetalDetailData> details) {
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout and caches its five TextViews in a ViewHolder stored as
        // the tag. A recycled row reads them back from the tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bdk_fetal_care_local_item, null);
            holder.average = (TextView) convertView.findViewById(R.id.item_archives_average);
            holder.total = (TextView) convertView.findViewById(R.id.item_archives_total);
            holder.start = (TextView) convertView.findViewById(R.id.item_archives_start);
            holder.pregnant = (TextView) convertView.findViewById(R.id.item_archives_pregnant);
            holder.typeText = (TextView) convertView.findViewById(R.id.item_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BDKFetalDetailData data = details.get(position);
        int upload = data.getUpload();
        int average = data.getAverage();
        int totalTime = data.getTotalTime();
        String startTime = data.getStartTime();
        String pregnantCount = data.getPregnantCount();

        // Codes 1, 2 and 3 map to three status strings. Any other code clears the label, so a
        // reused row does not keep an old status.
        switch (upload) {
            case 1:
                holder.typeText.setText(context.getString(R.string.tx_care_local_measuring));
                break;
            case 2:
                holder.typeText.setText(context.getString(R.string.tx_care_local_save));
                break;
            case 3:
                holder.typeText.setText(context.getString(R.string.tx_care_local_measured));
                break;
            default:
                holder.typeText.setText("");
                break;
        }

        holder.average.setText(String.valueOf(average));
        StringBuilder sb = new StringBuilder();
        // Uses the same mm:ss formatting as the archive rows. For example, 95 seconds gives 01:35,
        // and minutes wrap at 60.
        int minutes = totalTime / 60 % 60;
        int seconds = totalTime % 60;
        if (minutes < 10) {
            sb.append(String.valueOf("0" + minutes));
        } else {
            sb.append(String.valueOf(minutes));
        }
        sb.append(":");
        if (seconds < 10) {
            sb.append(String.valueOf("0" + seconds));
        } else {
            sb.append(String.valueOf(seconds));
        }
        holder.total.setText(sb.toString());
        holder.start.setText(startTime);
        // An empty or null pregnancy count shows the unknown string resource after the prefix
        // resource.
        holder.pregnant.setText(context.getString(R.string.tx_care_local_pregnancy_week)
                + (TextUtils.isEmpty(pregnantCount) ? context.getString(R.string.tx_care_local_unknown) : pregnantCount));
        return convertView;
    }

    /**
     * Caches a row's views after its first inflation and is attached to the row as its tag.
     */
    static class ViewHolder {
        TextView average;
        TextView total;
        TextView start;
        TextView pregnant;
        TextView typeText;
    }
}
