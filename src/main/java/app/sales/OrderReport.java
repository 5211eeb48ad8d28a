/*
 * Groups one report entry: Client header, ClienteRelatorio footer, label, total, discount and a
 * list of ProductInfo payments, created empty.
 */
package app.sales;

import java.util.ArrayList;

public final class OrderReport {
    public Client header;
    public double total;
    public String label;
    public double discount;
    public ArrayList<ProductInfo> payments;
    public ClienteRelatorio footer;

    public OrderReport() {
        this.payments = new ArrayList<>();
        this.header = new Client();
        this.footer = new ClienteRelatorio();
    }
}
