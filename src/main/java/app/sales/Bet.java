/*
 * A serializable sale line that pairs a Product (state) with a quantity (base), a unit price
 * (perDay) and flags fed back from the product's price rules. computeResult runs
 * Product.applyPriceRules and copies the resulting flags into won and finished. computePrice and
 * toString depend on that, since finished is only set by a prior computeResult call. receiptLine
 * and toString print the line total from computeTotal, which multiplies base by perDay and rounds
 * it to two places.
 */
package app.sales;

import java.io.Serializable;

public final class Bet implements Serializable {
	public double base = 0.0D;
	public double bonus = 0.0D;
	public boolean doubleStake = false;
	public boolean finished = false;
	public int index = 0;
	public double perDay = 0.0D;
	public double penalty = 0.0D;
	public double rate = 0.0D;
	public boolean settled = false;
	public PaymentCondition stats = new PaymentCondition();
	public Product state = new Product();
	public boolean won = false;

	public final double computeTotal() {
		return AppUtils.roundScale(this.base * this.perDay, 2);
	}

	/**
	 * The product text plus a trailing space is wrapped into chunks, followed by a "quantity x
	 * price = total" line, with the quantity at three decimals for KG units and one otherwise. For
	 * example, 40 characters give estimate 1, so characters 0 to 30 fill the first line and the
	 * tail covers 31 to 38. Text of 32 characters or fewer goes out whole on one line. Any
	 * exception becomes the returned string.
	 */
	public final String receiptLine() {
		String text = this.state.toString() + " ";
		var length = text.length();
		boolean reflow = length > 32;
		int estimate;

		if (length > 0) {
 			estimate = Math.round(length / 32);
		} else {
			estimate = 0;
		}
		if (estimate <= 0) {
 			estimate = 1;
		}

		String f = "";
		var start = 0;
		var end = 0;
		int line;

		try {
			// Splits the product text into chunks of up to 31 characters per line.
			for (line = 1; line <= estimate; ++line) {
				if (reflow) {
					if (length >= 32) {
						end += 31;
					} else {
						end += length - 1;
					}
				} else {
 					end = length;
				}

				f = f + text.substring(start, end) + "\n";
				start += 31;
				length -= 31;
			}
			// After the loop the remaining length is turned back into an end index (9 - 1 + 31 =
			// 39 in the 40-character case), and the tail is printed only if it is longer than one
			// character.
			if (length > 0) {
 				length = length - 1 + end;
				if (length - start > 1) {
 					f = f + text.substring(start, length) + "\n";
				}
			}
			if (this.state.measureUnit.code != null && this.state.measureUnit.code.equalsIgnoreCase("KG")) {
 				f = f + "     " + AppUtils.formatCurrency(this.base, 3) + " x " + AppUtils.formatCurrency(this.perDay, 2)
 						+ " = " + this.computeTotal();
			} else {
 				f = f + "     " + AppUtils.formatCurrency(this.base, 1) + " x " + AppUtils.formatCurrency(this.perDay, 2)
 						+ " = " + this.computeTotal();
			}
 			f = f + "\n";
		} catch (Exception e) {
			return e.toString();
		}
		return f;
	}

	/**
	 * The outcome is taken from the product's finalPrice after applyPriceRules has run, so it must
	 * be read after that call.
	 */
	public final double computeResult(boolean flag) {
		this.state.applyPriceRules(flag, this.index, this.doubleStake, this.base, this.settled, this.stats);
		PriceOutcome ctx = this.state.finalPrice;
		this.won = ctx.wholesale;
		this.finished = ctx.promotion;
		return ctx.value;
	}

	/**
	 * The first price-list entry with a positive width supplies the markup, and its depth replaces
	 * maxDiscountPercent when positive. For example, price 100 with a 10% discount gives 90, a 5%
	 * markup with doubleStake gives 94.5, and a limit of 90 caps it to 90. A limit of zero or less
	 * means no cap.
	 */
	public final double computePrice(double limit) {
		double price = this.state.price;
		double amount = 0.0D;
		double markup = 0.0D;

		for (PriceListEntry listEntry : this.state.priceLists) {
			Node margin = listEntry.tableInfo;
			double width = margin.width;
			if (width > 0.0D && markup == 0.0D) {
				amount = margin.depth;
				markup = width;
			}
		}
		if (amount > 0.0D) {
 			this.state.maxDiscountPercent = amount;
		}
		double val;
		// Once a previous computeResult has set finished, the list-based calculation is skipped
		// entirely.
		if (this.finished) {
 			val = AppUtils.roundScale(this.computeResult(true), 2);
		} else {
			price -= this.state.maxDiscountPercent * price / 100.0D;
			if (markup > 0.0D && this.doubleStake) {
 				price += markup * price / 100.0D;
			}
			if (price > limit && limit > 0.0D) {
 				price = limit;
			}
 			val = AppUtils.roundScale(price, 2);
		}
		return val;
	}

	@Override
	public final boolean equals(Object other) {
		return this.state.code == ((Bet) other).state.code;
	}

	/**
	 * Runs computeResult(false), so it overwrites won and finished. It also refreshes bonus and
	 * penalty, keeping their old values if parsing fails. The unit price is compared with the
	 * reference after AppUtils.round2 to choose PERDE, GANHA or EMPATA, and the ML and MD parts
	 * appear only when non-zero.
	 */
	@Override
	public final String toString() {
		double ref = this.computeResult(false);
		try {
			this.bonus = Double.parseDouble(
					AppUtils.percentChange(this.state.discountLimit, ref, this.perDay, this.state.getUnitValue()));
		} catch (Exception ignored) {
		}
		try {
			this.penalty = Double.parseDouble(AppUtils.percentDiff(this.rate, this.perDay));
		} catch (Exception ignored) {
		}
		String res;
		if (AppUtils.round2(this.perDay) < AppUtils.round2(ref)) {
			res = "PERDE ";
		} else {
			if (AppUtils.round2(this.perDay) > AppUtils.round2(ref)) {
				res = "GANHA ";
			} else {
				res = "EMPATA ";
			}
		}
		String bonusStr = "";
		if (this.bonus != 0.0D) {
			bonusStr = " ML (%" + AppUtils.formatCurrency(this.bonus, 2) + ")";
		}
		String penaltyStr = "";
		if (this.penalty != 0.0D) {
			penaltyStr = " MD (%" + AppUtils.formatCurrency(this.penalty, 2) + ")";
		}
		return res + " " + AppUtils.formatCurrency(this.base, 1) + " x " + AppUtils.formatCurrency(this.perDay, 2)
				+ " = " + this.computeTotal() + penaltyStr + bonusStr;
	}
}
