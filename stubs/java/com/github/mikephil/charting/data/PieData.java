// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (MPAndroidChart is not
// served). Only the members ActImagem and PieChart use.
package com.github.mikephil.charting.data;

/** What a PieChart shows: one data set. */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
