/*
 * Serializable high/low sample with a step count (-1 until set) and validity flag.
 */
package app.sales;

import java.io.Serializable;

public final class Sample implements Serializable {
	public double high;
	public double low;
	public int steps = -1;
	public boolean valid;
}
