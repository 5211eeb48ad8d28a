/*
 * Serializable label/index pair without an equality override; it prints as label-index, e.g. A-0.
 */
package app.sales;

import java.io.Serializable;

public final class ItemKey implements Serializable {
    
    public int index = -1;
    
    public String label = "";
    
    @Override
    public final String toString() {
        return (label + "-" + index);
    }
}
