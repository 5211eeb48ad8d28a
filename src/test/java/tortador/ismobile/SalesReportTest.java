package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Order;
import stub.server.SalesServer;

/** Job 13 (issue 10): the sales report's tabs and the actions of a sent order's row. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {

    private SalesServer server;
    private Config config;

    @Before
    public void receiveData() throws Exception {
        server = TestSupport.startServer();
        config = TestSupport.saveSettings(server);
        // The sync's receive steps that feed the report, as ActSincronizacao runs them, then the
        // sales history of the sync menu (SalesHistoryListener).
        Context app = TestSupport.app();
        WebServiceClient client = new WebServiceClient(config);
        client.requestConfiguration();
        ArrayList<Object> list = client.fetchCities(new ListXmlParser());
        AppRepository.getCityDao(app).save(client.count, list);
        AppRepository.getClientDao(app).saveAllClients(client.fetchClients(new ListXmlParser()));
        list = client.fetchGroups(new ListXmlParser());
        AppRepository.getGroupDao(app).save(client.count, list);
        list = client.fetchProducts(new ListXmlParser());
        AppRepository.getProductDao(app).save(client.count, list);
        list = client.fetchPaymentConditions(new ListXmlParser());
        AppRepository.getPaymentConditionDao(app).save(client.count, list);
        list = client.fetchCollections(new ListXmlParser());
        AppRepository.getReceivableDao(app).save(client.count, list);
        list = client.fetchSellerReport(new ListXmlParser());
        AppRepository.getReportDao(app).save(client.count, list);
        list = client.fetchGoals(new ListXmlParser());
        AppRepository.getGoalDao(app).save(client.count, list);
        list = client.fetchOrderGoals(new ListXmlParser());
        AppRepository.getOrderGoalDao(app).save(client.count, list);
        list = client.fetchTeamPerformance(new ListXmlParser());
        AppRepository.getPerformanceDao(app).savePerformance(list, true, client.count);
        list = client.fetchCompanies(new ListXmlParser());
        AppRepository.getCompanyDao(app).save(client.count, list);
        list = client.fetchProductAnalysis(new ListXmlParser());
        AppRepository.getProductDao(app).saveProductAnalysis(client.count, list);
        ListXmlParser history = new ListXmlParser();
        history.parseProducts(client.sendRequest("getListaPedidosHistorico", false, false, config.seller.code, 0, 0), true);
        AppRepository.getDao(app).saveOrders(history.items);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabsLoadTheirTablesAndRowActionsRun() throws Exception {
        // As ActControlePedido's "resumo" button starts it.
        Intent start = new Intent(TestSupport.app(), ActRelatorioPedido.class).putExtra("configuracao", config);
        ActRelatorioPedido report = Robolectric.buildActivity(ActRelatorioPedido.class, start).setup().get();
        TabHost tabs = report.getTabHost();
        // Robolectric's TabHost records the tabs; the last three are added only with data.
        for (String tag : new String[] {"tab1", "tab2", "tab3", "tab4", "tab5", "tab6", "tab7", "tab8"}) {
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        assertEquals(1, count(report, R.id.relatorios));             // relatorio of seller 1
        assertEquals(1, count(report, R.id.lstMetas));               // meta of seller 1
        assertEquals(3 + 1, count(report, R.id.lstGrupo));           // grupo with a goal, plus the blank line
        assertEquals(2, count(report, R.id.lstMetaPedido));          // meta_pedido of seller 1
        assertEquals(1, count(report, R.id.lstDesempenho));          // desempenho, the overall line
        assertEquals(3, count(report, R.id.lstProdutoAnalise));      // produto_analise of seller 1
        assertTrue(((TextView) report.findViewById(R.id.textQtdPedido)).getText().toString().endsWith("42"));

        // Sent orders of the last 30 days: the history's two orders of seller 1.
        ((TextView) report.findViewById(R.id.edtDe)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30L * 86400000L)));
        report.findViewById(R.id.btnAtualPedido).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getCurrentTab());
        ListView orders = report.findViewById(R.id.pedidos);
        assertEquals(2, orders.getAdapter().getCount());
        Order first = (Order) orders.getAdapter().getItem(0);
        Order second = (Order) orders.getAdapter().getItem(1);
        assertEquals(10, first.customer.id);
        assertEquals(11, second.customer.id);
        View row = orders.getChildAt(0);
        assertNotNull("the order list lays out its rows", row);

        // Consult: the order screen opens read-only (status 100) on that order.
        row.findViewById(R.id.btnConsultar).performLongClick();
        Intent consult = shadowOf(report).getNextStartedActivity();
        assertEquals(ActPedido.class.getName(), consult.getComponent().getClassName());
        assertEquals(100, consult.getIntExtra("status", 0));
        assertEquals(first.orderNumber, ((Order) consult.getSerializableExtra("pedido")).orderNumber);

        // Print: the report service's PDF of the order is saved and shown in ActPdfView.
        row.findViewById(R.id.btnImprimir).performLongClick();
        Intent print = shadowOf(report).getNextStartedActivity();
        assertEquals(ActPdfView.class.getName(), print.getComponent().getClassName());
        byte[] pdf = Files.readAllBytes(new File(print.getStringExtra("parametros")).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
        assertEquals(1, server.reports().size());
        assertTrue(server.reports().get(0).contains("MERCADO BOA VISTA"));

        // Resend: the order is unsent again.
        row.findViewById(R.id.btnReenviar).performLongClick();
        assertNull(sent(first.orderNumber));

        // Repeat: a copy is a new unsent order of the same customer.
        int before = orderCount();
        row.findViewById(R.id.btnRepetir).performLongClick();
        assertEquals(before + 1, orderCount());
        assertEquals(report.getString(R.string.msg_pedido_incluido), ShadowToast.getTextOfLatestToast());

        // The harmless mistake: repeating the order of a customer with an overdue installment
        // (cobrancas.xml 7002) is refused while late customers are blocked.
        orders.getChildAt(1).findViewById(R.id.btnRepetir).performLongClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.msg_cliente_em_debito), shadowOf(refused).getMessage().toString());
        assertEquals(before + 1, orderCount());
    }

    private static int count(ActRelatorioPedido report, int list) {
        return ((ListView) report.findViewById(list)).getAdapter().getCount();
    }

    private static String sent(int number) {
        Cursor cursor = AppRepository.getDao(TestSupport.app()).database.rawQuery("SELECT enviado FROM pedido WHERE numero = ?", new String[] {String.valueOf(number)});
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static int orderCount() {
        Cursor cursor = AppRepository.getDao(TestSupport.app()).database.rawQuery("SELECT COUNT(*) FROM pedido", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
