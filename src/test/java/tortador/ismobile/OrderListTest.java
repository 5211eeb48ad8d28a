package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import app.sales.Product;
import app.store.AppDataStore;
import stub.server.SalesServer;

/** Job 5: the order list (ActControlePedido) and its actions, against the in-process stand-in sales service. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private SalesServer server;
    private Config config;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        config = syncLists(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Settings for seller 1 pointing at the server, then the lists an order rests on received as the
     * sync screen does (WebServiceClient fetch, the DAO's save): cities, groups, customers, payment
     * conditions, products, messages and the company.
     */
    public static Config syncLists(SalesServer server) throws Exception {
        Config config = TestSupport.saveSettings(server);
        Context app = TestSupport.app();
        WebServiceClient ws = new WebServiceClient(config);
        java.util.ArrayList<Object> list = ws.fetchCities(new ListXmlParser());
        AppRepository.getCityDao(app).save(ws.count, list);
        list = ws.fetchGroups(new ListXmlParser());
        AppRepository.getGroupDao(app).save(ws.count, list);
        list = ws.fetchClients(new ListXmlParser());
        AppRepository.getClientDao(app).saveAllClients(list);
        list = ws.fetchPaymentConditions(new ListXmlParser());
        AppRepository.getPaymentConditionDao(app).save(ws.count, list);
        list = ws.fetchProducts(new ListXmlParser());
        AppRepository.getProductDao(app).save(ws.count, list);
        list = ws.fetchMessages(new ListXmlParser());
        AppRepository.getMessageDao(app).save(ws.count, list);
        list = ws.fetchCompanies(new ListXmlParser());
        AppRepository.getCompanyDao(app).save(ws.count, list);
        return config;
    }

    /**
     * Saves a new order as the order screen does: the customer read back through ClientDao, each
     * product found through the product DAO at its price, quantity as given; OrderDao.insertOrder.
     */
    public static Order saveOrder(int customerId, int conditionCode, Date date, int[] products, double[] quantities) {
        Context app = TestSupport.app();
        Customer key = new Customer();
        key.id = customerId;
        Order order = new Order();
        order.customer = AppRepository.getClientDao(app).find(key);
        order.paymentCondition.code = conditionCode;
        order.orderDate = date;
        AppDataStore productDao = AppRepository.getProductDao(app);
        for (int i = 0; i < products.length; i++) {
            productDao.searchProducts(null, null, null, false, products[i], "", "", "", null,
                    order.customer.priceTableCode, false, order.customer, false);
            Product product = (Product) productDao.getItems().get(0);
            Bet bet = new Bet();
            bet.state = product;
            bet.base = quantities[i];
            bet.perDay = product.price;
            order.items.add(bet);
        }
        AppRepository.getOrderDao(app).insertOrder(order);
        return order;
    }

    static ActivityController<ActControlePedido> openList(Config config) {
        Intent intent = new Intent(TestSupport.app(), ActControlePedido.class);
        intent.putExtra("configuracao", config);
        ActivityController<ActControlePedido> controller = Robolectric.buildActivity(ActControlePedido.class, intent).setup();
        shadowOf(controller.get().listView).populateItems();
        return controller;
    }

    /** The context menu item id chosen on list row position (0 is the header). */
    static boolean chooseOnRow(ActControlePedido activity, int itemId, int position) {
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(activity.listView.getChildAt(position), position, position);
        MenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        boolean handled = activity.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    static int count(String sql, String... args) {
        try (Cursor c = AppRepository.getOrderDao(TestSupport.app()).db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSavedOrdersAndNewOpensTheOrderScreen() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openList(config).get();

        assertEquals(2, activity.listView.getAdapter().getCount()); // header + the order
        assertEquals("P# " + order.orderNumber, rowText(activity.listView, 1, R.id.txt_id_pedido));
        assertEquals("MERCADO BOA VISTA LTDA - 10", rowText(activity.listView, 1, R.id.txt_cliente));
        assertEquals("60,70", rowText(activity.listView, 1, R.id.txt_total)); // 3 x 8.90 + 10 x 3.40
        assertEquals(getString(R.string.msg_existe_mensagens), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_novo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActPedido.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(123, started.requestCode);
        assertEquals(101, started.intent.getIntExtra("status", 0));
        assertEquals(-1, ((Order) started.intent.getSerializableExtra("pedido")).orderNumber);
        assertNotNull(started.intent.getSerializableExtra("configuracao"));

        // The order screen saved: the list reloads and asks whether to take another order.
        saveOrder(11, 1, new Date(), new int[]{101}, new double[]{2});
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.listView.getAdapter().getCount());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("status", 0));

        // Mistake: with version blocking on, a sync older than a day refuses the sale.
        AppRepository.getOrderDao(activity).db.execSQL("DELETE FROM configuracao");
        AppRepository.getOrderDao(activity).db.execSQL("INSERT INTO configuracao (ultima_sincronizacao) VALUES (?)",
                new Object[]{app.sales.AppUtils.formatDateTime(new Date(System.currentTimeMillis() - 2 * 86400000L))});
        activity.configuracao.blockVersion = true;
        activity.findViewById(R.id.btn_novo).performClick();
        assertEquals(getString(R.string.msg_nao_pode_fazer_venda_dados_desatualizados), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void editOpensTheSavedOrderUnlessAnOldOrderIsBlocked() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openList(config).get();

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
        activity.configuracao.blockOrderEdit = true;
        activity.carregarLista();
        shadowOf(activity.listView).populateItems();
        chooseOnRow(activity, 100, 2);
        assertEquals(getString(R.string.msg_pedido_nao_corrigir), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheOrderAndItsItems() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openList(config).get();
        String num = String.valueOf(order.orderNumber);

        // Mistake: answering no keeps the order.
        chooseOnRow(activity, 101, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT COUNT(*) FROM pedido WHERE numero = ?", num));

        chooseOnRow(activity, 101, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("SELECT COUNT(*) FROM pedido WHERE numero = ?", num));
        assertEquals(0, count("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", num));
        assertEquals(1, activity.listView.getAdapter().getCount()); // the header alone
    }

    @Test
    public void pauseTogglesSendingAndPausedOrdersAreNotSent() throws Exception {
        Order order = saveOrder(10, 2, new Date(), new int[]{100}, new double[]{3});
        ActControlePedido activity = openList(config).get();
        String num = String.valueOf(order.orderNumber);

        chooseOnRow(activity, 106, 1);
        assertEquals(1, count("SELECT pausar FROM pedido WHERE numero = ?", num));
        shadowOf(activity.listView).populateItems();
        assertEquals(android.view.View.VISIBLE, activity.listView.getChildAt(1).findViewById(R.id.img_pausar).getVisibility());
        // The send step (loadOrders with check-in filter) leaves paused orders out.
        AppRepository.getOrderDao(activity).loadOrders(false, true);
        assertEquals(0, AppRepository.getOrderDao(activity).orders.size());

        activity.carregarLista();
        shadowOf(activity.listView).populateItems();
        chooseOnRow(activity, 106, 1);
        assertEquals(0, count("SELECT pausar FROM pedido WHERE numero = ?", num));
    }

    @Test
    public void shareAsTextSendsTheReceipt() throws Exception {
        saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido activity = openList(config).get();

        chooseOnRow(activity, 103, 1);
        Intent chooser = shadowOf(TestSupport.app()).getNextStartedActivity();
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
        ActControlePedido activity = openList(config).get();

        activity.findViewById(R.id.btn_mensagem).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActMensagem.class.getName(), intent.getComponent().getClassName());
        ActMensagem messages = Robolectric.buildActivity(ActMensagem.class, intent).setup().get();
        ExpandableListView list = messages.findViewById(R.id.expandableListView1);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // the seller's and the general one
        String groups = "";
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            groups += collectText(row);
        }
        assertTrue(groups, groups.contains("CAMPANHA DE BEBIDAS"));
        assertTrue(groups, groups.contains("COBRANCA PADARIA SAO JORGE"));

        activity.findViewById(R.id.btn_resumo).performClick();
        ShadowActivity.IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActRelatorioPedido.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(123, report.requestCode);
        assertEquals(1, ((Config) report.intent.getSerializableExtra("configuracao")).seller.code);
        assertFalse(Robolectric.buildActivity(ActRelatorioPedido.class, report.intent).setup().get().isFinishing());
    }

    static String collectText(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        String text = "";
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text += collectText(group.getChildAt(i));
            }
        }
        return text;
    }

    private static String getString(int id) {
        return TestSupport.app().getString(id);
    }
}
