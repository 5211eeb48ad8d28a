/*
 * Runs the sync screen's Receber and Enviar buttons against the StandIn rule's local web service,
 * then checks the local SQLite tables and the calls that service recorded. Receiving goes through
 * receiveAll, which selects spinner position 0 and waits for conexao_concluida. The send tests
 * build unsent rows with the order DAO or raw ContentValues inserts, press a send button, then
 * compare the server's recorded parameters with the local rows left behind. Several tests then
 * stop the server, or point the settings at a free port, to check that the failing path shows
 * erro_conexao_nao_iniciada and keeps the data for a later send. The last test calls
 * WebServiceClient.invokeService directly and checks the fixed reply it returns for a SOAP fault.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.db;
import static tortador.ismobile.TestSupport.openSync;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.statusLines;
import static tortador.ismobile.TestSupport.waitForStatus;

import android.content.ContentValues;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 11 (sync screen): receive every list into its table, then send orders, visits, config, payments
 * and new customers, against the in-process stand-in sales web service; a send with it down (issue 14).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Receive all (spinner position 0, button Receber). */
    static void receiveAll(ActSincronizacao act) throws InterruptedException {
        // The receive finishes asynchronously, and its conexao_concluida line is the signal that
        // table counts are final.
        act.categorySpinner.setSelection(0);
        act.findViewById(R.id.btn_receber).performClick();
        waitForStatus(act, act.getString(R.string.conexao_concluida));
    }

    @Test
    public void receiveAllFillsEachTableFromTheServer() throws Exception {
        ActSincronizacao act = openSync();
        receiveAll(act);

        List<String> status = statusLines(act);
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_cidade)));
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_produto_analise)));

        // The exact counts match the server's data set; for example, only seller 1's three
        // customers are kept, out of all customers on the server.
        assertEquals(3, count("SELECT COUNT(*) FROM cidade"));
        assertEquals(1, count("SELECT COUNT(*) FROM cidade WHERE codigo = 2 AND nome = 'SANTOS'"));
        // seller 1's customers only, joined to their city
        assertEquals(3, count("SELECT COUNT(*) FROM cliente"));
        assertEquals(1, count("SELECT COUNT(*) FROM cliente cl JOIN cidade c ON c.codigo = cl.codigo_cidade"
                + " WHERE cl.codigo = 10 AND cl.nome = 'MERCADO BOA VISTA LTDA' AND cl.cod_plano_pagto = 2 AND cl.cod_tabela_preco = 1"));
        assertEquals(5, count("SELECT COUNT(*) FROM produto"));
        assertEquals(1, count("SELECT COUNT(*) FROM produto WHERE codigo = 100 AND descricao = 'REFRIGERANTE COLA 2L' AND codigo_grupo = 1"));
        assertEquals(4, count("SELECT COUNT(*) FROM condicao_pagamento"));
        assertEquals(2, count("SELECT COUNT(*) FROM tabela_preco"));
        assertEquals(10, count("SELECT COUNT(*) FROM preco_produto"));
        assertEquals(1, count("SELECT COUNT(*) FROM preco_produto WHERE codigo_tabela_preco = 2 AND codigo_produto = 201 AND valor = 26.9"));
        assertEquals(3, count("SELECT COUNT(*) FROM cobranca"));
        assertEquals(2, count("SELECT COUNT(*) FROM mensagem"));
        // For these tables only a non-empty result is checked, not their contents.
        for (String table : new String[]{"grupo", "subgrupo", "fabricante", "tabela_preco_desc_perde_ganha", "relatorio",
                "motivo_nao_atendimento", "meta", "meta_pedido", "rota", "conta", "analise_cliente_produto", "modelo",
                "desempenho", "prod_val_atac_var", "empresa", "produto_analise"}) {
            assertTrue(table + " is empty", count("SELECT COUNT(*) FROM " + table) > 0);
        }
        // step 18 merged the seller's configuration from the server into the settings file
        Config merged = AppRepository.getInstance(app()).loadConfigMatriz();
        // The company name comes only from the seller configuration on the server, so finding it
        // in the local main settings proves the merge.
        assertEquals("EMPRESA DEMONSTRACAO LTDA", merged.company);
    }

    @Test
    public void receiveWithTheServerUnreachableSaysTheConnectionNeverStarted() throws Exception {
        // settings that point at a port where nothing listens
        Config config = standIn.config;
        int port;
        // Binding port 0 makes the OS pick a free port; the try block closes the socket again, so
        // the connection to that port is refused.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        config.port = ":" + port;
        AppRepository.configStore(app()).save(config, true);
        ActSincronizacao act = openSync();
        // Confirms the screen loaded the saved settings, so the failure comes from the port and
        // not from stale settings.
        assertEquals(":" + port, act.config.port);
        receiveAll(act);

        assertTrue(statusLines(act).toString(), statusLines(act).contains(act.getString(R.string.erro_conexao_nao_iniciada)));
        // A failed connection writes nothing to any table.
        assertEquals(0, count("SELECT COUNT(*) FROM cidade"));
        assertEquals(0, count("SELECT COUNT(*) FROM cliente"));
    }

    @Test
    public void sendOrdersVisitsConfigAndPayments() throws Exception {
        ActSincronizacao act = openSync();
        receiveAll(act);

        // an unsent order for customer 10 with one item, saved as the order screen saves it
        Order order = new Order();
        order.customer.id = 10;
        order.paymentCondition.code = 2;
        // The sent XML carries state.code, base and perDay as <cp>100</cp>, <q>3.0</q> (a double)
        // and <v>8.9</v>.
        Bet bet = new Bet();
        bet.state.code = 100;
        bet.state.description = "REFRIGERANTE COLA 2L";
        bet.base = 3;
        bet.perDay = 8.9;
        order.items.add(bet);
        AppRepository.getOrderDao(act).insertOrder(order);
        int numero = order.orderNumber;
        assertTrue(numero > 0);
        // The order number is bound as a query argument; a new order starts with enviado NULL.
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ? AND enviado IS NULL", String.valueOf(numero)));

        // a no-sale visit and a payment of installment 7001/1
        ContentValues visit = new ContentValues();
        visit.put("codigo_cliente", 11);
        visit.put("codigo_vendedor", -1);
        visit.put("data", "2024-05-02 10:00");
        visit.put("codigo_motivo", 1);
        visit.put("checkin", 0);
        visit.put("checkin_senha", 0);
        db().insert("nao_positivacao_cliente", null, visit);
        ContentValues payment = new ContentValues();
        payment.put("numero_conta_receber", 7001);
        payment.put("numero_parcela", 1);
        payment.put("conta_caixa", 1);
        payment.put("valor", 91.8);
        db().insert("baixa_parcela", null, payment);

        // A single press sends orders, visits, config and payments in turn, each reporting its own
        // status line.
        act.findViewById(R.id.btn_enviar).performClick();
        List<String> status = waitForStatus(act, act.getString(R.string.conexao_concluida));
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_env_pedido)));
        assertTrue(status.toString(), status.contains(act.getString(R.string.sinc_env_baixas)));

        // the order reached the server and is marked sent
        List<Map<String, String>> inserted = standIn.server.received("inserir");
        assertEquals(1, inserted.size());
        // received returns each call's parameters by name; the xml parameter holds the serialized
        // order.
        assertTrue(inserted.get(0).get("xml"), inserted.get(0).get("xml").contains("<n>" + numero + "</n>"));
        assertTrue(inserted.get(0).get("xml"), inserted.get(0).get("xml").contains("<cp>100</cp><q>3.0</q><v>8.9</v>"));
        assertEquals(0, count("SELECT COUNT(*) FROM pedido WHERE numero = ? AND enviado IS NULL", String.valueOf(numero)));
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ? AND enviado IS NOT NULL", String.valueOf(numero)));
        // and the server now lists it for seller 1
        String listed = act.syncClient.sendRequest("getListaPedidos", false, false, 1, numero, 0);
        assertTrue(listed, listed.contains("<pda>" + numero + "</pda>"));

        // visit, config and payment went up and the local rows of the first and last are cleared
        assertTrue(standIn.server.received("inserirNaoPositivacao").get(0).get("xml").contains("<cc>11</cc><cm>1</cm>"));
        assertEquals(0, count("SELECT COUNT(*) FROM nao_positivacao_cliente"));
        assertTrue(standIn.server.received("enviarConfiguracaoVendedor").get(0).get("xml").contains("<codigo>1</codigo>"));
        assertTrue(standIn.server.received("enviarBaixaContaReceber").get(0).get("xml").contains("<n>7001</n><p>1</p>"));
        assertEquals(0, count("SELECT COUNT(*) FROM baixa_parcela"));

        // a second send has no order left to send
        act.findViewById(R.id.btn_enviar).performClick();
        waitForStatus(act, act.getString(R.string.conexao_concluida));
        // The count of inserir calls stays at 1, because the sent order now has enviado set and is
        // skipped.
        assertEquals(1, standIn.server.received("inserir").size());

        // with the server down, the last "Ok" is no answer: each step shows the error, the order, visit and payment stay stored
        int later = saveOrder(10, 2, new Date(), new int[]{100}, new double[]{1}).orderNumber;
        db().insert("nao_positivacao_cliente", null, visit);
        db().insert("baixa_parcela", null, payment);
        standIn.server.stop();
        act.findViewById(R.id.btn_enviar).performClick();
        status = waitForStatus(act, act.getString(R.string.conexao_concluida));
        // Exactly four erro_conexao_nao_iniciada lines are expected, one for each send step; a
        // count also catches a step that is skipped or repeated.
        assertEquals(status.toString(), 4, status.stream().filter(act.getString(R.string.erro_conexao_nao_iniciada)::equals).count());
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ? AND enviado IS NULL", String.valueOf(later)));
        assertEquals(1, count("SELECT COUNT(*) FROM nao_positivacao_cliente"));
        assertEquals(1, count("SELECT COUNT(*) FROM baixa_parcela"));
    }

    @Test
    public void sendNewCustomersStoresTheCodeTheServerGives() throws Exception {
        ActSincronizacao act = openSync();

        // nothing registered yet: the code says so and sends nothing
        act.findViewById(R.id.btn_enviar_cliente).performClick();
        List<String> status = waitForStatus(act, act.getString(R.string.conexao_concluida));
        // With cliente_pda empty, the send reports erro_nao_existe_cadastro and makes no
        // setClienteParam call.
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_nao_existe_cadastro)));
        assertTrue(standIn.server.received("setClienteParam").isEmpty());

        ContentValues values = new ContentValues();
        values.put("nome", "NOVO CLIENTE TESTE");
        values.put("nome_fantasia", "NOVO");
        values.put("endereco", "RUA A");
        values.put("numero", "1");
        values.put("bairro", "CENTRO");
        values.put("complemento", "");
        values.put("codigo_cidade", 1);
        values.put("cep", "13010000");
        values.put("ponto_referencia", "");
        values.put("cpf_cnpj", "11222333000181");
        values.put("insc_est_rg", "123");
        values.put("email", "novo@cliente.example");
        values.put("telefone", "1930000000");
        values.put("numero_rota", 1);
        values.put("proprietario", "DONO");
        values.put("representante", "REP");
        values.put("cod_plano_pagto", 1);
        values.put("cod_tabela_preco", 1);
        // The row is inserted without enviado; the later count of enviado = 0 rows shows that the
        // column starts at 0.
        db().insert("cliente_pda", null, values);

        act.findViewById(R.id.btn_enviar_cliente).performClick();
        status = waitForStatus(act, act.getString(R.string.conexao_concluida));

        assertEquals(1, standIn.server.received("setClienteParam").size());
        assertTrue(standIn.server.received("setClienteParam").get(0).get("xml").contains("NOVO CLIENTE TESTE"));
        String codeLine = null;
        // The server's code arrives only as a status line with this prefix; the loop keeps the
        // last matching line, and the remainder must be all digits.
        for (String line : status) {
            if (line.startsWith("CODIGO DO NOVO CLIENTE: ")) codeLine = line;
        }
        assertNotNull(status.toString(), codeLine);
        assertTrue(codeLine, codeLine.substring("CODIGO DO NOVO CLIENTE: ".length()).trim().matches("\\d+"));
        // A successful send marks the row, so no row with enviado = 0 remains.
        assertEquals(0, count("SELECT COUNT(*) FROM cliente_pda WHERE enviado = 0"));

        // the new customer is in the seller's list at the next receive
        act.categorySpinner.setSelection(2);
        act.findViewById(R.id.btn_receber).performClick();
        waitForStatus(act, act.getString(R.string.conexao_concluida));
        assertEquals(1, count("SELECT COUNT(*) FROM cliente WHERE nome = 'NOVO CLIENTE TESTE'"));

        // with the server down the send shows the connection error and leaves the customer to send
        db().insert("cliente_pda", null, values);
        standIn.server.stop();
        act.findViewById(R.id.btn_enviar_cliente).performClick();
        status = waitForStatus(act, act.getString(R.string.conexao_concluida));
        assertTrue(status.toString(), status.contains(act.getString(R.string.erro_conexao_nao_iniciada)));
        assertEquals(1, count("SELECT COUNT(*) FROM cliente_pda WHERE enviado = 0"));
    }

    /** The client's fault branch: a method on the wrong service gets a SOAP Fault, which the code turns into its fixed message. */
    @Test
    public void soapFaultGivesTheFixedMessage() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("xml", "<l></l>");
        // Calls inserir at a service path that does not define it; the server answers with a
        // fault, and invokeService returns fixed text instead of throwing.
        String reply = WebServiceClient.invokeService("inserir",
                standIn.server.baseUrl() + "/AtualizarDados/AtualizarDadosWSService", params, false);
        assertEquals("Dados não processados ou método retorna um void", reply);
        // The faulted call is not recorded as an inserir call by the server.
        assertFalse(standIn.server.received("inserir").size() > 0);
    }
}
