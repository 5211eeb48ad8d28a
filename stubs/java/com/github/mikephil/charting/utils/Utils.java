// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (MPAndroidChart is not
// served). Only the member the chart stand-ins call.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    /** dp to pixels on this device's screen. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
