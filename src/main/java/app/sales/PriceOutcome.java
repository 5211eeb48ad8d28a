/*
 * Result of Product.applyPriceRules: the price and whether it came from a promotion list or a
 * wholesale tier.
 */
package app.sales;

import java.io.Serializable;

public final class PriceOutcome implements Serializable {
    public double value;
    public boolean promotion;

    public boolean wholesale;

    public PriceOutcome() {
        this.value = 0.0;
        this.promotion = false;
        this.wholesale = false;


    }
}
