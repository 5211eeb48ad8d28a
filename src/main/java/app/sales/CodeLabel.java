/*
 * Serializable id and label pair that starts as -1 with an empty label and prints as "label-id",
 * so a new one shows "--1".
 */
package app.sales;

import java.io.Serializable;

public final class CodeLabel implements Serializable {
    public int id;
    public String label;

    public CodeLabel() {
        id = -1;
        label = "";
    }

    @Override
    public final String toString() {
        return label + "-" + id;
    }
}
