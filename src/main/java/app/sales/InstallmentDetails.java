/*
 * Holds the amount, fine and payment date that Installment reads for its open amount and overdue
 * days, plus a schedule entry that is final and created once in the constructor.
 */
package app.sales;

import java.io.Serializable;
import java.util.Date;

public final class InstallmentDetails implements Serializable {
    public int number;
    public final CodeEntry schedule;
    public Date paymentDate;
    public String description;
    public double fine;
    public double amount;
    public int days;

    public InstallmentDetails() {
        this.schedule = new CodeEntry();
        this.days = 0;
    }
}
