/*
 * One cart line: a product, its quantity, line total and note; the constructor supplies an empty
 * product and zero amounts.
 */
package app.sales;

import java.io.Serializable;

public final class CartItem implements Serializable {
    public Product product;
    public double quantity;
    public double total;
    public String note;

    public CartItem() {
        this.product = new Product();
        this.quantity = 0.0;
        this.total = 0.0;
    }
}
