// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry: one point (x, y); parcelable so the
// screens can hand lists of them to another screen.
package com.github.mikephil.charting.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Entry implements Parcelable {
    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Creator<Entry> CREATOR = new Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel in) {
            return new Entry(in.readFloat(), in.readFloat());
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };
}
