/*
 * Serializable name/index pair printed as name-index; unset fields print null--1.
 */
package app.sales;

import java.io.Serializable;

public final class ItemRef implements Serializable {
    
    public int index = -1;
    
    public String name;
    
    @Override
    public final String toString() {
        return (name + "-" + index);
    }
}
