// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description
// (MPAndroidChart is not served), under the name ActImagem uses.
package o1;

/** The chart's description, drawn in its bottom right corner. */
public class c_2 {

    /** The text; null or empty draws nothing. */
    public String e;
}
