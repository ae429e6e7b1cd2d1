// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet: the type a
// LineData holds (LineDataSet is its only kind).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
