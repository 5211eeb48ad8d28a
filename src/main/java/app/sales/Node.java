/*
 * Serializable titled box holding position, extent, depth and a discount list, identified by id
 * for both equality and hashing.
 */
package app.sales;

import java.io.Serializable;
import java.util.ArrayList;

public final class Node implements Serializable {
    
    public String title;
    
    public double left;
    
    public double top;
    
    public double minX;
    
    public double minY;
    
    public double width;
    
    public double height;
    
    public double depth;
    
    public int id, flags;
    
    public final ArrayList<Object> discounts = new ArrayList<Object>();
    
    @Override
    public final boolean equals(Object other) {
        // A null argument falls back to Object identity, which yields false; otherwise only the
        // ids are compared.
        if (!(other != null)) return super.equals(other);
        return (((Node) other).id == id);
    }
    
    @Override
    public final int hashCode() {
        return id;
    }
    
    @Override
    public final String toString() {
        // Renders the id, then the title, e.g. 7-A.
        return (id + "-" + title);
    }
}
