package app.sales;

import java.io.Serializable;

/**
 * A client id and a product id, both defaulting to zero.
 */
public final class ClientProduct implements Serializable {
	public int clientId;
	public int productId;
}
