/*
 * Serializable record of an account's opening date, id, title and owner, shown by toString as
 * "title-owner".
 */
package app.sales;

import java.io.Serializable;
import java.util.Date;

public final class Account implements Serializable {
	public Date opened;
	public String id;
	public String title;
	public String owner;

	public final String toString() {
		return this.title + "-" + this.owner;
	}
}
