/*
 * Describes a payment condition that Order reads: cashOnly and minimumValue in isAboveMinimum, and
 * toString as code, dash, description in the receipt header. Equality depends only on code, and
 * clone is a shallow Object.clone, so a copy shares its detail Node.
 */
package app.sales;

import java.io.Serializable;

public final class PaymentCondition implements Serializable, Cloneable {
    public boolean allowsDiscount;
    public boolean blocksOrder;
    public int code;
    public boolean cashOnly;
    public String description;
    public Node detail = new Node();
    public double discountRate;
    public boolean installment;
    public double minimumValue;
    public boolean promotional;
    public double price;
    public boolean requiresApproval;
    public double surcharge;

    public PaymentCondition() {
        this.allowsDiscount = false;
        this.discountRate = 0.0f;
        this.requiresApproval = false;
        this.blocksOrder = false;
        this.cashOnly = false;
        this.installment = false;
        this.promotional = false;
        this.surcharge = 0.0f;
    }

    /**
     * The class implements Cloneable, so super.clone succeeds; any Throwable is still rethrown
     * unchanged through sneakyThrow.
     */
    public final Object clone() {
        try {
            return super.clone();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean equals(Object obj) {
        return this.code == ((PaymentCondition) obj).code;
    }

    public final String toString() {
        return this.code + " - " + this.description;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
