/*
 * Serializable holder for a pair of double coordinates that both default to zero.
 */
package app.sales;

import java.io.Serializable;

public final class Point2D implements Serializable {
    
    public double valueX;
    
    public double valueY;
}
