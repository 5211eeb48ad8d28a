/*
 * Plain holder of a coded label with a note and total, maximum and average values.
 */
package app.sales;

import java.io.Serializable;

public final class Summary implements Serializable {
   public int code;
    public String label;
    public String note;
    public double total;
    public double maximum;
    public double average;
}
