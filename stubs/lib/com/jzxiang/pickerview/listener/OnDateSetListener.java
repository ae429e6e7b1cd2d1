// Stand-in for the time picker's com.jzxiang.pickerview.listener.OnDateSetListener: receives the picked time.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
