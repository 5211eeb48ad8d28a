/*
 * Serializable registration pairing a Customer profile with email and login.
 */
package app.sales;

import java.io.Serializable;

public final class Registration implements Serializable {
	public Customer profile = new Customer();
	public String email;
	public String login;
}
