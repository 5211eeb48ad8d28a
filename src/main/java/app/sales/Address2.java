package app.sales;

import java.io.Serializable;

public final class Address2 implements Serializable {
    public 
    String street;
    public String number;
    public String complement;
    public String neighborhood;
    public Geo geo;
    public String country;
    public String zipCode;
    public String city;
    public String state;

    public Address2() {
        this.geo = new Geo();
    }


    /**
     * Street always comes first, so a null street prints "null". Optional parts are added only
     * when non-empty. geo is always appended on its own line, so it must not be null.
     */
    public String toString(){
        String res = this.street;

        if (this.number != null && !this.number.isEmpty())
            res += ", " + this.number;

        if (this.complement != null && !this.complement.isEmpty())
            res += " " + this.complement;

        if (this.neighborhood != null && !this.neighborhood.isEmpty())
            res += " - " + this.neighborhood;

        res += "\r\n" + this.geo.toString();

        if (this.zipCode != null && !this.zipCode.isEmpty())
            res += "\r\n" + this.zipCode;

        if (this.city != null && !this.city.isEmpty())
            res += "\r\n" + this.city;

        return res;

    }
}
