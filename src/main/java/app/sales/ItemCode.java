/*
 * Serializable item record with code (-1 until set), name, weight, category and amount, shown as
 * "name - code".
 */
package app.sales;

import java.io.Serializable;

public final class ItemCode implements Serializable {
	public int code = -1;
	public String name;
	public double weight = 0.0D;
	public String category;
	public double amount = 0.0D;

	public final String toString() {
		return this.name + " - " + this.code;
	}
}
