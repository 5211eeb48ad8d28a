package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

/**
 * Job 6 of issue 10 / issue 8: the order screen ActPedido as ActControlePedido and ActClientePedido
 * open it, with the customer search and ActAddProduto run as the app runs them, against the
 * in-process stand-in sales service.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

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
     * The receive steps of the sync that an order rests on, each fetched through WebServiceClient and
     * saved by its DAO as ActSincronizacao does, then the seller's sent orders (sales history).
     */
    static Config receive(SalesServer server) throws Exception {
        Context c = TestSupport.app();
        Config config = TestSupport.saveSettings(server);
        WebServiceClient ws = new WebServiceClient(config);
        ws.requestConfiguration();
        ArrayList<Object> list = ws.fetchCities(new ListXmlParser());
        AppRepository.getCityDao(c).save(ws.count, list);
        list = ws.fetchGroups(new ListXmlParser());
        AppRepository.getGroupDao(c).save(ws.count, list);
        AppRepository.getClientDao(c).saveAllClients(ws.fetchClients(new ListXmlParser()));
        list = ws.fetchProducts(new ListXmlParser());
        AppRepository.getProductDao(c).save(ws.count, list);
        list = ws.fetchPaymentConditions(new ListXmlParser());
        AppRepository.getPaymentConditionDao(c).save(ws.count, list);
        list = ws.fetchPriceTables(new ListXmlParser());
        AppRepository.getPriceTableDao(c).save(ws.count, list);
        list = ws.fetchPriceList(new ListXmlParser());
        AppRepository.getProductPriceDao(c).save(ws.count, list);
        list = ws.fetchCollections(new ListXmlParser());
        AppRepository.getReceivableDao(c).save(ws.count, list);
        ListXmlParser history = new ListXmlParser();
        history.parseProducts(ws.sendRequest("getListaPedidosHistorico", false, false, config.seller.code, 0, 0), true);
        AppRepository.getDao(c).saveOrders(history.items);
        return config;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEditText(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String string(int id) {
        return TestSupport.app().getString(id);
    }

    static ActControlePedido openList(Config config) {
        Intent intent = new Intent(TestSupport.app(), ActControlePedido.class).putExtra("configuracao", config);
        ActControlePedido list = Robolectric.buildActivity(ActControlePedido.class, intent).setup().get();
        shadowOf(list.listView).populateItems();
        return list;
    }

    /** Context item itemId on row position of the order list (0 is the header), as a long-press does. */
    static void chooseOnRow(ActControlePedido list, int itemId, int position) {
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(list.listView.getChildAt(position), position, position);
        list.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    /** Taps the customer, types its code in the search screen, taps the row; the result goes back. */
    static void pickCustomer(ActPedido screen, String code) {
        screen.findViewById(R.id.txt_cliente).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActProcurarClienteBusca.class.getName(), started.intent.getComponent().getClassName());
        ActProcurarClienteBusca search = Robolectric.buildActivity(ActProcurarClienteBusca.class, started.intent).setup().get();
        search.findViewById(R.id.rdbTodos).performClick();
        ((EditText) search.findViewById(R.id.edtCodigoCliente)).setText(code);
        ListView rows = search.findViewById(R.id.lstCliente);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(search.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /**
     * Types the search text, taps add, and in ActAddProduto types quantity and price (null: as shown)
     * into the rows of the given products, leaves each field, confirms; the result goes back.
     */
    static void addProducts(ActPedido screen, String search, int[] codes, String[] quantities, String[] prices) {
        ((EditText) screen.findViewById(R.id.edt_produto)).setText(search);
        screen.findViewById(R.id.btn_adicionar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActAddProduto.class.getName(), started.intent.getComponent().getClassName());
        ActAddProduto add = Robolectric.buildActivity(ActAddProduto.class, started.intent).setup().get();
        ListAdapter adapter = add.listView.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            int code = ((Product) add.produtos.get(position)).code;
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == code) {
                    View row = adapter.getView(position, null, add.listView);
                    EditText quantity = row.findViewById(R.id.edt_quantidade);
                    EditText price = row.findViewById(R.id.edt_valor);
                    quantity.setText(quantities[i]);
                    quantity.getOnFocusChangeListener().onFocusChange(quantity, false);
                    if (prices[i] != null) {
                        price.setText(prices[i]);
                    }
                    price.getOnFocusChangeListener().onFocusChange(price, false);
                }
            }
        }
        add.findViewById(R.id.btn_confirmar).performClick();
        assertTrue(add.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    static void selectCondition(ActPedido screen, String name) {
        Spinner spinner = screen.findViewById(R.id.cmb_condicao_pagamento);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().endsWith(" - " + name)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    static double value(String sql, String... args) {
        try (Cursor c = AppRepository.getOrderDao(TestSupport.app()).database.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    /** A saved order of customer 10 under condition 1, as OrderDao stores the screen's orders. */
    static Order saveOrder(int[] products, double[] quantities) {
        Context app = TestSupport.app();
        Customer key = new Customer();
        key.id = 10;
        Order order = new Order();
        order.customer = AppRepository.getClientDao(app).find(key);
        order.paymentCondition.code = 1;
        order.orderDate = new Date();
        AppDataStore productDao = AppRepository.getProductDao(app);
        for (int i = 0; i < products.length; i++) {
            productDao.searchProducts(null, null, null, false, products[i], "", "", "", null,
                    order.customer.priceTableCode, false, order.customer, false);
            Bet bet = new Bet();
            bet.state = (Product) productDao.getItems().get(0);
            bet.base = quantities[i];
            bet.perDay = bet.state.price;
            bet.rate = bet.state.tablePrice = bet.state.price;
            order.items.add(bet);
        }
        AppRepository.getOrderDao(app).insertOrder(order);
        return order;
    }

    @Test
    public void newOrderIsSavedWithTheModelsPricesAndListed() {
        ActControlePedido list = openList(config);
        list.findViewById(R.id.btn_novo).performClick();
        ShadowActivity.IntentForResult newOrder = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(101, newOrder.intent.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, newOrder.intent).setup().get();

        // Mistakes: saving without a customer, then without items, is refused.
        screen.findViewById(R.id.btn_salvar).performClick();
        assertEquals(string(R.string.msg_dados_obrigatorios_nao_preenchidos), ShadowToast.getTextOfLatestToast());
        pickCustomer(screen, "10");
        assertTrue(text(screen, R.id.txt_cliente).startsWith("MERCADO BOA VISTA LTDA"));
        ShadowToast.reset();
        screen.findViewById(R.id.btn_salvar).performClick();
        assertEquals(string(R.string.msg_dados_obrigatorios_nao_preenchidos), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        selectCondition(screen, "A VISTA");
        // Cola sold below its table price (8.90), pasta at it.
        addProducts(screen, "COLA", new int[]{100}, new String[]{"3"}, new String[]{"8,00"});
        addProducts(screen, "ESPAGUETE", new int[]{200}, new String[]{"10"}, new String[]{null});
        ListView items = screen.findViewById(R.id.lst_itens);
        assertEquals(2, items.getAdapter().getCount());
        String cola = ((TextView) items.getAdapter().getView(0, null, items)).getText().toString();
        assertTrue(cola, cola.contains("PERDE") && cola.contains("3,0 x 8,00"));
        assertTrue(text(screen, R.id.txt_totais).startsWith("TOTAL: 58,00"));

        screen.findViewById(R.id.btn_salvar).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String number = String.valueOf(screen.pedido.orderNumber);
        assertEquals(10, value("SELECT codigo_cliente FROM pedido WHERE numero = ? AND enviado IS NULL", number), 0);
        assertEquals(1, value("SELECT codigo_condicao_pagamento FROM pedido WHERE numero = ?", number), 0);
        assertEquals(2, value("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", number), 0);
        for (Bet bet : screen.pedido.items) {
            String[] key = {number, String.valueOf(bet.state.code)};
            assertEquals(bet.base, value("SELECT quantidade FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.perDay, value("SELECT valor FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.rate, value("SELECT valor_tabela FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.penalty, value("SELECT margem_desconto FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.bonus, value("SELECT margem_lucro FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
        }
        assertEquals(8.9, value("SELECT valor_tabela FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 100", number), 0.001);
        assertEquals(10.11, value("SELECT margem_desconto FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 100", number), 0.01);
        assertEquals(3.4, value("SELECT valor FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 200", number), 0.001);

        // The list reloads with the order and offers another one.
        shadowOf(list).receiveResult(newOrder.intent, Activity.RESULT_OK, null);
        idle();
        shadowOf(list.listView).populateItems();
        assertEquals(2, list.listView.getAdapter().getCount());
        assertEquals("P# " + number, ((TextView) list.listView.getChildAt(1).findViewById(R.id.txt_id_pedido)).getText().toString());
        assertEquals("58,00", ((TextView) list.listView.getChildAt(1).findViewById(R.id.txt_total)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(AppRepository.getOrderDao(list).clientKey);
    }

    @Test
    public void editChangesAnItemUnderTheSameNumberAndLeavesItUnsent() {
        Order saved = saveOrder(new int[]{100, 200}, new double[]{3, 10});
        String number = String.valueOf(saved.orderNumber);
        ActControlePedido list = openList(config);
        chooseOnRow(list, 100, 1);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(102, edit.intent.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, edit.intent).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.lst_itens)).getAdapter().getCount());

        // Mistake: a quantity of 0 is refused in ActAddProduto and leaves the order as it was.
        addProducts(screen, "100", new int[]{100}, new String[]{"0"}, new String[]{null});
        assertEquals(string(R.string.msg_qtd_maior_zero), ShadowToast.getTextOfLatestToast());
        assertEquals(3, screen.pedido.items.get(0).base, 0);

        addProducts(screen, "100", new int[]{100}, new String[]{"7"}, new String[]{null});
        assertEquals(2, screen.pedido.items.size());
        screen.findViewById(R.id.btn_salvar).performClick();
        assertTrue(screen.isFinishing());

        assertEquals(1, value("SELECT COUNT(*) FROM pedido WHERE enviado IS NULL"), 0);
        assertEquals(saved.orderNumber, value("SELECT numero FROM pedido WHERE enviado IS NULL"), 0);
        assertEquals(7, value("SELECT quantidade FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 100", number), 0);
        assertEquals(10, value("SELECT quantidade FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 200", number), 0);
        assertEquals(2, value("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", number), 0);

        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, null);
        idle();
        shadowOf(list.listView).populateItems();
        assertEquals(2, list.listView.getAdapter().getCount());
        assertEquals("P# " + number, ((TextView) list.listView.getChildAt(1).findViewById(R.id.txt_id_pedido)).getText().toString());
    }

    @Test
    public void aSentOrderLookedUpFromTheCustomersOpensReadOnly() {
        double orders = value("SELECT COUNT(*) FROM pedido");
        Intent intent = new Intent(TestSupport.app(), ActClientePedido.class).putExtra("configuracao", config);
        ActClientePedido customers = Robolectric.buildActivity(ActClientePedido.class, intent).setup().get();
        customers.findViewById(R.id.btn_consultar).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(ask.getWindow().getDecorView()).setText("101");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(customers).getNextStartedActivity();
        assertEquals(100, view.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, view).setup().get();

        assertTrue(text(screen, R.id.txt_cliente).startsWith("MERCADO BOA VISTA LTDA"));
        ListView items = screen.findViewById(R.id.lst_itens);
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(((TextView) items.getAdapter().getView(0, null, items)).getText().toString().contains("12,0 x 8,50"));
        assertTrue(text(screen, R.id.txt_totais).startsWith("TOTAL: 183,60"));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_salvar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_adicionar).getVisibility());
        assertFalse(screen.findViewById(R.id.cmb_condicao_pagamento).isEnabled());
        assertFalse(screen.findViewById(R.id.edt_observacao).isEnabled());
        assertFalse(screen.findViewById(R.id.chk_frios).isEnabled());
        screen.findViewById(R.id.txt_cliente).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.act_checkin).isVisible());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(orders, value("SELECT COUNT(*) FROM pedido"), 0);
    }
}
