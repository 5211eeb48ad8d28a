package app.sales;

import java.io.Serializable;

/**
 * Both bounds default to zero, and nothing enforces start <= end.
 */
public final class IntRange implements Serializable {
	public int end;
	public int start;
}
