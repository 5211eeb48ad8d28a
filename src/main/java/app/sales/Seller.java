package app.sales;

import java.io.Serializable;

public final class Seller implements Serializable {
	public int code;
	public String name;
	public final int kind;

	public Seller() {
		// kind is final and set to 0 here, so toString always takes the String branch.
		this.kind = 0;
	}

	// The presets' first step: seller code 1 (the name is the callers'; no host is involved).
	public final void clearHostSuffix() {
		this.code = 1;
	}

	// The presets' second step: seller name "VENDEDOR".
	public final void clearPortSuffix() {
		this.name = "VENDEDOR";
	}

	@Override
	public final String toString() {
		String result;
		switch (this.kind) {
			case 0:
				result = this.code + " - " + this.name;
				break;
			default:
				result = this.name.substring(0, this.code);
		}
		return result;
	}
}
