/*
 * Records a reason against a customer, with active and flagged marks and a date. A new one has a
 * fresh Customer and CodeDescription, is active and unflagged, and prints "Cliente: ", the
 * customer's text, "-Motivo: " and the reason's code-description text.
 */
package app.sales;

import java.io.Serializable;
import java.util.Date;

public final class Occurrence implements Serializable {
    public final Customer customer;
    public final CodeDescription reason;
    public boolean active;
    public boolean flagged;
    public Date date;

    public Occurrence() {
        customer = new Customer();
        reason = new CodeDescription();
        active = true;
        flagged = false;
    }

    @Override
    public final String toString() {
        return "Cliente: " + customer.toString() + "-Motivo: " + reason.toString();
    }
}
