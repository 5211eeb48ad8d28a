package app.sales;

import java.io.Serializable;

public final class MeasureUnit implements Serializable {
	/**
	 * code (the unit, e.g. "KG") stays null until it is assigned.
	 */
	public String code = null;
}
