/*
 * Tests the order list screen ActControlePedido and each of its actions under Robolectric. Orders
 * are saved through TestSupport.saveOrder, the screen is opened with openOrderList and the rule's
 * config, and its rows are then driven through chooseOnRow and dialog buttons. Results are checked
 * in the database, in the row views and in the intents the screen starts. Row 0 of the list is
 * always a header, so the first order sits at position 1. After any reload, the rows must be
 * populated again before a row can be read or chosen.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_LIST;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.chooseOnRow;
import static tortador.ismobile.TestSupport.clickDialogButton;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.openOrderList;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.startedScreen;
import static tortador.ismobile.TestSupport.string;
import static tortador.ismobile.TestSupport.visibleText;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.repository.AppRepository;
import app.sales.Config;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/** Job 5: the order list (ActControlePedido) and its actions, against the in-process stand-in sales service. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * Loads the FOR_ORDER_LIST data, which the tests rely on for customers, product prices and
     * weights, and two messages.
     */
    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_LIST);

    /**
     * getChildAt only sees rows that already exist as views, so callers populate the list before
     * reading. Position 0 is the header.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSavedOrdersAndNewOpensTheOrderScreen() throws Exception {
        // Two items with quantities 3 and 10, which the total and weight below are computed from.
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openOrderList(standIn.config);

        assertEquals(2, activity.listView.getAdapter().getCount()); // header + the order
        assertEquals("P# " + order.orderNumber, rowText(activity.listView, 1, R.id.txt_id_pedido));
        assertEquals("MERCADO BOA VISTA LTDA - 10", rowText(activity.listView, 1, R.id.txt_cliente));
        assertEquals("60,70", rowText(activity.listView, 1, R.id.txt_total)); // 3 x 8.90 + 10 x 3.40
        // 6.3 kg plus 5.2 kg is 11.5 kg, which is shown as 12.0.
        assertEquals("PB.12.0", rowText(activity.listView, 1, R.id.txt_peso)); // 3 x 2.1 kg + 10 x 0.52 kg, rounded
        // Opening the list reports that messages are waiting; they are the two rows the last test
        // shows.
        assertEquals(string(R.string.msg_existe_mensagens), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_novo).performClick();
        // A new order opens for a result with code 123 and status 101, carrying an empty Order
        // whose number is -1 and the config.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActPedido.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(123, started.requestCode);
        assertEquals(101, started.intent.getIntExtra("status", 0));
        assertEquals(-1, ((Order) started.intent.getSerializableExtra("pedido")).orderNumber);
        assertNotNull(started.intent.getSerializableExtra("configuracao"));

        // The order screen saved: the list reloads and asks whether to take another order.
        saveOrder(11, 1, new Date(), new int[]{101}, new double[]{2});
        // Simulates the order screen returning OK. The list reloads to three rows, and answering
        // yes to its prompt starts another new order with status 101.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals(3, activity.listView.getAdapter().getCount());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("status", 0));

        // Mistake: with version blocking on, a sync older than a day refuses the sale.
        AppRepository.getOrderDao(activity).db.execSQL("DELETE FROM configuracao");
        AppRepository.getOrderDao(activity).db.execSQL("INSERT INTO configuracao (ultima_sincronizacao) VALUES (?)",
                new Object[]{app.sales.AppUtils.formatDateTime(new Date(System.currentTimeMillis() - 2 * 86400000L))});
        activity.configuracao.blockVersion = true;
        activity.findViewById(R.id.btn_novo).performClick();
        assertEquals(string(R.string.msg_nao_pode_fazer_venda_dados_desatualizados), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void editOpensTheSavedOrderUnlessAnOldOrderIsBlocked() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openOrderList(standIn.config);

        // Action 100 on the first order row opens that order in edit mode, status 102, with its
        // items loaded. The first item's perDay matches the 8.90 unit price used in the total.
        chooseOnRow(activity, 100, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActPedido.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.intent.getIntExtra("status", 0));
        Order sent = (Order) started.intent.getSerializableExtra("pedido");
        assertEquals(order.orderNumber, sent.orderNumber);
        assertEquals(2, sent.items.size());
        assertEquals("REFRIGERANTE COLA 2L", sent.items.get(0).state.description);
        assertEquals(8.9, sent.items.get(0).perDay, 0.001);

        // Mistake: an order of an earlier day, with order edits blocked.
        saveOrder(10, 2, new Date(System.currentTimeMillis() - 2 * 86400000L), new int[]{100}, new double[]{1});
        // Reloading and populating again makes the older order appear as row 2. Choosing it is
        // refused with a toast, and no screen starts.
        activity.configuracao.blockOrderEdit = true;
        activity.carregarLista();
        shadowOf(activity.listView).populateItems();
        chooseOnRow(activity, 100, 2);
        assertEquals(string(R.string.msg_pedido_nao_corrigir), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheOrderAndItsItems() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openOrderList(standIn.config);
        String num = String.valueOf(order.orderNumber);

        // Mistake: answering no keeps the order.
        chooseOnRow(activity, 101, 1);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ?", num));

        chooseOnRow(activity, 101, 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT COUNT(*) FROM pedido WHERE numero = ?", num));
        assertEquals(0, count("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", num));
        assertEquals(1, activity.listView.getAdapter().getCount()); // the header alone
    }

    @Test
    public void pauseTogglesSendingAndPausedOrdersAreNotSent() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100}, new double[]{3});
        ActControlePedido activity = openOrderList(standIn.config);
        String num = String.valueOf(order.orderNumber);

        // Action 106 toggles the pausar flag to 1 and shows the pause icon on the row.
        chooseOnRow(activity, 106, 1);
        assertEquals(1, count("SELECT pausar FROM pedido WHERE numero = ?", num));
        shadowOf(activity.listView).populateItems();
        assertEquals(android.view.View.VISIBLE, activity.listView.getChildAt(1).findViewById(R.id.img_pausar).getVisibility());
        // The send step (loadOrders with check-in filter) leaves paused orders out.
        AppRepository.getOrderDao(activity).loadOrders(false, true);
        assertEquals(0, AppRepository.getOrderDao(activity).orders.size());

        // The list is reloaded and populated so the row can be chosen again. A second toggle sets
        // pausar back to 0.
        activity.carregarLista();
        shadowOf(activity.listView).populateItems();
        chooseOnRow(activity, 106, 1);
        assertEquals(0, count("SELECT pausar FROM pedido WHERE numero = ?", num));
    }

    @Test
    public void shareAsTextSendsTheReceipt() throws Exception {
        saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openOrderList(standIn.config);

        // Action 103 starts the share chooser through the application context, so it is read from
        // app() rather than from the activity. The plain-text receipt names both items and shows
        // the same 60,70 total as the list.
        chooseOnRow(activity, 103, 1);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("REFRIGERANTE COLA 2L"));
        assertTrue(text, text.contains("MACARRAO ESPAGUETE 500G"));
        assertTrue(text, text.contains("TOTAL: 60,70"));
    }

    @Test
    public void messagesShowTheReceivedRowsAndReportOpens() throws Exception {
        ActControlePedido activity = openOrderList(standIn.config);

        activity.findViewById(R.id.btn_mensagem).performClick();
        // startedScreen builds the screen the button started. Each group view is built with no
        // view to reuse, and the texts of both groups are joined before searching them.
        ActMensagem messages = startedScreen(activity, ActMensagem.class);
        ExpandableListView list = messages.findViewById(R.id.expandableListView1);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // the seller's and the general one
        String groups = "";
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            groups += visibleText(row);
        }
        assertTrue(groups, groups.contains("CAMPANHA DE BEBIDAS"));
        assertTrue(groups, groups.contains("COBRANCA PADARIA SAO JORGE"));

        activity.findViewById(R.id.btn_resumo).performClick();
        // The report opens for a result with the same code 123 as a new order, and still carries
        // seller 1's config. Building it from that intent must not finish it right away.
        ShadowActivity.IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActRelatorioPedido.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(123, report.requestCode);
        assertEquals(1, ((Config) report.intent.getSerializableExtra("configuracao")).seller.code);
        assertFalse(Robolectric.buildActivity(ActRelatorioPedido.class, report.intent).setup().get().isFinishing());
    }
}
