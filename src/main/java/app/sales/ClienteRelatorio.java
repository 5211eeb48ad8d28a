package app.sales;

/**
 * The customer block of the order report sent to the report API ("cliente" in the JSON); every
 * field is public and starts null.
 */
public final class ClienteRelatorio {
    public String name;
    // CPF or CNPJ
    public String document;
    // street and number
    public String address;
    public String neighborhood;
    public String city;
    public String zipCode;
    public String phone;
    public String paymentTerm;
}
