/*
 * Copies synced data between in-memory lists and SQLite tables, with the table chosen by the kind
 * given to the constructor: 0 is cobranca (Installment), 1 is empresa (AppConfig), 2 is meta
 * (Report), 3 is preco_produto (PriceListEntry, written only) and any other value is tabela_preco
 * (Node). save replaces a whole table with a downloaded list. load refills the shared items list
 * from that table, and getItems, its typed wrappers and refresh hand that list out or reload it.
 * findPriceTable reads one price table with its discount tiers, and getBaixas reads payment rows
 * in the shape buildXml serialises.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import app.text.TextBuilder;
import app.listener.ConfigFactory;
import app.sales.AppConfig;
import app.sales.Config;
import app.sales.CodeEntry;
import app.sales.Customer;
import app.sales.Installment;
import app.sales.InstallmentDetails;
import app.sales.Node;
import app.sales.PriceListEntry;
import app.sales.Report;
import app.sales.InstallmentPayment;
import app.sales.Totals;
import app.sales.Visit;
import app.sales.AppUtils;

final public class SyncStore extends app.repository.AppRepository {
    /**
     * Opened once in the constructor through the base class and used by every query and write
     * here.
     */
    public final SQLiteDatabase database;
    /**
     * Raw list shared with callers: load clears and refills this same object, so a list taken
     * earlier from getItems sees the reloaded rows until setItems swaps the reference.
     */
    public ArrayList items;
    /**
     * Holds the row save handled last, cast to the kind's type, and keeps that object after save
     * returns.
     */
    public Serializable current;

    /**
     * Chooses the table for save and load and stays fixed for the object's life; kind 3 has a
     * branch only in save, so load treats it like the default and reads tabela_preco.
     */
    public final int kind;

    public SyncStore(Context context, final int kind) {
        super(context);
        this.kind = kind;
        database = openDatabase();

        // Starts with an empty list so load can call clear before anything was ever loaded.
        setItems(new ArrayList());
    }

    /**
     * Builds one bx element per InstallmentPayment, with the seller id from config repeated in
     * each, and closes the text through ConfigFactory.terminate. For example, seller 7 and one
     * InstallmentPayment with receivable number 5, installment number 2, cash account -1 and
     * amount 10.0 give
     * "<l><bx><cv>7</cv><n>5</n><p>2</p><cc>-1</cc><vl>10.0</vl></bx>" before the closing tag. An
     * empty list passes just "<l>" to terminate. Every element must be an InstallmentPayment, or
     * the cast throws
     * ClassCastException.
     */
    public static String buildXml(Config config, ArrayList list) {
        String rawPairs = "<l>";

        for (int index = 0; index < list.size(); ++index) {
            // Each pass rebuilds rawPairs from the text so far plus one new bx element.
            StringBuilder builder = TextBuilder.of(rawPairs);
            InstallmentPayment payment = (InstallmentPayment) list.get(index);
            // The seller code is read again for each element, so every bx carries the same cv
            // value.
            int sellerId = config.seller.code;
            rawPairs = builder.append("<bx><cv>" + sellerId + "</cv><n>" + payment.receivableNumber
                    + "</n><p>" + payment.installmentNumber
                    + "</p><cc>" + payment.cashAccount + "</cc><vl>" + payment.amount + "</vl></bx>").toString();
        }

        // The accumulated text and the closing tag go to ConfigFactory.terminate, whose result is
        // returned unchanged.
        return ConfigFactory.terminate(rawPairs, "</l>");
    }

    /**
     * Replaces every row of the kind's table with items. The write happens only when items is
     * non-empty and expCount is either 0 or equal to items.size(): expCount 5 with 4 items leaves
     * the old rows untouched, and an empty list never clears the table. Each element must be of
     * the kind's type, or the cast throws ClassCastException partway through, after the table was
     * already emptied.
     */
    public final void save(int expCount, ArrayList items) {

        int count;

        switch (this.kind) {
            default:
                if ((expCount > 0 && items.size() > 0 && items.size() == expCount) || (expCount == 0 && items.size() > 0)) {
                    if (items.size() > 0) {
                        database.delete("tabela_preco", null, null);
                    }

                    // One ContentValues is reused for all rows; each put overwrites its key, and
                    // all ten keys are put on every pass, so no value carries over between rows.
                    ContentValues values = new ContentValues();

                    for (int i = 0; i < items.size(); i++) {
                        // current is the shared field, so after the loop it still refers to the
                        // last inserted element.
                        current = (Node) items.get(i);
                        values.put("codigo", ((Node) current).id);
                        values.put("nome", ((Node) current).title);
                        values.put("desconto", ((Node) current).minX);
                        values.put("acrescimo", ((Node) current).minY);
                        values.put("promocao", ((Node) current).flags);
                        values.put("acrescimo_pf", ((Node) current).width);
                        values.put("qtd_de", ((Node) current).height);
                        values.put("qtd_ate", ((Node) current).left);
                        values.put("hab_escala", ((Node) current).top);
                        values.put("teto_negociacao", ((Node) current).depth);

                        database.insert("tabela_preco", null, values);
                    }
                }

                break;
            case 3:
                if ((expCount > 0 && items.size() > 0 && items.size() == expCount) || (expCount == 0 && items.size() > 0)) {
                    // A delete with null where clause empties the whole table before the inserts.
                    database.delete("preco_produto", null, null);

                    ContentValues values = new ContentValues();

                    for (int i = 0; i < items.size(); i++) {
                        current = (PriceListEntry) items.get(i);
                        // Product code, table id and price fill the three columns; load has no
                        // branch that reads them back.
                        values.put("codigo_produto", ((PriceListEntry) current).rules.code);
                        values.put("codigo_tabela_preco", ((PriceListEntry) current).tableInfo.id);
                        values.put("valor", ((PriceListEntry) current).price);

                        database.insert("preco_produto", null, values);
                    }
                }

                break;
            case 2:
                if ((expCount > 0 && items.size() > 0 && items.size() == expCount) || (expCount == 0 && items.size() > 0)) {

                    database.delete("meta", null, null);

                    ContentValues values = new ContentValues();

                    for (int i = 0; i < items.size(); i++) {
                        current = (Report) items.get(i);
                        // Columns pair with fields in the same order that load's column list uses,
                        // so names that differ from the fields still round-trip: meta_real holds
                        // monthTarget here, and load reads index 21, meta_real, back into
                        // monthTarget.
                        values.put("qtd_total_itens", ((Report) current).countA);
                        values.put("positivacao_cpf", ((Report) current).countB);
                        values.put("positivacao_cnpj", ((Report) current).countC);
                        values.put("media_liquida_cli_sku", ((Report) current).valueD);
                        values.put("media_bruta_cli_sku", ((Report) current).valueE);
                        values.put("pos_mes_anterior", ((Report) current).flagF);
                        values.put("pos_total", ((Report) current).indexG);
                        values.put("mix_valor", ((Report) current).indexH);
                        values.put("industrializado", ((Report) current).indexI);
                        values.put("margarina", ((Report) current).indexJ);
                        values.put("outros", ((Report) current).indexK);

                        values.put("periodo", ((Report) current).title);
                        // save reads supervisor.order and label directly, while load sets them
                        // through setOrder and setName.
                        values.put("super_codigo", ((Report) current).supervisor.order);
                        values.put("super_nome", ((Report) current).supervisor.label);

                        values.put("vend_codigo", ((Report) current).seller.code);
                        values.put("vend_nome", ((Report) current).seller.name);

                        values.put("total_vendas", ((Report) current).valueP);
                        values.put("total_vendas_mes", ((Report) current).achieved);
                        values.put("media_trimestre", ((Report) current).quarterAverage);
                        values.put("falta_atingir_valor", ((Report) current).missingPercent);
                        values.put("falta_atingir_percentual", ((Report) current).trend);
                        values.put("meta_real", ((Report) current).monthTarget);
                        values.put("meta_mes", ((Report) current).weekTarget);
                        values.put("meta_semana", ((Report) current).dayTarget);
                        values.put("meta_dia", ((Report) current).achievedValue);
                        values.put("dias_uteis_mes", ((Report) current).monthBusinessDays);
                        values.put("dias_uteis_trabalhados", ((Report) current).weekBusinessDays);
                        values.put("realizado_valor", ((Report) current).monthTargetGoal);
                        values.put("realizado_percentual", ((Report) current).missingValue);
                        values.put("tendencia_valor", ((Report) current).trendPercent);
                        values.put("tendencia_percentual", ((Report) current).valueD2);
                        values.put("fab_codigo", ((Report) current).manufacturer.index);
                        values.put("fab_nome", ((Report) current).manufacturer.label);

                        database.insert("meta", null, values);
                    }
                }
                break;
            case 1:

                if ((expCount > 0 && items.size() > 0 && items.size() == expCount) || (expCount == 0 && items.size() > 0)) {
                    if (items.size() > 0) {
                        database.delete("empresa", null, null);
                    }

                    ContentValues values = new ContentValues();

                    for (int i = 0; i < items.size(); i++) {
                        current = (AppConfig) items.get(i);
                        // The mapping is paired with load's: telefone stores token and email
                        // stores password, and load reads those columns back into the same fields.
                        values.put("id", ((AppConfig) current).version);
                        values.put("nome", ((AppConfig) current).login);
                        values.put("endereco", ((AppConfig) current).company.street);
                        values.put("numero", ((AppConfig) current).company.number);
                        values.put("bairro", ((AppConfig) current).company.neighborhood);
                        values.put("codigo_cidade", ((AppConfig) current).company.city.id);
                        values.put("cep", ((AppConfig) current).company.zipCode);
                        values.put("cnpj", ((AppConfig) current).companyId.cnpj);
                        values.put("nome_fantasia", ((AppConfig) current).companyId.tradeName);

                        values.put("telefone", ((AppConfig) current).token);
                        // logo and base_url are put only when non-empty, with double quotes
                        // stripped, so "\"a\"" becomes a. Because values is reused, a later row
                        // with an empty value keeps what an earlier row put, and before any value
                        // is put the column is left out of the insert.
                        if (((AppConfig) current).logoUrl != null && !((AppConfig) current).logoUrl.isEmpty())
                            values.put("logo", ((AppConfig) current).logoUrl.replace("\"", ""));
                        values.put("email", ((AppConfig) current).password);
                        if (((AppConfig) current).serviceUrl != null && !((AppConfig) current).serviceUrl.isEmpty())
                            values.put("base_url", ((AppConfig) current).serviceUrl.replace("\"", ""));
                        database.insert("empresa", null, values);
                    }
                }

                break;
            case 0:

                if ((expCount > 0 && items.size() > 0 && items.size() == expCount) || (expCount == 0 && items.size() > 0)) {

                    if (items.size() > 0) {
                        database.delete("cobranca", null, null);
                    }

                    ContentValues values = new ContentValues();
                    // numero is a running count from 1 in list order rather than a value from the
                    // Installment, so three installments get 1, 2 and 3; load reads column 0 and
                    // discards it.
                    count = 0;

                    for (int i = 0; i < items.size(); i++) {

                        current = (Installment) items.get(i);

                        count++;
                        values.put("numero", count);
                        values.put("numero_pedido", ((Installment) current).dueInfo.order.orderNumber);
                        values.put("numero_doc", ((Installment) current).details.description);
                        values.put("tipo_cobranca", ((Installment) current).details.schedule.code);
                        values.put("nome_subconta", ((Installment) current).details.schedule.label);
                        // Dates are stored as text through AppUtils.formatDateTime, and load turns
                        // them back with AppUtils.parseDateTime.
                        values.put("vencimento", AppUtils.formatDateTime(((Installment) current).details.paymentDate));
                        values.put("codigo_cliente", ((Installment) current).dueInfo.customer.id);
                        values.put("data", AppUtils.formatDateTime(((Installment) current).dueInfo.startDate));
                        values.put("valor_parcela", ((Installment) current).details.amount);
                        values.put("valor_pagto_parcial", ((Installment) current).paidAmount);
                        values.put("numero_conta_receber", ((Installment) current).dueInfo.visitId);
                        values.put("numero_parcela_conta_receber", ((Installment) current).details.number);
                        values.put("juros", ((Installment) current).details.fine);
                        values.put("liberado", ((Installment) current).details.days);
                        values.put("data_serv", AppUtils.formatDateTime(((Installment) current).dueInfo.endDate));
                        values.put("tolerancia", ((Installment) current).dueInfo.status);

                        database.insert("cobranca", null, values);
                    }
                }

                break;
        }
    }

    /**
     * Returns the tabela_preco row with the given code as a Node, plus its discount tiers from
     * tabela_preco_desc_perde_ganha. When no row matches, the Node comes back as new Node() left
     * it, and no tiers are read. If several rows share the code, only the first is used.
     */
    public final Node findPriceTable(int code, int condCode) {
        Node node;

        // Splitting on a comma followed by one whitespace gives the ten column names, read below
        // by index 0 to 9 in this order.
        String[] fields1 = "codigo, nome, desconto, acrescimo, promocao, acrescimo_pf, qtd_de, qtd_ate, hab_escala, teto_negociacao".split(",\\s");

        // Query the price table with the given code.
        Cursor cursor =
                database.query(
                        "tabela_preco", fields1,
                        "codigo = ?",
                        new String[]{Integer.toString(code)},
                        null, null, null);

        node = new Node();
        // On a fresh cursor, moveToNext moves to the first row; false means no price table has
        // this code.
        if (cursor.moveToNext()) {
            node.id = cursor.getInt(0);
            node.title = cursor.getString(1);
            node.minX = cursor.getFloat(2);
            node.minY = cursor.getFloat(3);
            node.flags = cursor.getInt(4);
            node.width = cursor.getFloat(5);
            node.height = cursor.getFloat(6);
            node.left = cursor.getFloat(7);
            node.top = cursor.getInt(8);
            node.depth = cursor.getFloat(9);

            // Without a payment condition, the price table code is used instead.
            if (condCode <= 0) {
                condCode = code;
            }

            String[] fields2 = "ordem, tipo, percentual, qtd_ativar".split(",\\s");

            // Tiers are looked up by condition code, so findPriceTable(4, 0) reads table 4 and the
            // tiers of condition 4, while findPriceTable(4, 12) reads the tiers of condition 12;
            // the query gives no ordering.
            Cursor cursor2 =
                    database.query(
                            "tabela_preco_desc_perde_ganha", fields2,
                            "codigo_condicao_pagamento = ?",
                            new String[]{Integer.toString(condCode)},
                            null, null, null);

            try {
                while (cursor2.moveToNext()) {
                    Totals totals = new Totals();
                    // ordem goes to count, tipo to quantity, percentual to average and qtd_ativar
                    // to sum, each tier appended to node.discounts.
                    totals.count = cursor2.getInt(0);
                    totals.quantity = cursor2.getInt(1);
                    totals.average = cursor2.getFloat(2);
                    totals.sum = cursor2.getFloat(3);

                    node.discounts.add(totals);
                }
            } finally {
                // Closed in finally so the tier cursor is released even when a read throws.
                cursor2.close();
            }
        }
        cursor.close();

        return node;
    }

    /**
     * Clears items and refills it from the kind's table, one new object per row in the query's
     * sort order. If a read throws, the cursor is still closed and the exception propagates,
     * leaving items empty or partly filled.
     */
    public final void load() {
        switch (kind) {
            default: {
                items.clear();

                String[] fields = "codigo, nome, desconto, acrescimo, promocao, acrescimo_pf, qtd_de, qtd_ate, hab_escala, teto_negociacao"

                        .split(",\\s");

                // The default branch, also taken for kind 3, lists every price table sorted by
                // nome.
                Cursor cursor =
                        database.query(
                                "tabela_preco", fields,
                                null, null, null, // don't group the rows
                                null, // don't filter by row groups
                                "nome");

                try {
                    while (cursor.moveToNext()) {
                        Node node = new Node();
                        node.id = cursor.getInt(0);
                        node.title = cursor.getString(1);
                        node.minX = cursor.getFloat(2);
                        node.minY = cursor.getFloat(3);
                        node.flags = cursor.getInt(4);
                        node.width = cursor.getFloat(5);
                        node.height = cursor.getFloat(6);
                        node.left = cursor.getFloat(7);
                        node.top = cursor.getInt(8);
                        node.depth = cursor.getFloat(9);

                        this.items.add(node);
                    }
                } finally {
                    cursor.close();
                }
            }
            break;
            case 2: {

                items.clear();

                // The column order must match the index reads below: index 11, periodo, goes to
                // title, and index 32, fab_nome, goes to manufacturer.label.
                String[] fields = ("qtd_total_itens, positivacao_cpf, positivacao_cnpj, media_liquida_cli_sku, media_bruta_cli_sku,"
                        + " pos_mes_anterior, pos_total, mix_valor, industrializado, margarina, outros,"

                        + " periodo, super_codigo, super_nome, vend_codigo, vend_nome, total_vendas, total_vendas_mes,"
                        + " media_trimestre, falta_atingir_valor, falta_atingir_percentual, meta_real,"
                        + " meta_mes, meta_semana, meta_dia, dias_uteis_mes, dias_uteis_trabalhados, realizado_valor,"
                        + " realizado_percentual, tendencia_valor, tendencia_percentual, fab_codigo, fab_nome").split(",\\s");

                // Rows are sorted by supervisor name, then seller name.
                Cursor cursor =
                        database.query(
                                "meta", fields,
                                null, null, null, // don't group the rows
                                null, // don't filter by row groups
                                "super_nome, vend_nome");

                try {
                    while (cursor.moveToNext()) {
                        Report report = new Report();
                        report.countA = cursor.getInt(0);
                        report.countB = cursor.getInt(1);
                        report.countC = cursor.getInt(2);
                        report.valueD = cursor.getDouble(3);
                        report.valueE = cursor.getDouble(4);
                        report.flagF = cursor.getInt(5);
                        report.indexG = cursor.getInt(6);
                        report.indexH = cursor.getInt(7);
                        report.indexI = cursor.getInt(8);
                        report.indexJ = cursor.getInt(9);
                        report.indexK = cursor.getInt(10);

                        report.title = cursor.getString(11);
                        report.supervisor.setOrder(cursor.getInt(12));
                        report.supervisor.setName(cursor.getString(13));

                        report.seller.code = cursor.getInt(14);
                        report.seller.name = cursor.getString(15);

                        report.valueP = cursor.getDouble(16);
                        report.achieved = cursor.getDouble(17);
                        report.quarterAverage = cursor.getDouble(18);
                        report.missingPercent = cursor.getDouble(19);
                        report.trend = cursor.getDouble(20);
                        report.monthTarget = cursor.getDouble(21);
                        report.weekTarget = cursor.getDouble(22);
                        report.dayTarget = cursor.getDouble(23);
                        report.achievedValue = cursor.getDouble(24);
                        report.monthBusinessDays = cursor.getInt(25);
                        report.weekBusinessDays = cursor.getInt(26);
                        report.monthTargetGoal = cursor.getDouble(27);
                        report.missingValue = cursor.getDouble(28);
                        report.trendPercent = cursor.getDouble(29);
                        report.valueD2 = cursor.getDouble(30);
                        report.manufacturer.index = cursor.getInt(31);
                        report.manufacturer.label = cursor.getString(32);

                        this.items.add(report);
                    }
                } finally {
                    cursor.close();
                }
            }
            break;
            case 1: {
                items.clear();

                String[] fields = (
                        "e.id, e.nome, e.email, e.telefone, e.endereco, e.numero, "
                                + " e.bairro, e.codigo_cidade, e.cep, e.logo, e.base_url, cid.nome As cidade, e.cnpj, e.nome_fantasia")
                        .split(",\\s");

                // An inner join on codigo_cidade leaves out any company whose city code has no
                // cidade row, and fields[11] brings the city name as cidade into
                // company.city.name. Rows are sorted by e.nome.
                Cursor cursor =
                        database.rawQuery("SELECT  "
                                        + fields[0] + ", " + fields[1] + ", " + fields[2] + ", " + fields[3] + ", " + fields[4] + ", " + fields[5] // 6 elements
                                        + ", " + fields[6] + ", " + fields[7] + ", " + fields[8] + ", " + fields[9] + ", " + fields[10] + ", " + fields[11] // 12 elements
                                        + ", " + fields[12] + ", " + fields[13]
                                        + " FROM   empresa e, cidade cid "
                                        + "WHERE  e.codigo_cidade = cid.codigo "
                                        + "ORDER BY e.nome",
                                null);

                try {
                    while (cursor.moveToNext()) {
                        AppConfig config = new AppConfig();
                        config.version = cursor.getInt(0);
                        config.login = cursor.getString(1);
                        config.password = cursor.getString(2);
                        config.token = cursor.getString(3);
                        config.company.street = cursor.getString(4);
                        config.company.number = cursor.getString(5);
                        config.company.neighborhood = cursor.getString(6);
                        config.company.city.id = cursor.getInt(7);
                        config.company.zipCode = cursor.getString(8);
                        config.logoUrl = cursor.getString(9);
                        config.serviceUrl = cursor.getString(10);
                        config.company.city.name = cursor.getString(11);
                        config.companyId.cnpj = cursor.getString(12);
                        config.companyId.tradeName = cursor.getString(13);

                        this.items.add(config);
                    }
                } finally {
                    cursor.close();
                }
            }
            break;
            case 0: {

                items.clear();

                // Joins each installment to its client and the client's city, so installments
                // whose client or city row is missing are not loaded. Rows are sorted by client
                // name, client code and due date.
                String sql = "SELECT c.numero, c.numero_pedido, c.numero_doc, c.tipo_cobranca,        c.nome_subconta, c.vencimento, c.numero_conta_receber, cl.codigo_cidade, ci.nome,        c.codigo_cliente, cl.nome as cliente, cl.credito, cl.telefone, c.data, c.valor_parcela,        c.valor_pagto_parcial, c.numero_parcela_conta_receber, c.juros, c.liberado, c.data_serv,        c.tolerancia FROM  cobranca c, cliente cl, cidade ci                               WHERE c.codigo_cliente = cl.codigo AND cl.codigo_cidade = ci.codigo   ORDER BY cliente, c.codigo_cliente, vencimento                        ";

                Cursor cursor = database.rawQuery(sql, null);
                try {
                    while (cursor.moveToNext()) {
                        Installment installment = new Installment();

                        InstallmentDetails details = installment.details;
                        Visit visit = installment.dueInfo;
                        // 0 - numero
                        cursor.getInt(0);
                        visit.order.orderNumber = cursor.getInt(1);
                        details.description = cursor.getString(2);

                        CodeEntry entry = details.schedule;
                        entry.code = cursor.getInt(3);
                        entry.label = cursor.getString(4);

                        details.paymentDate = AppUtils.parseDateTime(cursor.getString(5));
                        visit.visitId = cursor.getInt(6);

                        Customer customer = visit.customer;
                        // The query's cl.codigo_cidade, ci.nome, cl.credito and cl.telefone, at
                        // indexes 7, 8, 11 and 12, fill the customer's city id, city name, total
                        // and street.
                        customer.identity.city.id = cursor.getInt(7);
                        customer.identity.city.name = cursor.getString(8);
                        customer.id = cursor.getInt(9);
                        customer.name = cursor.getString(10);
                        customer.total = cursor.getFloat(11);
                        customer.street = cursor.getString(12);

                        visit.startDate = AppUtils.parseDateTime(cursor.getString(13));

                        details.amount = cursor.getFloat(14);
                        installment.paidAmount = cursor.getFloat(15);
                        details.number = cursor.getInt(16);
                        details.fine = cursor.getDouble(17);
                        details.days = cursor.getInt(18);
                        visit.endDate = AppUtils.parseDateTime(cursor.getString(19));
                        // status comes back from tolerancia, the column save writes it to.
                        visit.status = cursor.getInt(20);

                        this.items.add(installment);
                    }
                } finally {
                    cursor.close();
                }
            }
            break;
        }
    }

    /**
     * Every branch returns the same items list, whatever the kind.
     */
    public final ArrayList getItems() {
        switch (kind) {
            case 0:
                return items;
            case 1:
                return items;
            case 2:
                return items;
            default:
                return items;
        }
    }

    /**
     * The installments of kind 0 (cobranca), as the collection screens read them.
     */
    public final ArrayList<Installment> getInstallments() {
        // The raw list is converted without a check; its elements are Installment only when kind
        // is 0 and load has run, and otherwise a cast fails where an element is read.
        return getItems();
    }

    /**
     * The company rows of kind 1 (empresa).
     */
    public final ArrayList getConfigs() {
        return getItems();
    }

    /**
     * The goals of kind 2 (meta), and their reload.
     */
    public final ArrayList getGoals() {
        return getItems();
    }

    public final void refresh() {
        // Reloads into the same list object, so lists handed out earlier show the new rows.
        load();
    }

    /**
     * Reads the distinct rows of baixa_parcela as InstallmentPayment values in the shape that
     * buildXml writes.
     * A null conta_caixa becomes -1 through COALESCE, which then appears as <cc>-1</cc>.
     */
    public final ArrayList getBaixas() {

        // Builds a new list on each call and leaves items untouched.
        ArrayList payments = new ArrayList();
        // DISTINCT spans all four columns, so identical rows merge: two rows (5, 2, null, 10.0)
        // yield one InstallmentPayment with cashAccount -1.
        Cursor cursor =
                database.rawQuery("SELECT DISTINCT numero_conta_receber, numero_parcela, COALESCE(conta_caixa, -1), valor "
                                + "FROM baixa_parcela ",
                        null);
        try {
            while (cursor.moveToNext()) {
                InstallmentPayment payment = new InstallmentPayment();
                payment.receivableNumber = cursor.getInt(0);
                payment.installmentNumber = cursor.getInt(1);
                payment.cashAccount = cursor.getInt(2);
                payment.amount = cursor.getDouble(3);

                payments.add(payment);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return payments;
    }

    /**
     * Every branch assigns the same way; the new list replaces the reference, so lists handed out
     * earlier by getItems stop following later loads.
     */
    public final void setItems(ArrayList items) {
        switch (kind) {
            case 0:
                this.items = items;
                break;
            case 1:
                this.items = items;
                break;
            case 2:
                this.items = items;
                break;
            case 3:
                this.items = items;
                break;
            default:
                this.items = items;
                break;
        }
    }

}
