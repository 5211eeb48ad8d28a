package app.sales;

import java.io.Serializable;

public final class Address2 implements Serializable {
    public 
    String street;
    public String number;
    public String complement;
    public String neighborhood;
    public Item city;
    public String longitude;
    public String zipCode;
    public String latitude;
    // ponto_referencia
    public String landmark;

    public Address2() {
        this.city = new Item();
    }


    /**
     * Street always comes first, so a null street prints "null". Optional parts are added only
     * when non-empty. city is always appended on its own line, so it must not be null.
     */
    public String toString(){
        String res = this.street;

        if (this.number != null && !this.number.isEmpty())
            res += ", " + this.number;

        if (this.complement != null && !this.complement.isEmpty())
            res += " " + this.complement;

        if (this.neighborhood != null && !this.neighborhood.isEmpty())
            res += " - " + this.neighborhood;

        res += "\r\n" + this.city.toString();

        if (this.zipCode != null && !this.zipCode.isEmpty())
            res += "\r\n" + this.zipCode;

        return res;

    }
}
