// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (MPAndroidChart is not
// served), under the name ActImagem uses. Sizes are in pixels, as the library stores them.
package p1;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie and how they are drawn. */
public class g_2 {

    public final List<h_2> entries;

    /** Slice colours, used in turn. */
    public List<Integer> a = new ArrayList<>();
    /** Size of the values written on the slices. */
    public float m;
    /** Selection shift: the room kept free around the pie for a raised slice. */
    public float t;

    public g_2(List<h_2> entries) {
        this.entries = entries;
        a.add(Color.rgb(140, 234, 255));
        m = v1.e_2.c(17f);
        t = v1.e_2.c(18f);
    }
}
