/*
 * Per-route sales figures for a seller: order and item counts, product and customer positioning,
 * totals, flex amounts and monthly goal figures, printed as a fixed-width text report.
 */
package app.sales;

import java.io.Serializable;

public final class RouteReport implements Serializable {
    public Seller route;
    public int unused;
    public int orderCount;
    public double packagingQty;

    public double packagingUnits;

    public int productPosition;
    public int customerPosition;

    public double totalValue;
    public double flex;
    public double flexBalance;
    public int otherCount;
    public double otherRevenue;
    public double soldValue;
    public double monthGoal;
    public double monthHits;
    public double monthEntries;
    public double monthTyped;

    public RouteReport() {
        super();
        this.route = new Seller();

    }

    /**
     * Builds one labelled line per value, joined by CRLF with no trailing break; labels are
     * dot-padded to one width so values line up. Counts go through intToString, quantities through
     * formatCurrency with 0 decimals, money with 2. route prints via its own toString and must not
     * be null; the constructor creates one.
     */
    public String toString(){
        StringBuilder strAux = new StringBuilder();
        strAux.append("#ID/ROTA.......: ");
        strAux.append(this.route.toString());
        strAux.append("\r\nQtd. pedidos...: ");
        strAux.append(AppUtils.intToString(this.orderCount));
            strAux.append("\r\nQtd. itens.....: ");
            strAux.append(AppUtils.formatCurrency(this.packagingQty, 0));
                strAux.append("\r\nQtd. embalagem.: ");
                strAux.append(AppUtils.formatCurrency(this.packagingUnits, 0));
               strAux.append("\r\nPosit. produto.: ");
               strAux.append(AppUtils.intToString(this.productPosition));
               strAux.append("\r\nPosit. cliente.: ");
               strAux.append(AppUtils.intToString(this.customerPosition));
                strAux.append("\r\nValor Total....: ");
                strAux.append(AppUtils.formatCurrency(this.totalValue, 2));
              strAux.append("\r\nComissão.......: ");
                strAux.append(AppUtils.formatCurrency(this.flex, 2));
            strAux.append("\r\nFlex...........: ");
            strAux.append(AppUtils.formatCurrency(this.flexBalance, 2));
            strAux.append("\r\nSaldo flex.....: ");
        strAux.append(AppUtils.formatCurrency(this.otherRevenue, 2));
         strAux.append("\r\nQtd. outros....: ");
            strAux.append(AppUtils.intToString(this.otherCount));
            strAux.append("\r\nValor outros...: ");
            strAux.append(AppUtils.formatCurrency(this.soldValue, 2));
          strAux.append("\r\nValor vendido..: ");
            strAux.append(AppUtils.formatCurrency(this.monthGoal, 2));
             strAux.append("\r\nMeta do mês....: ");
              strAux.append(AppUtils.formatCurrency(this.monthHits, 2));
               strAux.append("\r\nAcertos no mês.: ");
                strAux.append(AppUtils.formatCurrency(this.monthEntries, 2));
            strAux.append("\r\nDigitado no mês: ");
            strAux.append(AppUtils.formatCurrency(this.monthTyped,2));

        return strAux.toString();
    }
}
