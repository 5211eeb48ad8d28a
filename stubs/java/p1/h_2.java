// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (MPAndroidChart is not
// served), under the name ActImagem uses.
package p1;

/** One slice: its value and label. */
public class h_2 {

    public final float value;
    public final String label;

    public h_2(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
