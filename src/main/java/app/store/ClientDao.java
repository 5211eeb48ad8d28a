/*
 * Reads and writes client records in the local SQLite database and turns them into XML for upload.
 * Rows from cliente joined with cidade go through readClients into Customer objects:
 * loadAllClients fills the shared clients list, while find and searchCustomers fill fresh lists.
 * saveAllClients writes the same fields back. loadNewClients fills the same clients list from
 * cliente_pda, and buildClientXml serialises that list, so loadNewClients has to run first for the
 * XML to hold those clients. Non-visit occurrences in nao_positivacao_cliente are read, deleted
 * and serialised, and open order totals, installments and device-registered client codes are
 * queried per customer.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.util.Log;


import app.repository.AppRepository;
import app.listener.ConfigFactory;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Installment;
import app.sales.Occurrence;
import app.sales.TwoPartValue;
import app.text.TextBuilder;
import app.util.PathBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class ClientDao extends AppRepository {
    /**
     * Opened once in the constructor; every query, delete and insert below goes through this one
     * handle.
     */
    public final SQLiteDatabase database;
    /**
     * Holds whatever list the inherited customers field refers to when this object is built.
     * loadAllClients and loadNewClients fill this list in place rather than replacing it, so the
     * shared object keeps their results.
     */
    public ArrayList clients = customers;
    public ArrayList<Customer> cache = new ArrayList<>();
    /**
     * Set by saveAllClients to each client as it is written, and left on the last one. The catch
     * block there reads its id to report the row that failed.
     */
    public Customer currentClient;

    public ClientDao(Context context) {
        super(context);
        // Assigned after super(context) has run, so the inherited openDatabase can be used; every
        // other method depends on this handle being set.
        database = openDatabase();
    }

    /**
     * Builds the non-visit upload XML, one <np> element per Occurrence in list order. Each element
     * holds the seller code from config (the same for every element), the customer id, the reason
     * code, the formatted date and the two check-in flags in <chk> and <chk2>. An empty list
     * leaves only "<l>" to be passed to ConfigFactory.wrap with the closing tag. The list is raw,
     * so an element that is not an Occurrence throws ClassCastException.
     */
    public static String buildNaoPositivacaoXml(Config config, ArrayList array) {
        String result = "<l>";
        for (int i = 0; i < array.size(); i++) {
            // The text built so far seeds a new builder on each pass, and result is replaced by
            // that text plus this element at the end of the loop.
            StringBuilder builder = TextBuilder.start(result);
            Occurrence occurrence = (Occurrence) array.get(i);
            int sellerCode = config.seller.code;
            StringBuilder item = new StringBuilder("<np><cv>");
            item.append(sellerCode);
            item.append("</cv><cc>");
            item.append(occurrence.customer.id);
            item.append("</cc><cm>");
            item.append(occurrence.reason.code);
            item.append("</cm><dt>");
            item.append(AppUtils.formatDateTime(occurrence.date));
            item.append("</dt><chk>");
            // The active flag is written through TextBuilder.appendFlag, which also receives the
            // tag text between <chk> and <chk2>. The flagged flag is converted with AppUtils.toInt
            // just after.
            TextBuilder.appendFlag(occurrence.active, item, "</chk><chk2>");
            result = builder.append(item.append(AppUtils.toInt(Boolean.valueOf(occurrence.flagged))).append("</chk2></np>").toString())
                    .toString();
        }
        // The closing tag is handed to ConfigFactory.wrap together with all the elements built
        // above.
        return ConfigFactory.wrap(result, "</l>");
    }

    /**
     * Fills clientArray from a cursor whose columns follow the 37-column client SELECT used by
     * find, loadAllClients and searchCustomers, in that exact order. Changing any of those
     * column lists means changing the indexes here. The list is cleared first, so an empty cursor
     * leaves it empty.
     */
    public static void readClients(Cursor data, ArrayList clientArray) {
        clientArray.clear();
        while (data.moveToNext()) {
            Customer client = new Customer();
            client.id = data.getInt(0);
            client.name = data.getString(1);
            client.identity.street = data.getString(2);
            client.identity.number = data.getString(3);
            client.identity.complement = data.getString(4);
            client.identity.neighborhood = data.getString(5);
            client.identity.city.name = data.getString(6);
            client.identity.city.unit.payload = data.getString(7);
            client.identity.landmark = data.getString(8);
            // an 11-character document is read as a person's, anything else as a company's
            if (data.isNull(9) || data.getString(9).trim().length() != 11) {
                // A null document stays null and is not trimmed. A company row also reads state
                // registration and trade name from columns 11 and 12. A person row reads only the
                // RG from column 10, so its tradeName is not set here.
                client.contact.cnpj = data.isNull(9) ? null : data.getString(9).trim();
                client.contact.stateRegistration = data.getString(11);
                client.contact.tradeName = data.getString(12);
            } else {
                client.document.cpf = data.getString(9).trim();
                client.document.rg = data.getString(10);
            }
            client.emailAddress = data.getString(13);
            client.identity.zipCode = data.getString(14);
            // Column 15 (nao_eh_carteira) is read and discarded. It still has to stay in every
            // SELECT so the later indexes keep their positions.
            data.getInt(15);
            client.total = data.getFloat(16);
            // A null plan code leaves the Customer's existing value in place instead of reading
            // the null as a number; column 27 is handled the same way.
            if (!data.isNull(17)) {
                client.paymentPlanCode = data.getInt(17);
            }
            // Column 18 is telefone in the SELECT and lands in street, and columns 21 and 22
            // (telefone2, telefone3) land in number and complement. saveAllClients writes these
            // fields back to the same columns.
            client.street = data.getString(18);
            // Column 19 is positivado, stored in parcelCount. saveAllClients maps parcelCount back
            // to positivado.
            client.parcelCount = data.getInt(19);
            client.visitDay = data.getInt(20);
            client.number = data.getString(21);
            client.complement = data.getString(22);
            client.category.setOrder(data.getInt(23));
            client.category.setName(data.getString(24));
            // data_ult_pedido is stored as text and parsed here. saveAllClients writes it with
            // AppUtils.formatDateTime.
            client.lastOrderDate = AppUtils.parseDateTime(data.getString(25));
            client.city = data.getString(26);
            if (!data.isNull(27)) {
                client.priceTableCode = data.getInt(27);
            }
            // Column 28 is numero_rota. It is kept in payment.index, which buildClientXml also
            // sends as <rota>.
            client.payment.index = data.getInt(28);
            client.hasNonInvoicedOrders = data.getInt(29);
            client.negative = data.getInt(30);
            client.company = data.getString(31);
            client.reference = data.getString(32);
            client.identity.latitude = data.getString(33);
            client.identity.longitude = data.getString(34);
            client.minValue = data.getDouble(35);
            client.observation = data.getString(36);
            clientArray.add(client);
        }
    }

    /**
     * Replaces the cliente table with the given list and returns the ids that failed to insert,
     * each followed by a dash. The table is emptied only when the list has at least one entry, so
     * an empty list keeps the existing rows and returns "". Each row is inserted on its own, so a
     * failure is logged and the remaining clients are still written. Example: if clients 5 and 9
     * throw, the result is "5-9-".
     */
    public final String saveAllClients(ArrayList array) {
        int count = array.size();
        String ids = "";
        double value;
        if (count > 0 && array.size() > 0) {
            database.delete("cliente", null, null);
        }
        // One ContentValues is reused. Clearing it on each pass stops a column from the previous
        // client staying in the next row, such as insc_estadual from a company carried into a
        // following person row that only puts rg.
        ContentValues val = new ContentValues();
        for (int i = 0; i < array.size(); i++) {
            currentClient = (Customer) array.get(i);
            val.clear();
            try {
                val.put("codigo", Integer.valueOf(currentClient.id));
                val.put("nome", currentClient.name);
                val.put("endereco", currentClient.identity.street);
                val.put("numero", currentClient.identity.number);
                val.put("complemento", currentClient.identity.complement);
                val.put("bairro", currentClient.identity.neighborhood);
                Integer field0 = Integer.valueOf(currentClient.identity.city.id);
                String field10 = "codigo_cidade";
                val.put(field10, field0);
                val.put("cep", currentClient.identity.zipCode);
                // Both kinds of document go into cpf_cnpj. readClients later tells them apart
                // again by their trimmed length of 11.
                if (!currentClient.hasValidDocument()) {
                    String field3 = "cpf_cnpj";
                    val.put(field3, currentClient.contact.cnpj);
                    field3 = "insc_estadual";
                    val.put(field3, currentClient.contact.stateRegistration);
                } else {
                    field10 = "cpf_cnpj";
                    val.put(field10, currentClient.document.cpf);
                    field10 = "rg";
                    val.put(field10, currentClient.document.rg);
                }
                val.put("nome_fantasia", currentClient.contact.tradeName);
                val.put("email", currentClient.emailAddress);
                val.put("ponto_referencia", currentClient.identity.landmark);
                field10 = "credito";
                val.put(field10, Double.valueOf(currentClient.total));
                field10 = "cod_plano_pagto";
                val.put(field10, Integer.valueOf(currentClient.paymentPlanCode));
                field10 = "telefone";
                val.put(field10, currentClient.street);
                field10 = "telefone2";
                val.put(field10, currentClient.number);
                field10 = "telefone3";
                val.put(field10, currentClient.complement);
                field10 = "positivado";
                val.put(field10, Integer.valueOf(currentClient.parcelCount));
                field10 = "dia_visita";
                val.put(field10, Integer.valueOf(currentClient.visitDay));
                TwoPartValue category = currentClient.category;
                int categoryCode;
                // Every branch value gives category.order, so the stored cat_codigo is the value
                // readClients set through setOrder from column 23. The name switch below does the
                // same with label.
                switch (category.branch) {
                    case 0:
                        categoryCode = category.order;
                        break;
                    default:
                        categoryCode = category.order;
                        break;
                }
                field10 = "cat_codigo";
                val.put(field10, Integer.valueOf(categoryCode));
                TwoPartValue categoryNameSource = currentClient.category;
                String categoryName;
                switch (categoryNameSource.branch) {
                    case 0:
                        categoryName = categoryNameSource.label;
                        break;
                    default:
                        categoryName = categoryNameSource.label;
                        break;
                }
                field10 = "cat_nome";
                val.put(field10, categoryName);
                field10 = "data_ult_pedido";
                // The date goes back as text in the format AppUtils.parseDateTime reads in
                // readClients.
                val.put(field10, AppUtils.formatDateTime(currentClient.lastOrderDate));
                field10 = "responsavel";
                val.put(field10, currentClient.city);
                field10 = "cod_tabela_preco";
                val.put(field10, Integer.valueOf(currentClient.priceTableCode));
                field10 = "numero_rota";
                val.put(field10, Integer.valueOf(currentClient.payment.index));
                field10 = "tem_ped_nao_fat";
                val.put(field10, Integer.valueOf(currentClient.hasNonInvoicedOrders));
                field10 = "negativado";
                val.put(field10, Integer.valueOf(currentClient.negative));
                field10 = "empresa";
                val.put(field10, currentClient.company);
                field10 = "referencia";
                val.put(field10, currentClient.reference);
                field10 = "latitude";
                val.put(field10, currentClient.identity.latitude);
                field10 = "longitude";
                val.put(field10, currentClient.identity.longitude);
                field10 = "valor_minimo";
                value = currentClient.minValue;
                val.put(field10, Double.valueOf(value));
                field10 = "observacao";
                val.put(field10, currentClient.observation);
                SQLiteDatabase field2 = database;
                // insertOrThrow raises on a failed insert, where insert would only return -1. That
                // is what sends a failing client into the catch block and into the returned id
                // list.
                field2.insertOrThrow("cliente", null, val);
            } catch (Exception e) {
                android.util.Log.e("Insert Cliente", e.toString());
                StringBuilder sb = new StringBuilder();
                sb.append(ids);
                // The id passes through a double and back to int, so the text is the plain
                // integer, e.g. id 42 adds "42-".
                value = (double)currentClient.id;
                sb.append(Integer.toString((int)value)).append("-");
                ids = sb.toString();
            }
        }
        return ids;
    }

    /**
     * Sums quantity times price over the items of this customer's orders that have not been sent
     * (enviado IS NULL). A positive orderCode leaves that order's items out, and zero or less
     * includes every unsent order. Example: unsent orders worth 100 and 50, with orderCode naming
     * the second, give 100.0.
     */
    public final double getOpenOrdersTotal(int customerCode, int orderCode) {
        SQLiteDatabase database1 = database;
        Cursor cursor;
        if (orderCode <= 0) {
            cursor = database1.rawQuery("SELECT SUM(i.quantidade * i.valor) AS valor FROM    item_pedido i, pedido p WHERE   i.numero_pedido = p.numero AND         p.enviado IS NULL AND         p.codigo_cliente = " + Integer.toString(customerCode), null);
        } else {
            cursor = database1.rawQuery("SELECT SUM(i.quantidade * i.valor) AS valor FROM    item_pedido i, pedido p WHERE   i.numero_pedido = p.numero AND         p.enviado IS NULL AND         p.codigo_cliente = " + Integer.toString(customerCode) + "        AND p.numero <> " + Integer.toString(orderCode), null);
        }
        Double value = Double.valueOf(0.0);
        try {
            while (true) {
                boolean b = cursor.moveToNext();
                if (!b) {
                    break;
                }
                // SUM yields a single row. It is added only when its integer reading is above
                // zero, so with no unsent items the result stays 0.0, and so does a total whose
                // integer part is 0.
                if (cursor.getInt(0) > 0) {
                    value += Double.valueOf(cursor.getDouble(0));
                }
            }
        } finally {
            cursor.close();
        }
        return value.doubleValue();
    }

    /**
     * Looks up one client by customer.id with the 37-column SELECT that readClients expects. On a
     * match, a new Customer built from the row is returned. With no match, or when the city join
     * finds no cidade row, the argument comes back unchanged.
     */
    public final Customer find(Customer customer) {
        ArrayList clientArray = new ArrayList();
        String sql = "SELECT c.codigo, c.nome, c.endereco, c.numero, c.complemento, c.bairro, cid.nome cidade, cid.sigla_estado, c.ponto_referencia, c.cpf_cnpj, c.rg, c.insc_estadual, c.nome_fantasia, c.email, c.cep, c.nao_eh_carteira, c.credito, c.cod_plano_pagto, c.telefone, c.positivado, c.dia_visita, c.telefone2, c.telefone3, c.cat_codigo, c.cat_nome, c.data_ult_pedido, c.responsavel, c.cod_tabela_preco, c.numero_rota, c.tem_ped_nao_fat, c.negativado, c.empresa, c.referencia, c.latitude, c.longitude, c.valor_minimo, c.observacao FROM   cliente c, cidade cid WHERE  c.codigo_cidade = cid.codigo AND c.codigo = "
                + customer.id + " ORDER BY c.nome, c.dia_visita";
        Cursor data = database.rawQuery(sql, null);
        try {
            readClients(data, clientArray);
            // If several rows matched, only the first in name and visit-day order would be
            // returned.
            if (clientArray.size() > 0) {
                customer = (Customer) clientArray.get(0);
            }
        } finally {
            data.close();
        }
        return customer;
    }

    /**
     * Replaces customer.installments with this client's cobranca rows in installment-number order
     * and returns the same object it was given. An id with no rows leaves the list empty.
     */
    public final Customer loadInstallments(Customer customer) {
        String sql = "SELECT numero, vencimento, valor_parcela, valor_pagto_parcial, liberado, data_serv, tolerancia FROM cobranca WHERE codigo_cliente = " + customer.id + " ORDER BY numero";
        Cursor cursor = database.rawQuery(sql, null);
        try {
            customer.installments.clear();
            while (cursor.moveToNext()) {
                Installment installment = new Installment();
                // Column 0 (numero) is read and discarded; it only orders the rows.
                cursor.getInt(0);
                installment.details.paymentDate = AppUtils.parseDateTime(cursor.getString(1));
                installment.details.amount = cursor.getFloat(2);
                installment.paidAmount = cursor.getFloat(3);
                // liberado is stored as details.days and tolerancia as dueInfo.status, both as
                // integers, while data_serv is parsed into dueInfo.endDate.
                installment.details.days = cursor.getInt(4);
                installment.dueInfo.endDate = AppUtils.parseDateTime(cursor.getString(5));
                installment.dueInfo.status = cursor.getInt(6);
                customer.installments.add(installment);
            }
        } finally {
            cursor.close();
        }
        return customer;
    }

    /**
     * Returns the cliente_pda code for a document, or -1 when no row matches. If several rows
     * share the document, the last one read wins. String.valueOf turns a null argument into the
     * text "null", which is then matched literally instead of being bound as null.
     */
    public final int findPdaClientCode(String cpfCnpj) {
        String sql = "SELECT codigo, nome  FROM cliente_pda  WHERE cpf_cnpj = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cpfCnpj)});
        int result = -1;
        try {
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Serialises the clients list, normally filled by loadNewClients, into one <cliente> element
     * per customer inside <clientes>. The credit fields, category, branch and inactive flag are
     * fixed values, and the registration date is the time of the call.
     */
    public final String buildClientXml(Config config) {
        // With an empty clients list, only this opening tag reaches the final wrap.
        String s = "<clientes>";
        for (int i = 0; i < clients.size(); i++) {
            Customer customer = (Customer) clients.get(i);
            String document;
            String stateRegistration = "";
            String rg = "";
            if (customer.hasValidDocument()) {
                document = customer.document.cpf;
                rg = customer.document.rg;
            } else {
                document = customer.contact.cnpj;
                stateRegistration = customer.contact.stateRegistration;
            }
            // Each tag is appended to the running text. Free-text fields pass through
            // AppUtils.removeAccents, while codes are appended as numbers.
            String client = TextBuilder.startWith(s, "<cliente><codigo>").append(customer.id).append("</codigo>").toString();
            String field16 = TextBuilder.startWith(client, "<nome>").append(AppUtils.removeAccents(customer.name)).append("</nome>").toString();
            String field15 = TextBuilder.startWith(field16, "<endereco>").append(AppUtils.removeAccents(customer.identity.street)).append("</endereco>").toString();
            String field14 = TextBuilder.startWith(field15, "<numero>").append(AppUtils.removeAccents(customer.identity.number)).append("</numero>").toString();
            String field13 = TextBuilder.startWith(field14, "<complemento>").append(AppUtils.removeAccents(customer.identity.complement)).append("</complemento>").toString();
            String field12 = TextBuilder.startWith(field13, "<bairro>").append(AppUtils.removeAccents(customer.identity.neighborhood)).append("</bairro>").toString();
            String field11 = TextBuilder.startWith(field12, "<codcidade>").append(customer.identity.city.id).append("</codcidade>").toString();
            String field10 = TextBuilder.startWith(field11, "<cep>").append(AppUtils.removeAccents(customer.identity.zipCode)).append("</cep>").toString();
            String field9 = TextBuilder.startWith(field10, "<pontoref>").append(AppUtils.removeAccents(customer.identity.landmark)).append("</pontoref>").toString();
            // Credit limit, credit, category, branch and inactive are the same in every element.
            // The registration date is taken anew for each client, so it can differ between
            // elements.
            String field8 = TextBuilder.startWith(field9, "<limitecred>").append("0.00").append("</limitecred>").toString();
            String field7 = TextBuilder.startWith(field8, "<credito>").append("0.00").append("</credito>").toString();
            String field6 = TextBuilder.startWith(field7, "<rota>").append(customer.payment.index).append("</rota>").toString();
            String field5 = TextBuilder.startWith(field6, "<categoria>").append(999).append("</categoria>").toString();
            String field4 = TextBuilder.startWith(field5, "<ramo>").append(999).append("</ramo>").toString();
            String field3 = TextBuilder.startWith(field4, "<datacad>").append(AppUtils.formatDateTime(new Date())).append("</datacad>").toString();
            String field2 = TextBuilder.startWith(field3, "<inativo>").append(1).append("</inativo>").toString();
            String field1 = TextBuilder.startWith(field2, "<cpfcnpj>").append(document).append("</cpfcnpj>").toString();
            String field0 = TextBuilder.startWith(field1, "<fantasia>").append(AppUtils.removeAccents(customer.contact.tradeName)).append("</fantasia>").toString();
            String field = TextBuilder.startWith(field0, "<uf>").append((String) customer.identity.city.unit.payload).append("</uf>").toString();
            // Only one of stateRegistration and rg is set per client, so the other stays "" and
            // gives an empty element. Both pass through xmlText, as do email, <pro>, <rep> and the
            // phone number.
            String field19 = TextBuilder.startWith(field, "<inscest>").append(xmlText(stateRegistration)).append("</inscest>").toString();
            String field18 = TextBuilder.startWith(field19, "<rg>").append(xmlText(rg)).append("</rg>").toString();
            String field17 = TextBuilder.startWith(field18, "<email>").append(xmlText(customer.emailAddress)).append("</email>").toString();
            // For seller code 12 the text starts "CLIENTE ENVIADO VIA PDA - VENDEDOR 12 - "
            // followed by the seller name, and the whole text is stripped of accents.
            s = TextBuilder.startWith(field17, "<observacao>").append(AppUtils.removeAccents("CLIENTE ENVIADO VIA PDA - VENDEDOR " + config.seller.code + " - " + config.seller.name)).append("</observacao>").toString();
            s = TextBuilder.startWith(s, "<pai></pai>").toString();
            s = TextBuilder.startWith(s, "<mae></mae>").toString();
            s = TextBuilder.startWith(s, "<naturalidade></naturalidade>").toString();
            s = TextBuilder.startWith(s, "<estcivil></estcivil>").toString();
            s = TextBuilder.startWith(s, "<conjuge></conjuge>").toString();
            s = TextBuilder.startWith(s, "<referencia></referencia>").toString();
            s = TextBuilder.startWith(s, "<atacado>0</atacado>").toString();
            s = TextBuilder.startWith(s, "<senha></senha>").toString();
            s = TextBuilder.startWith(s, "<codemp>1</codemp>").toString();
            // The state and zipCode fields carry the proprietario and representante columns that
            // loadNewClients reads, not a state or postcode.
            s = TextBuilder.startWith(s, "<pro>").append(xmlText(customer.state)).append("</pro>").toString();
            s = TextBuilder.startWith(s, "<rep>").append(xmlText(customer.zipCode)).append("</rep>").toString();
            s = TextBuilder.startWith(s, "<plano>").append(customer.paymentPlanCode).append("</plano>").toString();
            s = TextBuilder.startWith(s, "<tabela>").append(customer.priceTableCode).append("</tabela>").toString();
            // customer.street holds the telefone column from loadNewClients. A phone block of type
            // 2 is added only when that text is non-empty.
            if (customer.street.length() > 0) {
                s = PathBuilder.join(TextBuilder.startWith(s, "<telefone><telnumero>"), xmlText(customer.street),
                        "</telnumero><teltipo>2</teltipo><telcontato></telcontato><telcargo></telcargo></telefone>");
            }

            s = ConfigFactory.wrap(s, "</cliente>");
        }
        return ConfigFactory.wrap(s, "</clientes>");
    }

    /**
     * Escapes &, < and > so that typed text reads back from the XML as the same text. Null gives
     * "null", as appending it did.
     */
    private static String xmlText(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Refills the shared clients list with every client, ordered by name and then visit day.
     * Because of the inner join, a client whose codigo_cidade has no cidade row is left out.
     */
    public final void loadAllClients() {
        String sql = "SELECT c.codigo, c.nome, c.endereco, c.numero, c.complemento, c.bairro, cid.nome cidade, cid.sigla_estado, c.ponto_referencia, c.cpf_cnpj, c.rg, c.insc_estadual, c.nome_fantasia, c.email, c.cep, c.nao_eh_carteira, c.credito, c.cod_plano_pagto, c.telefone, c.positivado, c.dia_visita, c.telefone2, c.telefone3, c.cat_codigo, c.cat_nome, c.data_ult_pedido, c.responsavel, c.cod_tabela_preco, c.numero_rota, c.tem_ped_nao_fat, c.negativado, c.empresa, c.referencia, c.latitude, c.longitude, c.valor_minimo, c.observacao FROM   cliente c, cidade cid WHERE  c.codigo_cidade = cid.codigo ORDER BY c.nome, c.dia_visita";
        Cursor cursor = database.rawQuery(sql, null);
        try {
            readClients(cursor, clients);
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the clients registered on the device and not yet sent (enviado = 0) from cliente_pda
     * into the shared clients list, for buildClientXml. This mapping differs from readClients: the
     * city comes as an id rather than a name, insc_est_rg is one column used as state registration
     * or RG, and telefone, proprietario and representante go into street, state and zipCode.
     */
    public final void loadNewClients() {
        clients.clear();
        String sql = "SELECT codigo, nome, endereco, numero, complemento,  bairro, codigo_cidade, cep, ponto_referencia, cpf_cnpj,  insc_est_rg, nome_fantasia, email, telefone, numero_rota,  proprietario, representante, cod_plano_pagto, cod_tabela_preco  FROM cliente_pda  WHERE enviado = 0";
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Customer client = new Customer();
                client.id = cursor.getInt(0);
                client.name = cursor.getString(1);
                client.identity.street = cursor.getString(2);
                client.identity.number = cursor.getString(3);
                client.identity.complement = cursor.getString(4);
                client.identity.neighborhood = cursor.getString(5);
                client.identity.city.id = cursor.getInt(6);
                client.identity.zipCode = cursor.getString(7);
                client.identity.landmark = cursor.getString(8);
                // Same rule as readClients: only a trimmed 11-character document becomes a CPF,
                // with column 10 as the RG. Null or any other length is kept as a CNPJ, with
                // column 10 as the state registration.
                if (cursor.isNull(9) || cursor.getString(9).trim().length() != 11) {
                    client.contact.cnpj = cursor.isNull(9) ? null : cursor.getString(9).trim();
                    client.contact.stateRegistration = cursor.getString(10);
                } else {
                    client.document.cpf = cursor.getString(9).trim();
                    client.document.rg = cursor.getString(10);
                }
                client.contact.tradeName = cursor.getString(11);
                client.emailAddress = cursor.getString(12);
                client.street = cursor.getString(13);
                client.payment.index = cursor.getInt(14);
                client.state = cursor.getString(15);
                client.zipCode = cursor.getString(16);
                // Unlike readClients, the plan and price table codes are read by getInt without a
                // null check.
                client.paymentPlanCode = cursor.getInt(17);
                client.priceTableCode = cursor.getInt(18);
                clients.add(client);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the client SELECT with optional filters and returns a new list, leaving the shared
     * clients list as it was. todayOnly keeps clients whose visit day is today. A cityCode or
     * routeNumber above zero filters on that column, and zero or less skips that filter. All
     * filter values are ints, so only digits are added to the SQL text.
     */
    public final ArrayList searchCustomers(int cityCode, int routeNumber, boolean tradeNameFirst, boolean todayOnly) {
        ArrayList result = new ArrayList();
        StringBuilder filter = new StringBuilder();
        if (todayOnly) {
            filter.append(" AND c.dia_visita = ");

            GregorianCalendar calendar = new GregorianCalendar();
            int weekday;
            try {
                calendar.setTime(new Date());
                weekday = 7;
                // Maps Calendar's day constants to 1 for Sunday through 6 for Friday, and Saturday
                // keeps the preset 7. Example: on a Wednesday the filter becomes " AND
                // c.dia_visita = 4 ".
                switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        weekday = 1;
                        break;
                    case Calendar.MONDAY:
                        weekday = 2;
                        break;
                    case Calendar.TUESDAY:
                        weekday = 3;
                        break;
                    case Calendar.WEDNESDAY:
                        weekday = 4;
                        break;
                    case Calendar.THURSDAY:
                        weekday = 5;
                        break;
                    case Calendar.FRIDAY:
                        weekday = 6;
                        break;
                    case Calendar.SATURDAY:
                        break;
                    default:
                        weekday = 0;
                        break;
                }
            } catch (ParseException ex) {
                Log.e("Erro:", ex.toString());
                weekday = 0;
            }

            filter.append(weekday);
            filter.append(" ");
        }

        if (cityCode > 0) {
            filter.append(" AND c.codigo_cidade = ");
            filter.append(cityCode);
            filter.append(" ");
        }

        if (routeNumber > 0) {
            filter.append(" AND c.numero_rota = ");
            filter.append(routeNumber);
            filter.append(" ");
        }

        // With tradeNameFirst, nome_fantasia fills column 1 and nome fills column 12. readClients
        // then stores the trade name in name and, for company rows, the legal name in tradeName.
        // The ORDER BY still sorts on c.nome.
        String s1 = "c.nome_fantasia";
        String s2 = "c.nome";

        if (!tradeNameFirst) {
            s1 = "c.nome";
            s2 = "c.nome_fantasia";
        }

        StringBuilder query = new StringBuilder().append(
            "SELECT c.codigo, ").append(s1).append(", ").append(
            "c.endereco, ").append(
            "c.numero, ").append(
            "c.complemento, ").append(
            "c.bairro, ").append(
            "cid.nome cidade, ").append(
            "cid.sigla_estado, ").append(
            "c.ponto_referencia, ").append(
            "c.cpf_cnpj, ").append(
            "c.rg, ").append(
            "c.insc_estadual, ").append(
            s2).append(", ").append(
            "c.email, ").append(
            "c.cep, ").append(
            "c.nao_eh_carteira, ").append(
            "c.credito, ").append(
            "c.cod_plano_pagto, ").append(
            "c.telefone, ").append(
            "c.positivado, ").append(
            "c.dia_visita, ").append(
            "c.telefone2, ").append(
            "c.telefone3, ").append(
            "c.cat_codigo, ").append(
            "c.cat_nome, ").append(
            "c.data_ult_pedido, ").append(
            "c.responsavel, ").append(
            "c.cod_tabela_preco, ").append(
            "c.numero_rota, ").append(
            "c.tem_ped_nao_fat, ").append(
            "c.negativado, ").append(
            "c.empresa, ").append(
            "c.referencia, ").append(
            "c.latitude, ").append(
            "c.longitude, ").append(
            "c.valor_minimo, ").append(
            "c.observacao FROM   cliente c, cidade cid WHERE  c.codigo_cidade = cid.codigo ");

        // Each filter starts with AND, so it extends the base WHERE clause, and ORDER BY comes
        // last.
        String sql = PathBuilder.join(query, filter.toString(), " ORDER BY c.nome, c.dia_visita");
        Cursor data = database.rawQuery(sql, null);
        try {
            readClients(data, result);
        } finally {
            data.close();
        }
        return result;
    }

    /**
     * Deletes every non-visit record for the occurrence's client, whatever its date or reason. A
     * null occurrence clears the whole table.
     */
    public final void deleteNaoPositivacao(Occurrence occurrence) {
        if (occurrence != null) {
            database.delete("nao_positivacao_cliente", "codigo_cliente = " + occurrence.customer.id, null);
        } else {
            database.delete("nao_positivacao_cliente", null, null);
        }
    }

    /**
     * The inner joins drop any occurrence whose client or reason code has no matching row. Column
     * 2 is not used; active and flagged are the stored check-in flags (1 = true).
     */
    public final ArrayList<Occurrence> loadNaoPositivacao() {
        ArrayList<Occurrence> result = new ArrayList<>();
        String sql = "SELECT n.codigo_cliente, c.nome, n.codigo_vendedor, n.data, n.codigo_motivo, m.nome As motivo,  n.checkin, n.checkin_senha FROM   nao_positivacao_cliente n, cliente c, motivo_nao_atendimento m WHERE  n.codigo_cliente = c.codigo AND n.codigo_motivo = m.codigo ";
        Cursor data = database.rawQuery(sql, null);
        try {
            while (data.moveToNext()) {
                Occurrence occurrence = new Occurrence();
                occurrence.customer.id = data.getInt(0);
                occurrence.customer.name = data.getString(1);
                data.getInt(2);
                // The date is stored as text and parsed here. buildNaoPositivacaoXml writes it
                // back out with AppUtils.formatDateTime.
                occurrence.date = AppUtils.parseDateTime(data.getString(3));
                occurrence.reason.code = data.getInt(4);
                occurrence.reason.description = data.getString(5);
                occurrence.active = data.getInt(6) == 1;
                occurrence.flagged = data.getInt(7) == 1;
                result.add(occurrence);
            }
        } finally {
            data.close();
        }
        return result;
    }
}
