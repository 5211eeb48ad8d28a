package app.sales;

import java.io.Serializable;

public final class Holder implements Serializable {
	/**
	 * token stays null until it is assigned.
	 */
	public String token = null;
}
