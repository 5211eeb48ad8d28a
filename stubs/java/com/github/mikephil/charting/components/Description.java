// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served).
package com.github.mikephil.charting.components;

/** The chart's description, drawn in its bottom right corner. */
public class Description {

    /** The text; null or empty draws nothing. */
    public String e;
}
