package app.sales;

import java.io.Serializable;

public final class InstallmentPayment implements Serializable {
	/**
	 * receivableNumber and installmentNumber start at -1; cashAccount and amount start at zero.
	 */
	public int receivableNumber = -1;
	public int cashAccount;
	public double amount;
	public int installmentNumber = -1;
}
