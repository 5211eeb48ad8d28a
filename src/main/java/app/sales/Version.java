/*
 * Serializable holder for a version string, initialised to an empty string.
 */
package app.sales;

import java.io.Serializable;

public final class Version implements Serializable {
	public String text = "";
}
