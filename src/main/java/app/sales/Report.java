/*
 * Serializable per-seller sales-target report holding supervisor, seller, manufacturer, targets,
 * achieved values, trends and business-day counts. toString is its only behaviour and reads a
 * subset of these fields. The supervisor is created as a TwoPartValue built with 1, and seller and
 * manufacturer start as fresh default objects, so toString can call them without null checks.
 */
package app.sales;

import java.io.Serializable;

public final class Report implements Serializable {
	public double achieved = 0.0D;
	public double achievedValue = 0.0D;
	public Seller seller = new Seller();
	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	public double valueD = 0.0D;
	public double valueE = 0.0D;
	public int flagF = 0;
	public int indexG = 0;
	public int indexH = 0;
	public int indexI = 0;
	public int monthBusinessDays = 0;
	public double monthTarget = 0.0D;
	public double monthTargetGoal = 0.0D;
	public double missingPercent = 0.0D;
	public double missingValue = 0.0D;
	public ItemKey manufacturer = new ItemKey();
	public double quarterAverage = 0.0D;
	public double dayTarget = 0.0D;
	public int indexJ = 0;
	public int indexK = 0;
	public double trend = 0.0D;
	public double trendPercent = 0.0D;
	public String title;
	public double valueP = 0.0D;
	public double valueD2 = 0.0D;
	public double weekTarget = 0.0D;
	public int weekBusinessDays = 0;
	public TwoPartValue supervisor = new TwoPartValue(1);
	/**
	 * Builds a CRLF-separated block of fixed-width labels. Each label is paired with the field on
	 * its own line, not with the label's wording. The quarter average and the first two targets
	 * use zero decimals, later values use two, and the two day counts go through
	 * AppUtils.intToString. No trailing line break follows the last line.
	 */
	@Override
	public final String toString() {
		// The manufacturer text is cut to its first 20 characters.
		return "#SUPERVISOR....: " + this.supervisor.toString() + "\r\n" +
				"#VENDEDOR......: " + this.seller.toString() + "\r\n" +
				"#FABRICANTE....: " + this.manufacturer.toString().substring(0, Math.min(20, this.manufacturer.toString().length()))
				+ "\r\n" + "Média trimestre: " + AppUtils.formatCurrency(this.quarterAverage, 0)
				+ "\r\n" + "Meta real......: " + AppUtils.formatCurrency(this.monthTarget, 0)
				+ "\r\n" + "Meta mês.......: " + AppUtils.formatCurrency(this.weekTarget, 0)
				+ "\r\n" + "Meta semana....: " + AppUtils.formatCurrency(this.dayTarget, 2)
				+ "\r\n" + "Meta dia.......: " + AppUtils.formatCurrency(this.achievedValue, 2)
				+ "\r\n" + "Realizado......: " + AppUtils.formatCurrency(this.achieved, 2)
				+ "\r\n" + "Realizado %....: " + AppUtils.formatCurrency(this.missingValue, 2)
				+ "\r\n" + "Falta atingir..: " + AppUtils.formatCurrency(this.missingPercent, 2)
				+ "\r\n" + "Falta atingir %: " + AppUtils.formatCurrency(this.trend, 2)
				+ "\r\n" + "Tendência......: " + AppUtils.formatCurrency(this.trendPercent, 2)
				+ "\r\n" + "Tendência %....: " + AppUtils.formatCurrency(this.valueD2, 2)
				+ "\r\n" + "Dias úteis mês.: " + AppUtils.intToString(this.monthBusinessDays)
				+ "\r\n" + "Dias úteis tra.: " + AppUtils.intToString(this.weekBusinessDays);
	}
}
