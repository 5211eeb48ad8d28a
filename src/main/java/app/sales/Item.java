package app.sales;

import java.io.Serializable;

/**
 * id starts at -1. toString adds "/" and unit.payload when not null.
 */
public final class Item implements Serializable {
    public int id;
    public String name;
    public String observation;
    public final Choice unit;

    public Item() {
        unit = new Choice();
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
