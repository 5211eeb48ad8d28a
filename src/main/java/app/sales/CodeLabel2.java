/*
 * A code with description and amount, printed as "code - description".
 */
package app.sales;

import java.io.Serializable;

public final class CodeLabel2 implements Serializable {
   public int code;
   public String description;
   public double amount;

   /**
    * Compares code alone and casts unchecked, so a null or foreign argument throws.
    */
   public final boolean equals(Object obj) {
      return this.code == ((CodeLabel2)obj).code;
   }

   public final String toString() {
      return this.code+" - "+this.description;
   }
}
