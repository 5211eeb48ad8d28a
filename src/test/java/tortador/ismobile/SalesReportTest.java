package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.startScreen;
import static tortador.ismobile.TestSupport.text;
import static tortador.ismobile.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;
import tortador.ismobile.TestSupport.Step;

/** Job 13 (issue 10, 14, 18, 23): the sales report's tabs, its summaries, its sent-order list, the actions of a sent order's row, positivation and supervisor rows. */
@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {

    @Rule
    public final StandIn standIn = new StandIn(Step.CITIES, Step.CUSTOMERS, Step.GROUPS, Step.PRODUCTS,
            Step.PAYMENT_CONDITIONS, Step.COLLECTIONS, Step.SELLER_REPORT, Step.GOALS, Step.ORDER_GOALS,
            Step.TEAM_PERFORMANCE, Step.COMPANIES, Step.PRODUCT_ANALYSIS, Step.SALES_HISTORY);

    @Test
    public void tabsLoadTheirTablesAndRowActionsRun() throws Exception {
        // As ActControlePedido's "resumo" button starts it.
        ActRelatorioPedido report = startScreen(ActRelatorioPedido.class, standIn.config);
        TabHost tabs = report.getTabHost();
        // Robolectric's TabHost records the tabs; the last three are added only with data.
        for (String tag : new String[] {"tab1", "tab2", "tab3", "tab4", "tab5", "tab6", "tab7", "tab8"}) {
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        assertEquals(1, rowCount(report, R.id.relatorios));             // relatorio of seller 1
        assertEquals(1, rowCount(report, R.id.lstMetas));               // meta of seller 1
        assertEquals(3 + 1, rowCount(report, R.id.lstGrupo));           // grupo with a goal, plus the blank line
        assertEquals(2, rowCount(report, R.id.lstMetaPedido));          // meta_pedido of seller 1
        assertEquals(1, rowCount(report, R.id.lstDesempenho));          // desempenho, the overall line
        assertEquals(3, rowCount(report, R.id.lstProdutoAnalise));      // produto_analise of seller 1
        assertTrue(((TextView) report.findViewById(R.id.textQtdPedido)).getText().toString().endsWith("42"));

        // Sent orders of the last 30 days: the history's two orders of seller 1.
        String from = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 30L * 86400000L));
        String today = text(report, R.id.edtAte);
        assertEquals(2, listSent(report, from, today));
        assertEquals(1, tabs.getCurrentTab());
        ListView orders = report.findViewById(R.id.pedidos);
        Order first = (Order) orders.getAdapter().getItem(0);
        Order second = (Order) orders.getAdapter().getItem(1);
        assertEquals(10, first.customer.id);
        assertEquals(11, second.customer.id);

        // Both summaries count the range's products; the listed rows keep their own totals.
        double secondTotal = second.margin;
        report.findViewById(R.id.btnAtualResumo).performClick();
        assertEquals("Posit. produto.: 3", text(report, R.id.textPositProduto)); // 9001: 100, 200; 9002: 101
        assertEquals(secondTotal, second.margin, 0.001);
        saveOrder(10, 2, new Date(), new int[] {100, 200}, new double[] {3, 10});
        report.findViewById(R.id.btnResumoNaoEnviado).performClick();
        assertEquals("Posit. produto.: 2", text(report, R.id.textPositProduto));

        // Listing again: the same range, a day without orders, the same range once more.
        assertEquals(2, listSent(report, from, today));
        assertEquals(0, listSent(report, "2000-01-01", "2000-01-01"));
        assertEquals(2, listSent(report, from, today));
        assertEquals(first.orderNumber, ((Order) orders.getAdapter().getItem(0)).orderNumber);
        assertEquals(second.orderNumber, ((Order) orders.getAdapter().getItem(1)).orderNumber);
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
        assertEquals(1, standIn.server.reports().size());
        assertTrue(standIn.server.reports().get(0).contains("MERCADO BOA VISTA"));

        // Resend: the order is unsent again.
        row.findViewById(R.id.btnReenviar).performLongClick();
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ? AND enviado IS NULL",
                String.valueOf(first.orderNumber)));

        // Repeat: a copy is a new unsent order of the same customer.
        int before = count("SELECT COUNT(*) FROM pedido");
        row.findViewById(R.id.btnRepetir).performLongClick();
        assertEquals(before + 1, count("SELECT COUNT(*) FROM pedido"));
        assertEquals(report.getString(R.string.msg_pedido_incluido), ShadowToast.getTextOfLatestToast());

        // The harmless mistake: repeating the order of a customer with an overdue installment
        // (cobrancas.xml 7002) is refused while late customers are blocked.
        orders.getChildAt(1).findViewById(R.id.btnRepetir).performLongClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(report.getString(R.string.msg_cliente_em_debito), shadowOf(refused).getMessage().toString());
        assertEquals(before + 1, count("SELECT COUNT(*) FROM pedido"));

        // Product and customer positivation refreshed twice: the same rows, and each draws.
        for (int[] ids : new int[][] {{R.id.btnAtualizarPositProduto, R.id.lstPositivacao}, {R.id.btnAtualizarPositCliente, R.id.lstPositivacaoCliente}}) {
            report.findViewById(ids[0]).performClick();
            int rows = rowCount(report, ids[1]);
            report.findViewById(ids[0]).performClick();
            ListView list = report.findViewById(ids[1]);
            assertTrue(rows > 0);
            assertEquals(rows, list.getAdapter().getCount());
            for (int i = 0; i < rows; i++) assertNotNull(list.getAdapter().getView(i, null, list));
        }

        // Supervisor row: a long press on detail loads the seller's lines into the row.
        tabs.setCurrentTab(2);
        idle();
        View seller = ((ListView) report.findViewById(R.id.relatorios)).getChildAt(0);
        TextView process = seller.findViewById(R.id.txt_processo);
        Set<Thread> writers = new HashSet<>(); // the threads that set its status text
        process.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { writers.add(Thread.currentThread()); }
            public void afterTextChanged(Editable s) {}
        });
        seller.findViewById(R.id.btn_detalhe).performLongClick();
        RecyclerView lines = seller.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> lines.getAdapter() != null));
        assertEquals("", process.getText().toString());
        assertEquals(Collections.singleton(Thread.currentThread()), writers);

        // Print with the service down: the failed order fetch is shown and no PDF is asked for.
        standIn.server.stop();
        row.findViewById(R.id.btnImprimir).performLongClick();
        assertEquals(report.getString(R.string.erro_conexao_nao_iniciada), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSalesSummaryCallParsesNoEarlierReply() throws Exception {
        WebServiceClient ws = new WebServiceClient(standIn.config);
        assertEquals(1, ws.fetchSalesSummary(new ListXmlParser(), 10).size());
        standIn.server.stop();
        assertThrows(NullPointerException.class, () -> ws.fetchSalesSummary(new ListXmlParser(), 11));
    }

    /** Presses "Ped. Enviados" for the range and returns how many rows the list then holds. */
    private static int listSent(ActRelatorioPedido report, String from, String to) {
        ((TextView) report.findViewById(R.id.edtDe)).setText(from);
        ((TextView) report.findViewById(R.id.edtAte)).setText(to);
        report.findViewById(R.id.btnAtualPedido).performClick();
        idle();
        return rowCount(report, R.id.pedidos);
    }

    private static int rowCount(ActRelatorioPedido report, int list) {
        return ((ListView) report.findViewById(list)).getAdapter().getCount();
    }
}
