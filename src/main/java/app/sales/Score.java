package app.sales;

import java.io.Serializable;

public final class Score implements Serializable {
	/**
	 * best and worst start at -1; hits and ratio start at zero.
	 */
	public int best = -1;
	public int hits;
	public double ratio;
	public int worst = -1;
}
