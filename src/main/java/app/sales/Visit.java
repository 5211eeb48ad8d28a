package app.sales;

import java.io.Serializable;
import java.util.Date;

public final class Visit implements Serializable {
    public int visitId;

    public Date startDate;

    public final Order totals;

    public final Customer cart;
    public Date endDate;
    public int status;

    /**
     * Totals and cart are final and created here, so they are never null; status starts at 2.
     */
    public Visit() {
        this.totals = new Order();
        this.cart = new Customer();
        this.status = 2;
    }
}
