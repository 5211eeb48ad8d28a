// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (MPAndroidChart is not
// served). Sizes are in pixels, as the library stores them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie and how they are drawn. */
public class PieDataSet {

    public final List<PieEntry> entries;

    /** Slice colours, used in turn. */
    public List<Integer> a = new ArrayList<>();
    /** Size of the values written on the slices. */
    public float m;
    /** Selection shift: the room kept free around the pie for a raised slice. */
    public float t;

    public PieDataSet(List<PieEntry> entries) {
        this.entries = entries;
        a.add(Color.rgb(140, 234, 255));
        m = Utils.convertDpToPixel(17f);
        t = Utils.convertDpToPixel(18f);
    }
}
