/*
 * Holds the app's connection and branding settings: service URL, login, password and token, logo
 * URL, and the company's address and tax identity.
 */
package app.sales;

import java.io.Serializable;

public final class AppConfig implements Serializable {
    public int version;
    public String serviceUrl;
    public String login;
    public String password;
    public String token;

    public String logoUrl;
    public Address2 company;
    public CompanyId companyId;

    /**
     * version starts at -1, and both company objects are created here, so they are non-null before
     * any values are filled in.
     */
    public AppConfig() {
        this.version = -1;

        this.company = new Address2();
        this.companyId = new CompanyId();
        this.logoUrl = "https://www.vendor.example/logo.png";
        this.serviceUrl = "http://ws.vendor.example:8082/isview/";
    }
}
