// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served). Only the members ActImagem and PieChart use.
package com.github.mikephil.charting.components;

/** The chart's description, drawn in its bottom right corner. */
public class Description {

    /** The text; null or empty draws nothing. */
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
