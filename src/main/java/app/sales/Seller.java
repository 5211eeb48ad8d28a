package app.sales;

import java.io.Serializable;

public final class Seller implements Serializable {
	public int flag;
	public Serializable vendorName;
	public final int kind;

	public Seller() {
		// kind is final and set to 0 here, so toString always takes the String branch.
		this.kind = 0;
	}

	public final void markDone() {
		this.flag = 1;
	}

	public final void assignVendor() {
		this.vendorName = "VENDEDOR";
	}

	@Override
	public final String toString() {
		String result;
		switch (this.kind) {
			case 0:
				// vendorName must hold a String here; a char array would throw ClassCastException.
				result = this.flag + " - " + (String) this.vendorName;
				break;
			default:
				result = new String((char[]) this.vendorName, 0, this.flag);
		}
		return result;
	}
}
