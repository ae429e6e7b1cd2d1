/*
 * Callbacks a record-time list item raises: a more action with its parent view, and an image tap,
 * each with position and item.
 */
package com.jalvera.module.fetal.adapter.listener;

import android.view.ViewGroup;

import com.jalvera.module.fetal.data.BDKFetalRecordTimeData;

public interface RecordTimeClickListener {
    void onMoreClick(ViewGroup parent, int position, BDKFetalRecordTimeData fetalRecordTimeData);

    void onImageClick(int position, BDKFetalRecordTimeData fetalRecordTimeData);
}
