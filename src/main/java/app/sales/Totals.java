/*
 * Serializable aggregate of average, count, quantity and sum, plus a final PaymentCondition
 * history.
 */
package app.sales;

import java.io.Serializable;

public final class Totals implements Serializable {
	public double average;
	public int count;
	public int quantity;
	public double sum;
	public final PaymentCondition history = new PaymentCondition();
}
