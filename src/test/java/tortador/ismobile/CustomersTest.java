/*
 * Drives the customer list and customer register screens under Robolectric, using the data that
 * the StandIn rule loads with FOR_CUSTOMERS, and checks the results through views, toasts, started
 * intents and direct SQL on the database from TestSupport. The list tests open ActClientePedido
 * through startScreen with the rule's config. The register tests build ActClienteCadastro
 * directly, fill it in through register and confirm it through its options menu. Several steps
 * read or change the same database the screens write, so each assertion depends on the rows that
 * the earlier steps of the same test left behind.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_CUSTOMERS;
import static tortador.ismobile.TestSupport.answer;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.db;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.select;
import static tortador.ismobile.TestSupport.startScreen;
import static tortador.ismobile.TestSupport.string;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Customer;
import app.sales.Order;
import app.store.ClientDao;
import tortador.ismobile.TestSupport.StandIn;

/** Job 8 of issue 10: the customers screen (ActClientePedido) and the customer register (ActClienteCadastro). */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * JUnit creates a new instance of this field for each test method, and its config is what both
     * the list screen and the web client below are given.
     */
    @Rule
    public final StandIn standIn = new StandIn(FOR_CUSTOMERS);

    /**
     * Opens the list with the rule's config, so only that config's seller's customers appear, as
     * the first test checks with customer 20.
     */
    private ActClientePedido customers() {
        return startScreen(ActClientePedido.class, standIn.config);
    }

    /**
     * Scans the adapter's groups in order and returns the first whose id matches, or null when
     * none does. Every group is cast to Customer, so the adapter must hold Customer groups.
     */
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

        // Typing into the search field refilters at once. The adapter is fetched again after each
        // change instead of reusing the earlier reference.
        activity.edtProcurar.setText("padaria");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(11, ((Customer) list.getExpandableListAdapter().getGroup(0)).id);
        activity.edtProcurar.setText("NINGUEM");
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        // An empty search text brings all three customers back.
        activity.edtProcurar.setText("");
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void newCustomerButtonOpensTheRegister() {
        ActClientePedido activity = customers();
        // The register is opened with a plain start, not for a result, so getNextStartedActivity
        // sees it.
        activity.findViewById(R.id.btn_novo).performClick();
        assertEquals(ActClienteCadastro.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each call builds a new register screen and fills in every field with the given document. It
     * picks city, payment plan and price table by their shown text through select, then confirms
     * through the menu item. idle runs pending main-looper work, so the toast and the database
     * write are done before the screen is returned.
     */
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
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_confirmar_cad_cliente));
        idle();
        return activity;
    }

    @Test
    public void registerRefusesABadDocumentAndSavesAGoodOne() {
        // This document differs from the accepted one only in its last digit and is refused with
        // the invalid-document toast, so cliente_pda stays empty.
        register("11444777000162");
        assertTrue(ShadowToast.showedToast(string(R.string.msg_cpf_cnpj_invalido)));
        assertEquals(0, count("SELECT COUNT(*) FROM cliente_pda"));

        ActClienteCadastro activity = register("11444777000161");
        assertEquals(string(R.string.msg_operacao_concluida), ShadowToast.getTextOfLatestToast());
        try (Cursor c = db().rawQuery("SELECT nome, nome_fantasia, cpf_cnpj, insc_est_rg, codigo_cidade, cep, "
                + "cod_plano_pagto, cod_tabela_preco, enviado FROM cliente_pda", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("MARIA APARECIDA", c.getString(0));
            assertEquals("EMPORIO DA MARIA", c.getString(1));
            assertEquals("11444777000161", c.getString(2));
            // register never types a state registration, yet the saved row holds ISENTO.
            assertEquals("ISENTO", c.getString(3));
            // picking a city fills in its CEP
            assertEquals(2, c.getInt(4));
            assertEquals("11010000", c.getString(5));
            // These are the codes stored for the picked "A VISTA" plan and "PROMOCIONAL" table.
            assertEquals(1, c.getInt(6));
            assertEquals(2, c.getInt(7));
            // A zero in enviado marks the customer as not yet uploaded; the resend test below
            // depends on this flag.
            assertEquals(0, c.getInt(8));
        }
        // A successful save reports RESULT_OK back to whatever screen started the register.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // a person registered next on the same screen does not take the company's CNPJ
        activity.cpfCnpj.setText("52998224725");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_confirmar_cad_cliente));
        assertEquals(1, count("SELECT COUNT(*) FROM cliente_pda WHERE cpf_cnpj = ?", "52998224725"));

        // an insert that the database refuses is not reported as saved
        db().execSQL("CREATE TRIGGER recusa BEFORE INSERT ON cliente_pda BEGIN SELECT RAISE(ABORT, 'recusado'); END");
        // The trigger aborts every insert into cliente_pda, so the screen must show the
        // not-executed toast and return RESULT_CANCELED.
        ActClienteCadastro refused = register("52998224725");
        assertEquals(string(R.string.msg_operacao_nao_executada), ShadowToast.getTextOfLatestToast());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }

    @Test
    public void resendMarksASentNewCustomerUnsent() {
        // Leaves exactly one unsent customer row for the upload below.
        ActClienteCadastro activity = register("52998224725");
        // the sync's upload of new customers, as ActSincronizacao does it
        ClientDao dao = AppRepository.getClientDao(activity);
        // loadNewClients fills dao.clients, and buildClientXml turns them into the request body.
        // The service's answer must be all digits for the upload to count as accepted, which the
        // regex checks.
        dao.loadNewClients();
        WebServiceClient ws = new WebServiceClient(standIn.config);
        ws.xml = dao.buildClientXml(standIn.config);
        assertTrue(ws.sendRequest("setClienteParam", true, false, standIn.config.seller.code, 0, 0).matches("\\d+"));
        ContentValues sent = new ContentValues();
        sent.put("enviado", 1);
        // A null where clause marks every cliente_pda row as sent, as the sync does after an
        // accepted upload.
        dao.database.update("cliente_pda", sent, null, null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_reenviar_cad_cliente));
        // A document that matches no customer gives the not-found toast and leaves the row marked
        // as sent.
        answer("00000000000");
        assertEquals(string(R.string.msg_informacao_nao_encontrada), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT enviado FROM cliente_pda"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.act_reenviar_cad_cliente));
        // Leading and trailing spaces still match the saved document. The row goes back to enviado
        // 0, so loadNewClients picks it up again.
        answer(" 52998224725 ");
        assertEquals(string(R.string.msg_pode_reenviar_cliente), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT enviado FROM cliente_pda"));
        dao.loadNewClients();
        assertEquals(1, dao.clients.size());
    }

    @Test
    public void lookUpOpensTheTypedOrderReadOnly() {
        ActClientePedido activity = customers();
        activity.findViewById(R.id.btn_consultar).performClick();
        // An empty answer starts no screen.
        answer("");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_consultar).performClick();
        // Order 101 belongs to customer 10 and opens in ActPedido with status 100. The serialized
        // Order carries its customer's id and name and both of its items.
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
        // Counting first keeps the test independent of how many orders the rule's data holds.
        int before = count("SELECT COUNT(*) FROM pedido");
        ActClientePedido activity = customers();
        // customer 11 has an overdue installment that is not released, and the settings block late customers
        activity.findViewById(R.id.btn_repetir).performClick();
        // Order 102 belongs to customer 11, so a dialog refuses the copy and no pedido row is
        // added.
        answer("102");
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_cliente_em_debito), shadowOf(refusal).getMessage().toString());
        assertEquals(before, count("SELECT COUNT(*) FROM pedido"));

        activity.findViewById(R.id.btn_repetir).performClick();
        answer("101");
        assertEquals(string(R.string.msg_pedido_incluido), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, count("SELECT COUNT(*) FROM pedido"));
        // Sorting by numero descending picks the copy. It gets a number above 102, keeps customer
        // 10 and payment condition 2, has a NULL enviado, and has both items copied under the new
        // number.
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
