// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (MPAndroidChart is
// not served). The enums are kept as the library's ordinals + 1.
package com.github.mikephil.charting.components;

/** How PieChart draws the legend: one entry per slice, its colour and its label. */
public class Legend {

    /** Form of each colour key: 4 = SQUARE, 5 = CIRCLE, 6 = LINE (others draw a square). */
    public int k = 4;
    /** Horizontal alignment: 1 = LEFT, 2 = CENTER, 3 = RIGHT. */
    public int f = 1;
    /** Vertical alignment: 1 = TOP, 2 = CENTER, 3 = BOTTOM. */
    public int g = 3;
    /** Orientation: 1 = HORIZONTAL (one row), 2 = VERTICAL (one entry a line). */
    public int h = 1;
    /** Draw inside the chart area; when false the pie keeps clear of the legend. */
    public boolean i;
}
