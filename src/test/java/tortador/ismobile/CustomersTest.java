package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import app.store.ClientDao;
import stub.server.SalesServer;

/** Job 8 of issue 10: the customers screen (ActClientePedido) and the customer register (ActClienteCadastro). */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private SalesServer server;
    private Config config;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        config = receive(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The receive steps of the sync (ActSincronizacao) that the customer and collection screens read,
     * each fetched and saved as the sync does it, then the seller's sales history (SalesHistoryListener).
     */
    static Config receive(SalesServer server) throws Exception {
        Context c = TestSupport.app();
        Config config = TestSupport.saveSettings(server);
        WebServiceClient ws = new WebServiceClient(config);
        ws.requestConfiguration();
        ArrayList<Object> list = ws.fetchCities(new ListXmlParser());
        AppRepository.getCityDao(c).save(ws.count, list);
        list = ws.fetchClients(new ListXmlParser());
        assertEquals("", AppRepository.getClientDao(c).saveAllClients(list));
        list = ws.fetchPaymentConditions(new ListXmlParser());
        AppRepository.getPaymentConditionDao(c).save(ws.count, list);
        list = ws.fetchPriceTables(new ListXmlParser());
        AppRepository.getPriceTableDao(c).save(ws.count, list);
        list = ws.fetchCollections(new ListXmlParser());
        AppRepository.getReceivableDao(c).save(ws.count, list);
        list = ws.fetchRoutes(new ListXmlParser());
        AppRepository.getRouteDao(c).save(ws.count, list);
        list = ws.fetchAccounts(new ListXmlParser());
        AppRepository.getAccountDao(c).save(ws.count, list);
        ListXmlParser history = new ListXmlParser();
        history.parseProducts(ws.sendRequest("getListaPedidosHistorico", false, false, config.seller.code, 0, 0), true);
        AppRepository.getDao(c).saveOrders(history.items);
        return config;
    }

    static SQLiteDatabase db() {
        return AppRepository.getClientDao(TestSupport.app()).database;
    }

    static int count(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Types text into the latest dialog's field and presses its OK button. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActClientePedido customers() {
        Intent intent = new Intent(TestSupport.app(), ActClientePedido.class).putExtra("configuracao", config);
        return Robolectric.buildActivity(ActClientePedido.class, intent).setup().get();
    }

    private static Customer group(ExpandableListAdapter adapter, int id) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (((Customer) adapter.getGroup(i)).id == id) {
                return (Customer) adapter.getGroup(i);
            }
        }
        return null;
    }

    @Test
    public void listShowsEachCustomerWithSentOrdersAndFiltersByName() {
        ActClientePedido activity = customers();
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // seller 1's three customers; customer 20 belongs to seller 2
        assertEquals(3, adapter.getGroupCount());
        assertNull(group(adapter, 20));
        Customer boaVista = group(adapter, 10);
        assertEquals(1, boaVista.orders.size());
        assertEquals(101, boaVista.orders.get(0).orderNumber);
        assertEquals(0, group(adapter, 12).orders.size());

        activity.edtProcurar.setText("padaria");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(11, ((Customer) list.getExpandableListAdapter().getGroup(0)).id);
        activity.edtProcurar.setText("NINGUEM");
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        activity.edtProcurar.setText("");
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void newCustomerButtonOpensTheRegister() {
        ActClientePedido activity = customers();
        activity.findViewById(R.id.btn_novo).performClick();
        assertEquals(ActClienteCadastro.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    private ActClienteCadastro register(String document) {
        ActClienteCadastro activity = Robolectric.buildActivity(ActClienteCadastro.class).setup().get();
        activity.nome.setText("MARIA APARECIDA");
        activity.nomeFantasia.setText("EMPORIO DA MARIA");
        activity.endereco.setText("RUA XV");
        activity.numero.setText("15");
        activity.bairro.setText("CENTRO");
        activity.cpfCnpj.setText(document);
        select(activity.findViewById(R.id.cmbCidade), "SANTOS");
        select(activity.findViewById(R.id.cmbPlanoPagto), "A VISTA");
        select(activity.findViewById(R.id.cmbTabelaPreco), "PROMOCIONAL");
        idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_confirmar_cad_cliente));
        idle();
        return activity;
    }

    @Test
    public void registerRefusesABadDocumentAndSavesAGoodOne() {
        register("11444777000162");
        assertTrue(ShadowToast.showedToast(TestSupport.app().getString(R.string.msg_cpf_cnpj_invalido)));
        assertEquals(0, count("SELECT COUNT(*) FROM cliente_pda"));

        ActClienteCadastro activity = register("11444777000161");
        assertEquals(TestSupport.app().getString(R.string.msg_operacao_concluida), ShadowToast.getTextOfLatestToast());
        try (Cursor c = db().rawQuery("SELECT nome, nome_fantasia, cpf_cnpj, insc_est_rg, codigo_cidade, cep, "
                + "cod_plano_pagto, cod_tabela_preco, enviado FROM cliente_pda", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("MARIA APARECIDA", c.getString(0));
            assertEquals("EMPORIO DA MARIA", c.getString(1));
            assertEquals("11444777000161", c.getString(2));
            assertEquals("ISENTO", c.getString(3));
            // picking a city fills in its CEP
            assertEquals(2, c.getInt(4));
            assertEquals("11010000", c.getString(5));
            assertEquals(1, c.getInt(6));
            assertEquals(2, c.getInt(7));
            assertEquals(0, c.getInt(8));
        }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void resendMarksASentNewCustomerUnsent() {
        ActClienteCadastro activity = register("52998224725");
        // the sync's upload of new customers, as ActSincronizacao does it
        ClientDao dao = AppRepository.getClientDao(activity);
        dao.loadNewClients();
        WebServiceClient ws = new WebServiceClient(config);
        ws.xml = dao.buildClientXml(config);
        assertTrue(ws.sendRequest("setClienteParam", true, false, config.seller.code, 0, 0).matches("\\d+"));
        ContentValues sent = new ContentValues();
        sent.put("enviado", 1);
        dao.database.update("cliente_pda", sent, null, null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_reenviar_cad_cliente));
        answer("00000000000");
        assertEquals(TestSupport.app().getString(R.string.msg_informacao_nao_encontrada), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT enviado FROM cliente_pda"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_reenviar_cad_cliente));
        answer(" 52998224725 ");
        assertEquals(TestSupport.app().getString(R.string.msg_pode_reenviar_cliente), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT enviado FROM cliente_pda"));
        dao.loadNewClients();
        assertEquals(1, dao.clients.size());
    }

    @Test
    public void lookUpOpensTheTypedOrderReadOnly() {
        ActClientePedido activity = customers();
        activity.findViewById(R.id.btn_consultar).performClick();
        answer("");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_consultar).performClick();
        answer("101");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActPedido.class.getName(), started.getComponent().getClassName());
        assertEquals(100, started.getIntExtra("status", 0));
        Order order = (Order) started.getSerializableExtra("pedido");
        assertEquals(101, order.orderNumber);
        assertEquals(10, order.customer.id);
        assertEquals("MERCADO BOA VISTA LTDA", order.customer.name);
        assertEquals(2, order.items.size());
    }

    @Test
    public void repeatCopiesAnOrderUnlessTheCustomerIsOverdue() {
        int before = count("SELECT COUNT(*) FROM pedido");
        ActClientePedido activity = customers();
        // customer 11 has an overdue installment that is not released, and the settings block late customers
        activity.findViewById(R.id.btn_repetir).performClick();
        answer("102");
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestSupport.app().getString(R.string.msg_cliente_em_debito), shadowOf(refusal).getMessage().toString());
        assertEquals(before, count("SELECT COUNT(*) FROM pedido"));

        activity.findViewById(R.id.btn_repetir).performClick();
        answer("101");
        assertEquals(TestSupport.app().getString(R.string.msg_pedido_incluido), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count("SELECT COUNT(*) FROM pedido"));
        try (Cursor c = db().rawQuery("SELECT numero, codigo_cliente, codigo_condicao_pagamento, enviado FROM pedido "
                + "ORDER BY numero DESC LIMIT 1", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 102);
            assertEquals(10, c.getInt(1));
            assertEquals(2, c.getInt(2));
            assertTrue(c.isNull(3));
            assertEquals(2, count("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", c.getString(0)));
        }
    }
}
