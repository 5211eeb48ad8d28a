/*
 * Numbered label whose branch, fixed at construction, sets both the starting state and the print
 * order. Any branch but 1 starts at order -1 with label INDEFINIDO, while branch 1 keeps 0 and
 * null. Branch 0 prints "label - order" and the others print "order - label", so a new Customer's
 * category prints "INDEFINIDO - -1". Both setters assign the same field whatever the branch.
 */
package app.sales;

import java.io.Serializable;

public final class TwoPartValue implements Serializable {
    public final int branch;
    public int order;
    public String label;

    public TwoPartValue(int type) {
        branch = type;
        if (branch != 1) {
            order = -1;
            label = "INDEFINIDO";
        }
    }

    public final void setOrder(int aVal) {
        switch (branch) {
            case 0:
                order = aVal;
                break;
            default:
                order = aVal;
                break;
        }
    }

    public final void setName(String bVal) {
        switch (branch) {
            case 0:
                label = bVal;
                break;
            default:
                label = bVal;
                break;
        }
    }

    @Override
    public final String toString() {
        return (branch == 0) ? label + " - " + order : order + " - " + label;
    }
}
