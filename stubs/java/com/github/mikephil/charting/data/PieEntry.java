// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (MPAndroidChart is not
// served).
package com.github.mikephil.charting.data;

/** One slice: its value and label. */
public class PieEntry {

    public final float value;
    public final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
