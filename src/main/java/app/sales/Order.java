/*
 * Represents one sales order: customer, payment condition, seller, a list of Bet items and many
 * status flags. Most calculations loop over items: totalValue and totalQuantity return sums, while
 * computeDiscountPercent and computeAverageMargin store their results in fields, which keep old
 * values until called again. computeCommission combines per-item commissions with
 * computeDifference. buildReceipt turns the order plus the Config's seller into a text receipt
 * framed by 32-character separator lines, using buildHeader, each item's receiptLine and the
 * totals.
 */
package app.sales;

import android.util.Log;

import app.listener.ConfigFactory;

import app.text.TextBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class Order implements Serializable, Cloneable {
    public String cancelReason;
    public boolean cancelled;
    public boolean confirmed;
    public Customer customer;
    public String deliveryAddress;
    public String deliveryNote;
    public double discountValue;
    public boolean exported;
    public double extraValue;
    public boolean finalized;
    public double grossValue;
    public boolean imported;
    public ArrayList<Bet> items;
    public String note;
    public String observation;
    public PaymentCondition paymentCondition;
    public boolean printable;
    public int printCopies;
    public int priority;
    public Seller seller;
    public boolean sent;
    public int sellerId;
    public String internalNote;
    public int orderNumber;
    public Date orderDate;
    public int status;
    public double subtotal;
    /**
     * contains is overridden to compare Item2 ids instead of equals, so a different object with
     * the same id counts as present; the argument must be an Item2, and add does not consult
     * contains.
     */
    public final ArrayList<Item2> uniqueItems = new ArrayList<Item2>() {
        @Override
        public final boolean contains(Object obj) {
            boolean z = false;
            for (int i = 0; i < uniqueItems.size(); i++) {
                if (((Item2) uniqueItems.get(i)).id == ((Item2) obj).id && !z) {
                    z = true;
                }
            }
            return z;
        }
    };
    public boolean urgent;
    public boolean minimumChecked;
    public double totalDiscount;
    public double totalCommission;
    public boolean blocked;
    public boolean delivered;
    public boolean onHold;
    public boolean synced;
    public boolean approved;
    public double discountPercent;
    public int lineCount;
    public int selectedIndex;
    public double averageMargin;
    public double margin;
    // the check-in position stored with the order
    public double latitude;
    public double longitude;
    // set while the order is written into the sync XML
    public boolean includedInSync;
    // distinct products in the summary of loadSummary
    public int productCount;

    /**
     * orderNumber, sellerId and selectedIndex start at -1, and the nested objects start non-null
     * so the calculations and toString can dereference them.
     */
    public Order() {
        double d = 0.0;
        this.totalDiscount = 0.0f;
        this.totalCommission = 0.0f;
        this.orderNumber = -1;
        this.sellerId = -1;
        this.customer = new Customer();
        this.paymentCondition = new PaymentCondition();
        this.items = new ArrayList<>();
        this.seller = new Seller();
        this.exported = false;
        this.imported = false;
        this.minimumChecked = false;
        this.printable = false;
        this.finalized = false;
        this.printCopies = 0;
        this.cancelled = false;
        this.approved = false;
        this.discountValue = d;
        this.delivered = false;
        this.onHold = false;
        this.synced = false;
        this.discountPercent = d;
        this.lineCount = 0;
        this.selectedIndex = -1;
        this.grossValue = d;
        this.averageMargin = d;
    }

    /**
     * Sums, per item, round(perDay - computeResult(true), 2) times base; the sum is negative when
     * items are priced below what computeResult returns. Example: perDay 10.00, computeResult
     * 10.50 and base 4 give -0.50 * 4 = -2.00. Each step is logged under the PRODUTO tag.
     */
    public final double computeDifference() {
        double time = 0.0f;
        double base;
        double result;
        double diferenca;
        double diferenca_final_result;
        for (int i = 0; i < items.size(); i++) {
            Bet bet = (Bet) items.get(i);
            base = bet.base;
            boolean allowsDiscount = paymentCondition.allowsDiscount;
            result = bet.computeResult(true);
            diferenca = bet.perDay - result;
            // Rounding happens per unit before multiplying by base, so the total can differ from
            // rounding the summed difference once.
            diferenca_final_result = AppUtils.roundScale(diferenca, 2);
            Log.i("PRODUTO", "Diferenca_minimo: " + AppUtils.formatCurrency(result, 2));
            Log.i("PRODUTO", "Diferenca_valor: " + AppUtils.formatCurrency(bet.perDay, 2));
            Log.i("PRODUTO", "Diferenca_bruto_result: " + AppUtils.formatCurrency(diferenca, 2));
            Log.i("PRODUTO", "Diferenca_final_result: " + AppUtils.formatCurrency(diferenca_final_result, 2));
            time += diferenca_final_result * base;
        }
        Log.i("PRODUTO", "Diferenca: " + AppUtils.formatCurrency(time, 2));
        return time;
    }

    /**
     * Sums each item's computeTotal; an empty order gives 0.
     */
    public final double totalValue() {
        double time = 0.0f;
        Bet item;
        for (int i = 0; i < items.size(); i++) {
            item = (Bet) items.get(i);
            time += item.computeTotal();
        }
        return time;
    }

    /**
     * Percent = (total - sum of round(base * state.discountLimit, 2)) / total * 100. Example: total 200 and
     * cost sum 150 give 25. It stays 0 unless both sums are positive, which also avoids dividing
     * by zero.
     */
    public final void computeDiscountPercent() {
        double discount;
        double value;
        double discountDecimal;
        Bet item;
        value = 0.0f;
        discount = totalValue();
        discountDecimal = 0.0f;
        for (int i = 0; i < items.size(); i++) {
            item = (Bet) items.get(i);
            // Each product is rounded to two places before it is added.
            discountDecimal = discountDecimal + AppUtils.roundScale(item.base * item.state.discountLimit, 2);
        }
        if (discount > 0.0 && discountDecimal > 0.0) {
            value = ((discount - discountDecimal) / discount) * 100.0;
        }
        discountPercent = value;
    }

    /**
     * Cash-only conditions always pass. Otherwise the total must reach both the condition's
     * minimumValue and the customer's minValue; falling short of either one fails.
     */
    public final boolean isAboveMinimum() {
        if (!paymentCondition.cashOnly) {
            double total = totalValue();
            if (!(total >= paymentCondition.minimumValue) || !(total >= customer.minValue)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds each item's base; the receipt shows this sum with three decimals.
     */
    public final double totalQuantity() {
        double result = 0.0f;
        Bet item;
        for (int i = 0; i < items.size(); i++) {
            item = (Bet) items.get(i);
            result += item.base;
        }
        return result;
    }

    /**
     * Builds the number, date and payment-condition columns of a header line. Width 32 uses fields
     * of 9, 11 and 16; any other width uses 15, 17 and 19. The order number goes through
     * formatWithZeros with 7, and the condition text is cut to the last field's size before
     * padding.
     */
    public final String buildHeader(int colWidth) {
        StringBuilder sb;
        int substringEnd;
        String truncated;
        if (colWidth == 32) {
            sb = new StringBuilder();
            sb.append(AppUtils.padRight(9, AppUtils.formatWithZeros(orderNumber, 7)));
            sb.append(AppUtils.padRight(11, AppUtils.formatDateShort(orderDate)));
            truncated = paymentCondition.toString();
            substringEnd = 16;
        } else {
            sb = new StringBuilder();
            sb.append(AppUtils.padRight(15, AppUtils.formatWithZeros(orderNumber, 7)));
            sb.append(AppUtils.padRight(17, AppUtils.formatDateShort(orderDate)));
            truncated = paymentCondition.toString();
            substringEnd = 19;
        }
        try {
            truncated = truncated.substring(0, substringEnd);
        } catch (Exception ignored) {
            // shorter text is used whole
        }
        return sb.append(AppUtils.padRight(substringEnd, truncated)).toString();
    }

    /**
     * Per item, commission = round(discountPercent * perDay / 100, 2) * base. Example: discountPercent 5, perDay 20.00
     * and base 3 give 1.00 * 3 = 3.00.
     */
    public final double computeCommission() {
        double bet_base;
        double bet_price;
        double bet_discount;
        double arredondar;
        double valor_acumulador_comisao = 0.0f;
        Bet item;
        for (int i = 0; i < items.size(); i++) {
            item = (Bet) items.get(i);
            bet_base = item.base;
            bet_discount = item.state.discountPercent;
            bet_price = item.perDay;
            arredondar = AppUtils.roundScale((bet_discount * bet_price) / 100.0f, 2);
            valor_acumulador_comisao = valor_acumulador_comisao + (arredondar * bet_base);
        }
        // Only a negative difference changes the result: it is added and the sum is floored at 0,
        // while a positive difference adds nothing. Example: item commissions of 3.00 with a
        // difference of -5.00 give -2.00, returned as 0.
        double diferenca = computeDifference();
        if (diferenca < 0.0f) {
            valor_acumulador_comisao += diferenca;
            if (valor_acumulador_comisao < 0.0f) {
                valor_acumulador_comisao = 0.0f;
            }
        }
        return valor_acumulador_comisao;
    }

    /**
     * Averages the positive penalty values over all items, counting those with zero or negative
     * penalty too, rounds to two places and stores it in averageMargin. Example: penalties 4, 0
     * and 2 give 6 / 3 = 2.00; an empty order stores 0.
     */
    public final void computeAverageMargin() {
        double time = 0.0f;
        Bet bet;
        for (int i = 0; i < items.size(); i++) {
            bet = (Bet) items.get(i);
            double result = bet.penalty;
            if (result > 0.0f) {
                time += result;
            }
        }
        if (time > 0.0f && items.size() > 0) {
            time = AppUtils.roundScale(time / items.size(), 2);
        }
        averageMargin = time;
    }

    public final String toString() {
        String result = AppUtils.intToString(orderNumber);
        return result + " - " + customer.toString();
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares items, customer, seller,
     * paymentCondition and uniqueItems with this order.
     */
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds the printable summary as one string: title, customer print header, the seller from
     * config rather than this order's seller, the customer, the header line from buildHeader(32),
     * item lines only when there are items, then item count, quantity and total. note and
     * observation are added only when non-empty, each after a separator, and a fixed closing line
     * ends the text, which is also logged under IMPRESSAO.
     */
    public final String buildReceipt(Config config) {
        String result = ConfigFactory.join("================================\n       RESUMO DO PEDIDO         \n================================\n"
                + AppUtils.splitLines(this.customer.printHeader), "================================\n");
        result = ConfigFactory.join(TextBuilder.builder(result).append(AppUtils.splitLines(config.seller.toString())).toString(),
                "================================\n");
        result = ConfigFactory.join(TextBuilder.builder(result).append(AppUtils.splitLines(this.customer.toString())).toString(),
                "================================\n");
        result = ConfigFactory.join(result, "#PEDIDO   |  DATA  |  COND.PAGTO\n");
        result = ConfigFactory.join(TextBuilder.builder(result).append(buildHeader(32)).append("\n").toString(),
                "================================\n");
        if (items.size() > 0) {
            StringBuilder columns = TextBuilder.builder(result);
            result = ConfigFactory.join(columns.append("PRODUTO                         \nQUANTIDADE  X  VALOR  =    TOTAL\n").toString(),
                    "================================\n");
            for (int i = 0; i < items.size(); i++) {
                // Each item supplies its own formatted line; nothing is inserted between lines
                // here.
                result = TextBuilder.builder(result).append(items.get(i).receiptLine()).toString();
            }
        }
        result = TextBuilder.concat(ConfigFactory.join(result, "================================\n"), "ITEM(NS): ")
                .append(items.size()).append("\n").toString();
        result = TextBuilder.concat(result, "QUANTIDADE: ").append(AppUtils.formatCurrency(totalQuantity(), 3)).append("\n").toString();
        result = TextBuilder.concat(result, "TOTAL: ").append(AppUtils.formatCurrency(totalValue(), 2)).append("\n").toString();
        if (note != null && !note.isEmpty()) {
            result = TextBuilder.builder(ConfigFactory.join(result, "================================\n"))
                    .append(AppUtils.splitLines(note)).toString();
        }
        if (observation != null && !observation.isEmpty()) {
            result = TextBuilder.builder(ConfigFactory.join(result, "================================\n"))
                    .append(AppUtils.splitLines(observation)).toString();
        }
        result = ConfigFactory.join(result, "================================\n") + "* PEDIDO SUJEITO A CONFERENCIA. ";
        Log.i("IMPRESSAO", result);
        return result;
    }
}
