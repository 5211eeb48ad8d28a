// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (MPAndroidChart is not
// served).
package com.github.mikephil.charting.data;

/** What a PieChart shows: one data set. */
public class PieData {

    public final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
