package app.sales;

import java.io.Serializable;

/**
 * id starts at -1. toString adds "/" and unit.payload when not null.
 */
public final class Item implements Serializable {
    public int id;
    public String name;
    public String observation;
    // A kind 0 CreditCheck used only as a holder: its payload is the city's state, e.g. "SP".
    public final CreditCheck unit;

    public Item() {
        unit = new CreditCheck();
        this.id = -1;
    }

    @Override
    public final String toString() {
        String baseName = name;
        // Cast to String, so a non-String payload throws ClassCastException.
        String desc = (String) unit.payload;
        if (desc != null) {
            return baseName + "/" + desc;
        }
        return baseName;
    }


}
