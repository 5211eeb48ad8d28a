// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (MPAndroidChart is not
// served), under the name ActImagem uses.
package p1;

/** What a PieChart shows: one data set. */
public class f_2 {

    public final g_2 dataSet;

    public f_2(g_2 dataSet) {
        this.dataSet = dataSet;
    }
}
