/*
 * One product's price in one price list; tableInfo describes that list and, like rules, is created
 * by the constructor.
 */
package app.sales;

import java.io.Serializable;

public final class PriceListEntry implements Serializable {
    public final Product rules;
    public double price;

    public PriceListEntry() {
        this.rules = new Product();
        this.tableInfo = new Node();
    }

    public Node tableInfo;
}
