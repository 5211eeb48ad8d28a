package app.sales;

import java.io.Serializable;
import java.util.Date;

public final class Visit implements Serializable {
    public int visitId;

    public Date startDate;

    public final Order order;

    public final Customer customer;
    public Date endDate;
    public int status;

    /**
     * The order and customer are final and created here, so they are never null; status starts at 2.
     */
    public Visit() {
        this.order = new Order();
        this.customer = new Customer();
        this.status = 2;
    }
}
