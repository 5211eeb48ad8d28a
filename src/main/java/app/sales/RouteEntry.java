/*
 * Serializable route position record whose toString prints the route's seller, week, order and
 * client positions, and score as CRLF-separated labelled lines.
 */
package app.sales;

import java.io.Serializable;

public final class RouteEntry implements Serializable {
	public int clientPosition;
	public int orderPosition;
	public Seller route = new Seller();
	public double score;
	public int week;

	@Override
	public final String toString() {
		return "#ID/ROTA.......: " + this.route.toString() + "\r\n" +
				"Semana.........: " + AppUtils.intToString(this.week) + "\r\n" +
				"Posit. pedido..: " + AppUtils.intToString(this.orderPosition) + "\r\n" +
				"Posit. cliente.: " + AppUtils.intToString(this.clientPosition) + "\r\n" +
				"Pontuacao......: " + AppUtils.formatCurrency(this.score, 2);
	}
}
