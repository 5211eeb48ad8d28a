/*
 * Plain holder of a product's SKU, unit, weights, volume and NCM code.
 */
package app.sales;

public final class ProductInfo {
    public int productId;
    public String sku;
    public double grossWeight;
    public String unit;
    public double volume;

    public double netWeight;

    public String ncm;
}
