/*
 * Serializable code/label pair whose equality depends only on the numeric code, not the label.
 */
package app.sales;

import java.io.Serializable;

public final class CodeEntry implements Serializable {
    
    public int code = 0;
    
    public String label = null;
    
    @Override
    public final boolean equals(Object other) {
        return ((code == ((CodeEntry) other).code));
    }
    
    @Override
    public final String toString() {
        // Renders the code, a spaced dash, then the label, e.g. 5 - A.
        return ((code + " - " + label));
    }
}
