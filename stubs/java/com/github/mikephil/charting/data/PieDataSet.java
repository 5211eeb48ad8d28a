// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (MPAndroidChart is not
// served). Only the members ActImagem and PieChart use. The setters take dp and store pixels, as
// the library does.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie and how they are drawn. */
public class PieDataSet {

    private final List<PieEntry> entries;
    /** The data set's name; a pie's legend names the slices, not the set. */
    private final String label;

    /** Slice colours, used in turn. */
    private List<Integer> colors = new ArrayList<>();
    /** Size of the values written on the slices, in pixels. */
    private float valueTextSize;
    /** Selection shift: the room kept free around the pie for a raised slice, in pixels. */
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        valueTextSize = Utils.convertDpToPixel(17f);
        selectionShift = Utils.convertDpToPixel(18f);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** Size of the values written on the slices, in dp. */
    public void setValueTextSize(float sizeDp) {
        valueTextSize = Utils.convertDpToPixel(sizeDp);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** Room kept free around the pie, in dp. */
    public void setSelectionShift(float shiftDp) {
        selectionShift = Utils.convertDpToPixel(shiftDp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
