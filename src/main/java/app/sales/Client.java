/*
 * Plain holder of a client's name, address, phone, state code and birth date.
 */
package app.sales;

import java.util.Date;

public final class Client {
    public String name;
    public String street;
    public String city;
    public String phone;

    public int stateCode;

    public Date birthDate;
}
