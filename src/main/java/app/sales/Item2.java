/*
 * Serializable record identified by id: equals and hashCode both use only id, so hash collections
 * treat two items with the same id as one.
 */
package app.sales;

import java.io.Serializable;

public final class Item2 implements Serializable {
    
    public int id = -1;
    
    public int depth;
    
    public int rows;
    
    public int flags;
    
    public double scaleX = 0;
    
    public double scaleY = 0;
    
    public String label = "";
    
    @Override
    public final boolean equals(Object other) {
        return ((id == ((Item2) other).id));
    }
    
    @Override
    public final int hashCode() {
        return id;
    }
    
    @Override
    public final String toString() {
        // Renders the label, then the id, e.g. A-3.
        return ((label + "-" + id));
    }
}
