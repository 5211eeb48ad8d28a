/*
 * Serializable ticket number with prefix, printed "prefix-number"; number starts at -1.
 */
package app.sales;

import java.io.Serializable;

public final class Ticket implements Serializable {
	public int number = -1;
	public String prefix = "";

	@Override
	public final String toString() {
		return this.prefix + "-" + this.number;
	}
}
