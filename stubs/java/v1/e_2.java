// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (MPAndroidChart is not
// served), under the name ActImagem uses. Only the member it calls.
package v1;

import android.content.res.Resources;

public final class e_2 {

    private e_2() {
    }

    /** convertDpToPixel: dp to pixels on this device's screen. */
    public static float c(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
