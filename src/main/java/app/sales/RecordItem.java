/*
 * Serializable record of count, size, title and weight; it prints as title-count, e.g. A-4.
 */
package app.sales;

import java.io.Serializable;

public final class RecordItem implements Serializable {
    
    public int count;
    
    public int size;
    
    public String title;
    
    public double weight;
    
    @Override
    public final String toString() {
        return (title + "-" + count);
    }
}
