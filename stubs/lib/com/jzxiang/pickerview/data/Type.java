// Stand-in for the time picker's com.jzxiang.pickerview.data.Type: which fields the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY, HOURS_MINS
}
