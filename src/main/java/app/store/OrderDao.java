/*
 * Stores sales orders with their item rows in the app's SQLite database and rebuilds Order objects
 * with their Bet items, customer and payment condition from joined queries. A send cycle calls
 * loadOrders to fill the shared orders list with unsent orders. buildOrdersXml then reloads each
 * one in full and serialises it, and markAsSent stamps the enviado column of those that made it
 * into the XML. markUnsent clears that stamp so an order joins the next batch. saveOrders replaces
 * the stored orders from a list through insertOrder, and loadTotals sums items over a date range.
 * Every reader depends on fixed column positions in its own SELECT, so adding or moving a column
 * means renumbering the getX calls that follow it.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.listener.ConfigFactory;
import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import app.sales.PaymentCondition;
import app.text.TextBuilder;
import app.util.PathBuilder;
import app.repository.AppRepository;

/**
 * Reads and writes orders in the pedido and item_pedido tables. The orders list holds the batch
 * that loadOrders fills and that buildOrdersXml and markAsSent walk. The database handle is opened
 * once in the constructor and every method uses it.
 */
public final class OrderDao extends AppRepository {
    public final SQLiteDatabase database;
    /**
     * Cleared at the start of every loadOrders call, so markAsSent must run on the same batch that
     * buildOrdersXml walked, before the next load replaces it.
     */
    public ArrayList<Order> orders = new ArrayList<>();
    /**
     * saveOrders uses this as its loop variable, so after that call it refers to the last order in
     * the list rather than a fresh Order.
     */
    public Order currentOrder = new Order();

    public Customer customer = new Customer();
    public PaymentCondition paymentCondition = new PaymentCondition();

    public OrderDao(Context context) {
        super(context);
        this.database = openDatabase();
    }

    /**
     * Writes the order header, then one item_pedido row per item, all keyed by order.orderNumber.
     * Flag columns are named differently from the fields they hold: printable goes to atrasado,
     * minimumChecked to nao_tem_credito, approved to clonado, and so on. loadOrder, findLastOrder
     * and the loadOrders filters read the same pairing back, so a change here must be made in all
     * of them.
     */
    public final void insertOrder(final Order order) {
        ContentValues values = new ContentValues();
        Date orderDate = order.orderDate;
        // A missing date is replaced with the current time and written back into the order, so the
        // caller sees the same date that goes into data and, for numbered orders, enviado.
        if (orderDate == null) {
            order.orderDate = new Date();
        }
        // An order that already has a number is treated as already sent
        if (order.orderNumber > 0) {
            values.put("numero", order.orderNumber);
            values.put("enviado", AppUtils.formatDateTime(order.orderDate));
        }
        values.put("data", AppUtils.formatDateTime(order.orderDate));
        values.put("codigo_cliente", order.customer.id);
        values.put("codigo_condicao_pagamento", order.paymentCondition.code);
        TextBuilder.putFlag(order.exported, values, "frios");
        TextBuilder.putFlag(order.imported, values, "retirado");
        TextBuilder.putFlag(order.minimumChecked, values, "nao_tem_credito");
        TextBuilder.putFlag(order.printable, values, "atrasado");
        TextBuilder.putFlag(order.sent, values, "negociacao");
        values.put("observacao", order.note);
        values.put("obs_avaria", order.observation);
        values.put("inicio_atendimento", order.cancelReason);
        values.put("fim_atendimento", order.deliveryAddress);
        TextBuilder.putFlag(order.finalized, values, "consignado");
        values.put("tipo_dfe", order.printCopies);
        TextBuilder.putFlag(order.blocked, values, "checkin");
        TextBuilder.putFlag(order.confirmed, values, "checkin_senha");
        TextBuilder.putFlag(order.synced, values, "autorizado");
        TextBuilder.putFlag(order.approved, values, "clonado");
        TextBuilder.putFlag(order.delivered, values, "pausar");
        values.put("latitude", order.latitude);
        values.put("longitude", order.longitude);
        // onHold is stored as an integer in taxa_cartao, and the loaders turn it back into a
        // boolean by comparing that column with 1.
        values.put("taxa_cartao", AppUtils.toInt(Boolean.valueOf(order.onHold)));
        // Both figures are recomputed from the order before they are stored, so the saved
        // margem_lucro and margem_desconto reflect the items at save time; loadOrders recomputes
        // them again only when the stored value is zero.
        order.computeDiscountPercent();
        values.put("margem_lucro", order.discountPercent);
        order.computeAverageMargin();
        values.put("margem_desconto", order.averageMargin);
        // Captured before the insert because orderNumber is overwritten with the new rowid below.
        // After that, a test of orderNumber at the cliente update would always see a positive
        // number.
        boolean isNewOrder = order.orderNumber <= 0;
        this.database.insert("pedido", null, values);
        if (isNewOrder) {
            // Take the number the database assigned to the new order
            Cursor rawQuery = this.database.rawQuery("SELECT last_insert_rowid()", null);
            try {
                // If the query returns no row, orderNumber keeps its non-positive value and the
                // items below are written with that number.
                if (rawQuery.moveToNext()) {
                    order.orderNumber = rawQuery.getInt(0);
                }
            } finally {
                rawQuery.close();
            }
        }
        // Items are written after the header so that each one carries the final order number.
        // quantidade holds bet.base, valor holds bet.perDay, margem_lucro holds bet.bonus and
        // margem_desconto holds bet.penalty; loadOrder reads them back from those same columns.
        for (int i = 0; i < order.items.size(); i++) {
            Bet bet = order.items.get(i);
            ContentValues values2 = new ContentValues();
            values2.put("numero_pedido", order.orderNumber);
            values2.put("codigo_produto", bet.state.code);
            values2.put("desc_produto", bet.state.description);
            values2.put("valor_tabela", bet.state.tablePrice);
            values2.put("quantidade", bet.base);
            values2.put("valor", bet.perDay);
            values2.put("valor_minimo", bet.state.minimumPrice);
            TextBuilder.putFlag(bet.won, values2, "hab_val_atac_var");
            values2.put("margem_lucro", bet.bonus);
            values2.put("margem_desconto", bet.penalty);
            this.database.insert("item_pedido", null, values2);
        }
        // Only a newly numbered order sets positivado on its customer. Re-inserting an order that
        // already had a number, as saveOrders does, leaves the cliente row as it was.
        if (isNewOrder) {
            ContentValues values3 = new ContentValues();
            values3.put("positivado", 1);
            this.database.update("cliente", values3, " codigo = ?", new String[]{String.valueOf(order.customer.id)});
        }
    }

    /**
     * Replaces the stored order headers with the given list. An empty list leaves the table
     * untouched. A non-empty list first deletes every pedido row and every item_pedido row, since
     * insertOrder writes each order's items again.
     */
    public final void saveOrders(final ArrayList<Object> objects) {
        // Because of the delete, each order in the list is checked below against rows written
        // earlier in this same call, not against older data.
        if (objects.size() > 0) {
            this.database.delete("pedido", null, null);
            this.database.delete("item_pedido", null, null);
        }
        ContentValues values = new ContentValues();
        int i = 0;
        while (i < objects.size()) {
            // Each element is cast to Order, so a list holding any other type throws
            // ClassCastException at that element, after the tables have already been emptied.
            this.currentOrder = (Order) objects.get(i);
            // A number that is already in pedido is skipped. For example, with [order 5, order 5,
            // order 7], the second order 5 is dropped because the first was just inserted.
            Cursor rawQuery = this.database.rawQuery("SELECT numero FROM pedido WHERE numero = " + this.currentOrder.orderNumber, null);
            Boolean boolCurMoveToNext = rawQuery.moveToNext();
            rawQuery.close();
            if (!boolCurMoveToNext) {
                // An order is inserted only when its customer code matches a cliente row. In the
                // example, order 7 for a customer code missing from cliente is dropped silently.
                Cursor rawQuery2 = this.database.rawQuery("SELECT numero FROM cliente WHERE codigo = " + this.currentOrder.customer.id, null);
                Boolean boolCurMoveToNext2 = rawQuery2.moveToNext();
                rawQuery2.close();
                if (boolCurMoveToNext2) {
                    insertOrder(this.currentOrder);
                }
            }
            i++;
        }
    }

    /**
     * Clearing enviado makes loadOrders return this order again, since that query keeps only rows
     * where enviado is null. A number with no pedido row updates nothing.
     */
    public final void markUnsent(Order order) {
        ContentValues values = new ContentValues();
        values.put("enviado", (String) null);
        this.database.update("pedido", values, "numero = ?", new String[]{Integer.toString(order.orderNumber)});
    }

    /**
     * Fills the given order in place from its orderNumber. When no pedido row has that number,
     * every field is left untouched, including the items list.
     */
    public final void loadOrder(Order order) throws ParseException {
        // Left joins keep the order row even when its payment condition, customer or city row is
        // missing. The fields taken from those tables then come back null or zero.
        String q = "SELECT p.numero, p.data, p.codigo_cliente, p.codigo_condicao_pagamento, p.frios, p.retirado, p.observacao, p.negociacao, p.inicio_atendimento, p.fim_atendimento, p.consignado, p.tipo_dfe, cp.nome, p.checkin, cl.nome, p.atrasado, p.nao_tem_credito, cl.cod_tabela_preco, p.checkin_senha, p.autorizado, cp.bonificacao, cp.avista, cl.empresa, p.clonado, cl.nome, cl.endereco, cl.numero, cl.complemento, cl.bairro, cid.nome cidade, cid.sigla_estado, cl.ponto_referencia, cl.cpf_cnpj, cl.rg, cl.insc_estadual, cl.nome_fantasia, cl.email, cl.cep, cl.telefone, cl.telefone2, cl.telefone3, p.pausar, p.latitude, p.longitude, p.obs_avaria, p.taxa_cartao, cp.taxa_cartao, cp.promocao, cp.desc_maximo, cp.codigo_tabela_preco, cp.eh_cartao, p.margem_lucro, p.margem_desconto FROM pedido p LEFT OUTER JOIN condicao_pagamento cp ON (p.codigo_condicao_pagamento = cp.codigo)               LEFT OUTER JOIN cliente cl ON (p.codigo_cliente = cl.codigo)               LEFT OUTER JOIN cidade cid ON (cl.codigo_cidade = cid.codigo) WHERE p.numero = "
                + order.orderNumber;
        Cursor rawQuery = this.database.rawQuery(q, null);
        try {
            boolean boolCurMoveToNext = rawQuery.moveToNext();
            if (boolCurMoveToNext) {
                order.orderNumber = rawQuery.getInt(0);
                order.orderDate = AppUtils.parseDateTime(rawQuery.getString(1));
                order.customer.id = rawQuery.getInt(2);
                order.paymentCondition.code = rawQuery.getInt(3);
                order.exported = rawQuery.getInt(4) == 1;
                order.imported = rawQuery.getInt(5) == 1;
                order.note = rawQuery.getString(6);
                order.sent = rawQuery.getInt(7) == 1;
                order.cancelReason = rawQuery.getString(8);
                order.deliveryAddress = rawQuery.getString(9);
                order.finalized = rawQuery.getInt(10) == 1;
                order.printCopies = rawQuery.getInt(11);
                // Column 12 is cp.nome, the payment condition's name, stored as its description.
                order.paymentCondition.description = rawQuery.getString(12);
                order.blocked = rawQuery.getInt(13) == 1;
                order.customer.name = rawQuery.getString(14);
                order.printable = rawQuery.getInt(15) == 1;
                order.minimumChecked = rawQuery.getInt(16) == 1;
                // A null price table keeps whatever value the customer object already had. The
                // items below copy this value into each Bet.index, so it must be settled before
                // they are built.
                if (!rawQuery.isNull(17)) {
                    order.customer.priceTableCode = rawQuery.getInt(17);
                }
                order.confirmed = rawQuery.getInt(18) == 1;
                order.synced = rawQuery.getInt(19) == 1;
                order.paymentCondition.cashOnly = rawQuery.getInt(20) == 1;
                order.paymentCondition.allowsDiscount = rawQuery.getInt(21) == 1;
                order.customer.emailAddress = rawQuery.getString(22);
                order.approved = rawQuery.getInt(23) == 1;
                // Column 24 is cl.nome again, the same value as column 14, so customer.name is
                // written twice with one value.
                order.customer.name = rawQuery.getString(24);
                order.customer.identity.street = rawQuery.getString(25);
                order.customer.identity.number = rawQuery.getString(26);
                order.customer.identity.complement = rawQuery.getString(27);
                order.customer.identity.neighborhood = rawQuery.getString(28);
                order.customer.identity.city.name = rawQuery.getString(29);
                order.customer.identity.city.unit.payload = rawQuery.getString(30);
                order.customer.identity.landmark = rawQuery.getString(31);
                // An 11-digit document is a person's CPF, anything else a company's CNPJ
                if (!rawQuery.isNull(32) && rawQuery.getString(32).trim().length() == 11) {
                    order.customer.document.cpf = rawQuery.getString(32).trim();
                    order.customer.document.rg = rawQuery.getString(33);
                } else {
                    // A null document also falls into this branch and sets cnpj to null. A trimmed
                    // value of 14 characters, such as 12345678000199, is stored here along with
                    // insc_estadual and nome_fantasia.
                    order.customer.contact.cnpj = rawQuery.isNull(32) ? null : rawQuery.getString(32).trim();
                    order.customer.contact.stateRegistration = rawQuery.getString(34);
                    order.customer.contact.tradeName = rawQuery.getString(35);
                }
                order.customer.neighborhood = rawQuery.getString(36);
                order.customer.identity.zipCode = rawQuery.getString(37);
                order.customer.street = rawQuery.getString(38);
                order.customer.number = rawQuery.getString(39);
                order.customer.complement = rawQuery.getString(40);
                order.delivered = rawQuery.getInt(41) == 1;
                order.latitude = rawQuery.getDouble(42);
                order.longitude = rawQuery.getDouble(43);
                order.observation = rawQuery.getString(44);
                order.onHold = rawQuery.getInt(45) == 1;
                order.paymentCondition.discountRate = rawQuery.getDouble(46);
                order.paymentCondition.requiresApproval = rawQuery.getInt(47) == 1;
                order.paymentCondition.price = rawQuery.getDouble(48);
                order.paymentCondition.detail.id = rawQuery.getInt(49);
                order.paymentCondition.blocksOrder = rawQuery.getInt(50) == 1;
                order.discountPercent = rawQuery.getDouble(51);
                order.averageMargin = rawQuery.getDouble(52);
            }
            // The items are rebuilt only when the header row was found, and the list is cleared
            // first so a second load does not append duplicates.
            if (boolCurMoveToNext) {
                order.items.clear();
                // COALESCE makes the table price fall back to the item's own valor when
                // valor_tabela is null, and that result fills both rate and state.tablePrice.
                Cursor rawQuery2 = this.database.rawQuery("SELECT i.codigo_produto, i.desc_produto, i.quantidade, i.valor,  COALESCE(i.valor_tabela, i.valor), p.quantidade As qtd_produto,  p.comissao, i.valor_minimo, p.codigo_grupo, g.nome As grupo, g.meta,  p.valor_custo, p.peso_bruto, p.peso_liquido, p.piso_neg, p.teto_neg, i.hab_val_atac_var,  p.unidade, p.referencia, p.valor_minimo_perc, i.margem_lucro, p.adicional_custo, i.margem_desconto FROM item_pedido i LEFT OUTER JOIN produto p ON (i.codigo_produto = p.codigo)                    LEFT OUTER JOIN grupo g ON (p.codigo_grupo = g.codigo) WHERE i.numero_pedido = "
                        + order.orderNumber, null);
                while (rawQuery2.moveToNext()) {
                    Bet product2 = new Bet();
                    // Every item takes the customer's price table code, which is final at this
                    // point because column 17 has already been read.
                    product2.index = order.customer.priceTableCode;

                    product2.state.code = rawQuery2.getInt(0);
                    product2.state.description = rawQuery2.getString(1);
                    product2.base = rawQuery2.getDouble(2);
                    product2.perDay = rawQuery2.getDouble(3);
                    product2.rate = rawQuery2.getDouble(4);
                    product2.state.tablePrice = rawQuery2.getDouble(4);
                    product2.state.margin = rawQuery2.getDouble(5);
                    product2.state.discountPercent = rawQuery2.getDouble(6);
                    product2.state.minimumPrice = rawQuery2.getDouble(7);
                    product2.state.rules.id = rawQuery2.getInt(8);
                    product2.state.rules.label = rawQuery2.getString(9);
                    product2.state.rules.scaleX = rawQuery2.getDouble(10);
                    product2.state.discountLimit = rawQuery2.getDouble(11);
                    product2.state.baseCost = rawQuery2.getDouble(12);
                    product2.state.basePrice = rawQuery2.getDouble(13);
                    product2.state.extraPercent = rawQuery2.getDouble(14);
                    product2.state.maxDiscountPercent = rawQuery2.getDouble(15);
                    product2.won = rawQuery2.getInt(16) == 1;
                    product2.state.measureUnit.code = rawQuery2.getString(17);
                    product2.state.reference = rawQuery2.getString(18);
                    product2.state.discountLevel = rawQuery2.getDouble(19);
                    product2.bonus = rawQuery2.getDouble(20);
                    product2.state.extra = rawQuery2.getDouble(21);
                    product2.penalty = rawQuery2.getDouble(22);
                    // Every item shares the order's onHold value and the same PaymentCondition
                    // object, so a change made through one item's stats is seen by the order and
                    // by every other item.
                    product2.settled = order.onHold;
                    product2.stats = order.paymentCondition;
                    order.items.add(product2);
                }
                rawQuery2.close();
            }
        } finally {
            rawQuery.close();
        }
    }

    /**
     * Only customer.id is read from the argument. The returned order carries its own Customer,
     * filled from the database.
     */
    public final Order findLastOrder(final Customer customer) throws ParseException {
        Order order = new Order();
        // MAX(numero) picks the customer's highest-numbered order. With no orders the subquery
        // yields NULL, no row matches, and a default Order with an empty item list is returned.
        // This SELECT has no address columns and no cp.taxa_cartao, so its positions from 24
        // onward differ from loadOrder's.
        String q = "SELECT p.numero, p.data, p.codigo_cliente, p.codigo_condicao_pagamento, p.frios, p.retirado, p.observacao, p.negociacao, p.inicio_atendimento, p.fim_atendimento, p.consignado, p.tipo_dfe, cp.nome, p.checkin, cl.nome, p.atrasado, p.nao_tem_credito, cl.cod_tabela_preco, p.checkin_senha, p.autorizado, cp.bonificacao, cp.avista, cl.empresa, p.clonado, p.pausar, p.latitude, p.longitude, p.obs_avaria, p.taxa_cartao, cp.promocao, cp.desc_maximo, cp.codigo_tabela_preco, cp.eh_cartao, p.margem_lucro, p.margem_desconto FROM pedido p LEFT OUTER JOIN condicao_pagamento cp ON (p.codigo_condicao_pagamento = cp.codigo)               LEFT OUTER JOIN cliente cl ON (p.codigo_cliente = cl.codigo) WHERE p.numero = (SELECT MAX(numero) FROM pedido WHERE codigo_cliente = "
                + customer.id + ")";
        Cursor rawQuery = this.database.rawQuery(q, null);
        try {
            boolean boolCurMoveToNext = rawQuery.moveToNext();
            if (boolCurMoveToNext) {
                order.orderNumber = rawQuery.getInt(0);
                order.orderDate = AppUtils.parseDateTime(rawQuery.getString(1));
                order.customer.id = rawQuery.getInt(2);
                order.paymentCondition.code = rawQuery.getInt(3);
                order.exported = rawQuery.getInt(4) == 1;
                order.imported = rawQuery.getInt(5) == 1;
                order.note = rawQuery.getString(6);
                order.sent = rawQuery.getInt(7) == 1;
                order.cancelReason = rawQuery.getString(8);
                order.deliveryAddress = rawQuery.getString(9);
                order.finalized = rawQuery.getInt(10) == 1;
                order.printCopies = rawQuery.getInt(11);
                order.paymentCondition.description = rawQuery.getString(12);
                order.blocked = rawQuery.getInt(13) == 1;
                order.customer.name = rawQuery.getString(14);
                order.printable = rawQuery.getInt(15) == 1;
                order.minimumChecked = rawQuery.getInt(16) == 1;
                // As in loadOrder, a null price table keeps the default priceTableCode of the new
                // Customer.
                if (!rawQuery.isNull(17)) {
                    order.customer.priceTableCode = rawQuery.getInt(17);
                }
                order.confirmed = rawQuery.getInt(18) == 1;
                order.synced = rawQuery.getInt(19) == 1;
                order.paymentCondition.cashOnly = rawQuery.getInt(20) == 1;
                order.paymentCondition.allowsDiscount = rawQuery.getInt(21) == 1;
                order.customer.emailAddress = rawQuery.getString(22);
                order.approved = rawQuery.getInt(23) == 1;
                // Column 24 here is p.pausar, which loadOrder reads at position 41.
                order.delivered = rawQuery.getInt(24) == 1;
                order.latitude = rawQuery.getDouble(25);
                order.longitude = rawQuery.getDouble(26);
                order.observation = rawQuery.getString(27);
                order.onHold = rawQuery.getInt(28) == 1;
                order.paymentCondition.requiresApproval = rawQuery.getInt(29) == 1;
                order.paymentCondition.price = rawQuery.getDouble(30);
                order.paymentCondition.detail.id = rawQuery.getInt(31);
                order.paymentCondition.blocksOrder = rawQuery.getInt(32) == 1;
                order.discountPercent = rawQuery.getDouble(33);
                order.averageMargin = rawQuery.getDouble(34);
            }
            if (boolCurMoveToNext) {
                order.items.clear();
                Cursor rawQuery2 = this.database.rawQuery("SELECT i.codigo_produto, i.desc_produto, i.quantidade, i.valor,  COALESCE(i.valor_tabela, i.valor), p.quantidade As qtd_produto,  p.comissao, i.valor_minimo, p.codigo_grupo, g.nome As grupo, g.meta,  p.valor_custo, p.peso_bruto, p.peso_liquido, p.piso_neg, p.teto_neg, i.hab_val_atac_var,  p.unidade, p.referencia, p.valor_minimo_perc, i.margem_lucro, p.adicional_custo, i.margem_desconto FROM item_pedido i LEFT OUTER JOIN produto p ON (i.codigo_produto = p.codigo)                    LEFT OUTER JOIN grupo g ON (p.codigo_grupo = g.codigo) WHERE i.numero_pedido = "
                        + order.orderNumber, null);
                while (rawQuery2.moveToNext()) {
                    Bet b = new Bet();
                    b.index = order.customer.priceTableCode;
                    b.state.code = rawQuery2.getInt(0);
                    b.state.description = rawQuery2.getString(1);
                    b.base = rawQuery2.getDouble(2);
                    b.perDay = rawQuery2.getDouble(3);
                    b.rate = rawQuery2.getDouble(4);
                    b.state.tablePrice = rawQuery2.getDouble(4);
                    b.state.margin = rawQuery2.getDouble(5);
                    b.state.discountPercent = rawQuery2.getDouble(6);
                    b.state.minimumPrice = rawQuery2.getDouble(7);
                    b.state.rules.id = rawQuery2.getInt(8);
                    b.state.rules.label = rawQuery2.getString(9);
                    b.state.rules.scaleX = rawQuery2.getDouble(10);
                    b.state.discountLimit = rawQuery2.getDouble(11);
                    b.state.baseCost = rawQuery2.getDouble(12);
                    b.state.basePrice = rawQuery2.getDouble(13);
                    b.state.extraPercent = rawQuery2.getDouble(14);
                    b.state.maxDiscountPercent = rawQuery2.getDouble(15);
                    b.won = rawQuery2.getInt(16) == 1;
                    b.state.measureUnit.code = rawQuery2.getString(17);
                    b.state.reference = rawQuery2.getString(18);
                    b.state.discountLevel = rawQuery2.getDouble(19);
                    b.bonus = rawQuery2.getDouble(20);
                    b.state.extra = rawQuery2.getDouble(21);
                    b.settled = order.onHold;
                    b.stats = order.paymentCondition;
                    b.penalty = rawQuery2.getDouble(22);
                    order.items.add(b);
                }
                rawQuery2.close();
            }
        } finally {
            rawQuery.close();
        }
        // The result is never null, so a caller that needs to know whether an order exists has to
        // check fields such as orderNumber.
        return order;
    }

    /**
     * The header takes the seller name from config and the given coordinates and version, and qtd
     * is orders.size() at the start, before any order is processed.
     */
    public final String buildOrdersXml(final Config config, final double latitude, final double longitude, final String versionName) throws ParseException {
        String xml = "<l><vendedor>" + config.seller.name + "</vendedor><lat>" + latitude + "</lat><lon>" + longitude + "</lon><versao>" + versionName + "</versao><qtd>" + orders.size() + "</qtd>";
        Iterator<Order> it = orders.iterator();
        while (it.hasNext()) {
            Order order = it.next();
            // Marked only once the order's block has been fully written
            order.includedInSync = false;
            // Each order is reloaded from the database by its number, so the XML reflects stored
            // values and items rather than what loadOrders put in the list. A ParseException here
            // stops the loop, leaving this order and the ones after it unflagged.
            loadOrder(order);
            StringBuilder sb = new StringBuilder();
            // Each order's block starts from a copy of all the XML built so far, and the result
            // replaces xml, so the string grows by one order per pass.
            sb.append(xml);
            sb.append("<p><n>");
            sb.append(order.orderNumber);
            sb.append("</n><d>");
            sb.append(AppUtils.formatDateShort(order.orderDate));
            sb.append("</d><cli>");
            sb.append(order.customer.id);
            sb.append("</cli><cpg>");
            sb.append(order.paymentCondition.code);
            sb.append("</cpg><fr>");
            TextBuilder.appendFlag(order.exported, sb, "</fr><r>");
            TextBuilder.appendFlag(order.imported, sb, "</r><obs>");
            // Only the two text notes go through removeAccents, and each is followed by a space
            // before its closing tag. The other string fields are appended as they are.
            sb.append(AppUtils.removeAccents(order.note));
            sb.append(" </obs><obsa>");
            sb.append(AppUtils.removeAccents(order.observation));
            sb.append(" </obsa><ng>");
            TextBuilder.appendFlag(order.sent, sb, "</ng><iat>");
            sb.append(order.cancelReason);
            sb.append("</iat><fat>");
            sb.append(order.deliveryAddress);
            sb.append("</fat><con>");
            TextBuilder.appendFlag(order.finalized, sb, "</con><dfe>");
            sb.append(order.printCopies);
            sb.append("</dfe><chk>");
            TextBuilder.appendFlag(order.blocked, sb, "</chk><chk2>");
            TextBuilder.appendFlag(order.confirmed, sb, "</chk2><aut>");
            TextBuilder.appendFlag(order.synced, sb, "</aut><clone>");
            TextBuilder.appendFlag(order.approved, sb, "</clone><lat>");
            sb.append(order.latitude);
            sb.append("</lat><lon>");
            sb.append(order.longitude);
            sb.append("</lon><tx>");
            sb.append(AppUtils.toInt(Boolean.valueOf(order.onHold)));
            sb.append("</tx><l>");
            // The items element is opened here and each item is appended as one i element holding
            // the product code, quantity, value and the won flag as 0 or 1.
            String itemsXml = sb.toString();
            for (Bet bet : order.items) {
                itemsXml = TextBuilder.appendTag(itemsXml, "<i><cp>").append(bet.state.code).append("</cp><q>").append(bet.base).append("</q><v>").append(bet.perDay).append("</v><hav>").append(AppUtils.toInt(Boolean.valueOf(bet.won))).append("</hav></i>").toString();
            }
            // The items list and the order element are closed, then the order is flagged so that
            // markAsSent stamps it.
            xml = ConfigFactory.ensureSuffix(itemsXml, "</l></p>");
            order.includedInSync = true;
        }
        // The result ends with the closing tag of the l element opened at the start of the header.
        return ConfigFactory.ensureSuffix(xml, "</l>");
    }

    /**
     * Stamps every order that buildOrdersXml finished with one shared send time. Orders it did not
     * finish stay unsent and come back on the next loadOrders. Only the database rows change; the
     * objects in orders are not updated.
     */
    public final void markAsSent() {
        ContentValues values = new ContentValues();
        values.put("enviado", AppUtils.formatDateTime(new Date()));
        Iterator<Order> it = orders.iterator();
        while (it.hasNext()) {
            Order order = it.next();
            if (order.includedInSync) {
                String[] strArr = {Integer.toString(order.orderNumber)};
                this.database.update("pedido", values, "numero = ?", strArr);
            }
        }
    }

    /**
     * Both flags narrow the query, and when both are set their conditions are combined. With both
     * false, every unsent order whose customer exists is loaded.
     */
    public final void loadOrders(final boolean skipBlockedOrders, final boolean isSendOnlyCheckin) {
        orders.clear();
        String filter = "";

        if (skipBlockedOrders) {
            // Leaves out orders with nao_tem_credito or atrasado set, which insertOrder fills from
            // minimumChecked and printable.
            filter = " AND p.nao_tem_credito = 0 AND p.atrasado = 0 ";
        }

        // An order with clonado set passes only when checkin or checkin_senha is also set, while
        // other orders pass this condition as they are. The pausar = 0 clause is then added
        // through ConfigFactory.ensureSuffix.
        if (isSendOnlyCheckin) {
            filter = ConfigFactory.ensureSuffix(
                    filter.concat(" AND CASE WHEN (p.clonado = 1) THEN (p.checkin = 1 OR p.checkin_senha = 1) ELSE 1=1 END "),
                    " AND pausar = 0 "
            );
        }
        // Each order is joined to its items and their products and grouped by order, giving one
        // row per order with item totals. Column 32 sums quantity times value, 33 sums quantity,
        // 34 counts distinct products, 35 sums quantity times gross weight, and 36 averages the
        // per-item margin. The test p.codigo_cliente = cl.codigo in WHERE drops orders whose
        // customer row is missing, despite the left join.
        String rawSql = "SELECT p.numero, p.data, " +
                "p.codigo_cliente, " +
                "p.codigo_condicao_pagamento, " +
                "p.frios, " +
                "p.retirado, " +
                "p.observacao, " +
                "p.negociacao, " +
                "p.inicio_atendimento, " +
                "p.fim_atendimento, " +
                "p.consignado, " +
                "p.tipo_dfe, " +
                "cp.nome, " +
                "p.checkin, " +
                "cl.nome, " +
                "p.atrasado, " +
                "p.nao_tem_credito, " +
                "cl.cod_tabela_preco, " +
                "p.checkin_senha, " +
                "p.autorizado, " +
                "cp.bonificacao, " +
                "cp.avista, " +
                "cl.empresa, " +
                "p.clonado, " +
                "p.pausar, " +
                "p.latitude, " +
                "p.longitude, " +
                "p.obs_avaria, " +
                "p.taxa_cartao, " +
                "cp.promocao, " +
                "p.margem_lucro, " +
                "p.margem_desconto, " +
                "SUM(i.quantidade * i.valor) AS total, " +
                "SUM(i.quantidade) As qtd_total, " +
                "COUNT(DISTINCT i.codigo_produto) As itens, " +
                "SUM(i.quantidade * pr.peso_bruto), " +
                "AVG(CASE WHEN (pr.valor_custo > 0 AND i.valor > 0) THEN (((i.valor - pr.valor_custo) / i.valor) * 100) ELSE 0 END) " +
                "FROM pedido p LEFT OUTER JOIN item_pedido i ON (i.numero_pedido = p.numero)               " +
                "LEFT OUTER JOIN produto pr ON (i.codigo_produto = pr.codigo)               " +
                "LEFT OUTER JOIN condicao_pagamento cp ON (p.codigo_condicao_pagamento = cp.codigo)               " +
                "LEFT OUTER JOIN cliente cl ON (p.codigo_cliente = cl.codigo) " +
                "WHERE p.codigo_cliente = cl.codigo AND p.enviado IS NULL " +
                filter +
                "GROUP BY p.numero, p.data, " +
                "p.codigo_cliente, " +
                "p.codigo_condicao_pagamento, " +
                "p.frios, " +
                "p.retirado, " +
                "p.observacao, " +
                "p.negociacao, " +
                "p.inicio_atendimento, " +
                "p.fim_atendimento, " +
                "p.consignado, " +
                "p.tipo_dfe, " +
                "cp.nome, " +
                "p.checkin, " +
                "cl.nome, " +
                "p.atrasado, " +
                "p.nao_tem_credito, " +
                "cl.cod_tabela_preco, " +
                "p.checkin_senha, " +
                "p.autorizado, " +
                "cp.bonificacao, " +
                "cp.avista, " +
                "cl.empresa, " +
                "p.clonado, " +
                "p.pausar, " +
                "p.latitude, " +
                "p.longitude, " +
                "p.obs_avaria, " +
                "p.taxa_cartao, " +
                "cp.promocao, " +
                "p.margem_lucro, " +
                "p.margem_desconto " +
                "ORDER BY p.numero";

        Cursor rawQuery = this.database.rawQuery(rawSql, null);

        try {
            // Rows come in order number order, which is the order buildOrdersXml later writes them
            // in.
            while (rawQuery.moveToNext()) {

                Order order = new Order();

                order.orderNumber = rawQuery.getInt(0);
                order.orderDate = AppUtils.parseDateTime(rawQuery.getString(1));
                order.customer.id = rawQuery.getInt(2);
                order.paymentCondition.code = rawQuery.getInt(3);
                order.exported = rawQuery.getInt(4) == 1;
                order.imported = rawQuery.getInt(5) == 1;
                order.note = rawQuery.getString(6);
                order.sent = rawQuery.getInt(7) == 1;
                order.cancelReason = rawQuery.getString(8);
                order.deliveryAddress = rawQuery.getString(9);
                order.finalized = rawQuery.getInt(10) == 1;
                order.printCopies = rawQuery.getInt(11);
                order.paymentCondition.description = rawQuery.getString(12);
                order.blocked = rawQuery.getInt(13) == 1;
                order.customer.name = rawQuery.getString(14);
                order.printable = rawQuery.getInt(15) == 1;
                order.minimumChecked = rawQuery.getInt(16) == 1;

                // Without a price table the Order keeps the default code of its new Customer.
                if (!rawQuery.isNull(17))
                    order.customer.priceTableCode = rawQuery.getInt(17);

                order.confirmed = rawQuery.getInt(18) == 1;
                order.synced = rawQuery.getInt(19) == 1;
                order.paymentCondition.cashOnly = rawQuery.getInt(20) == 1;
                order.paymentCondition.allowsDiscount = rawQuery.getInt(21) == 1;
                order.customer.emailAddress = rawQuery.getString(22);
                order.approved = rawQuery.getInt(23) == 1;
                order.delivered = rawQuery.getInt(24) == 1;
                order.latitude = rawQuery.getDouble(25);
                order.longitude = rawQuery.getDouble(26);
                order.observation = rawQuery.getString(27);
                order.onHold = rawQuery.getInt(28) == 1;

                order.paymentCondition.requiresApproval = rawQuery.getInt(29) == 1;
                order.discountPercent = rawQuery.getDouble(30);
                order.averageMargin = rawQuery.getDouble(31);
                // Columns 32 to 35 land in margin, subtotal, priority and totalDiscount in that
                // order. An order with no items yields null sums, which getDouble and getInt
                // return here.
                order.margin = rawQuery.getDouble(32);
                order.subtotal = rawQuery.getDouble(33);
                order.priority = rawQuery.getInt(34);
                order.totalDiscount = rawQuery.getDouble(35);

                // Fall back to the average margin computed by the query
                if (order.discountPercent == 0) {
                    order.computeDiscountPercent();

                    // The per-item margin is (valor - valor_custo) / valor * 100, and items
                    // without a positive cost or value count as 0. For example, an item at 100
                    // costing 80 gives 20 and an item at 50 with cost 0 gives 0, so the average
                    // used here is 10.
                    if (order.discountPercent == 0) {
                        order.discountPercent = rawQuery.getDouble(36);
                    }
                }

                // A stored zero average margin is recomputed from the order. Unlike the block
                // above, it has no fallback to a query column.
                if (order.averageMargin == 0) {
                    order.computeAverageMargin();
                }

                this.orders.add(order);
            }

        } finally {
            rawQuery.close();
        }
    }

    /**
     * filterSent is a Boolean that is unboxed in the first expression, so passing null throws
     * NullPointerException. When it is true the query counts sent orders, when false unsent ones.
     * The start and end dates are compared with DATE(p.data), which yields YYYY-MM-DD text, so
     * they need that same form to compare correctly.
     */
    public final void loadTotals(Order order, final String startDate, final String endDate, final Boolean filterSent) {
        // The subquery counts every order in the range with the matching sent state, including
        // orders with no items, which the outer join to item_pedido leaves out.
        String sqlSent = filterSent ?
                "(SELECT COUNT(pd.numero) FROM pedido pd WHERE DATE(pd.data) BETWEEN ? AND ? AND pd.enviado IS NOT NULL) As pedidos " :
                "(SELECT COUNT(pd.numero) FROM pedido pd WHERE DATE(pd.data) BETWEEN ? AND ? AND pd.enviado IS NULL) As pedidos ";

        // Packaging divides each quantity by the product's qtd_embalagem, with 0 treated as 1:
        // quantity 12 with qtd_embalagem 6 adds 2, and with 0 it adds 12. Commission is quantity
        // times value times comissao over 100, so 2 units at 50 with 10 percent give 10.
        String sql = "SELECT COUNT(i.codigo_produto) AS produtos, " +
                "SUM(i.quantidade * i.valor) AS total, " +
                "SUM(i.quantidade) AS itens, " +
                "SUM((i.quantidade * i.valor) * pr.comissao / 100) As comissao, " +
                "SUM(i.quantidade / (CASE WHEN pr.qtd_embalagem = 0 THEN 1 ELSE pr.qtd_embalagem END)) AS embalagem, " +
                sqlSent +
                "FROM   pedido p, item_pedido i " +
                "LEFT OUTER JOIN produto pr ON (i.codigo_produto = pr.codigo) " +
                "WHERE  p.numero = i.numero_pedido AND " +
                "       DATE(p.data)  BETWEEN ? AND ? "
                + (filterSent ? "     AND  p.enviado IS NOT NULL " : "     AND  p.enviado IS NULL ");

        // The first two placeholders belong to the subquery, which comes first in the SQL text,
        // and the last two to the outer WHERE, so the array repeats the range in that order.
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate, startDate, endDate});

        try {
            // With no GROUP BY the aggregate query returns exactly one row even when nothing
            // matches. In that case the sums are null and the item count is 0.
            while (cursor.moveToNext()) {
                order.productCount = cursor.getInt(0);
                // The fields are filled by position: the item count goes to productCount, the
                // value total to margin, the quantity total to subtotal, the packaging total to
                // extraValue and the order count to priority.
                order.margin = cursor.getDouble(1);
                order.subtotal = cursor.getDouble(2);
                cursor.getDouble(3);
                order.extraValue = cursor.getDouble(4);
                order.priority = cursor.getInt(5);
            }
        } finally {
            cursor.close();
        }

    }

}
