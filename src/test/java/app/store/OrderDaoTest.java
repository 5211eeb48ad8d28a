/*
 * Checks OrderDao's round trip. Orders stored through saveOrder read back in the list from
 * loadOrders and in full from loadOrder. An order inserted under its own number stays out of the
 * unsent list until markUnsent is called. Saving a received order again replaces its items. The
 * StandIn rule with FOR_ORDER_LIST runs around each test.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tortador.ismobile.TestSupport.FOR_ORDER_LIST;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.saveOrder;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.repository.AppRepository;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/** Issue 4: an order saved through OrderDao reads back through loadOrders and loadOrder. */
@RunWith(RobolectricTestRunner.class)
public class OrderDaoTest {

    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_LIST);

    @Test
    public void savedOrderReadsBackWithItemsAndTotals() throws Exception {
        OrderDao dao = AppRepository.getOrderDao(app());
        // Customer 10, products 100 and 200 with quantities 3 and 10.
        Order saved = saveOrder(10, 2, new Date(), new int[]{100, 200}, new double[]{3, 10});
        assertTrue(saved.orderNumber > 0);

        dao.loadOrders(false, false);
        assertEquals(1, dao.orders.size());
        Order listed = dao.orders.get(0);
        assertEquals(saved.orderNumber, listed.orderNumber);
        assertEquals("MERCADO BOA VISTA LTDA", listed.customer.name);
        assertEquals("30 DIAS", listed.paymentCondition.description);
        // List rows carry aggregates in reused fields: product 100 gives 3 x 8.90 = 26.70, so
        // product 200's ten units account for the remaining 34.00 of the 60.70, and the quantity
        // is 3 + 10 = 13.
        assertEquals(60.7, listed.margin, 0.001);   // total
        assertEquals(13.0, listed.subtotal, 0.001); // quantity
        assertEquals(2, listed.priority);           // distinct products

        Order read = new Order();
        read.orderNumber = saved.orderNumber;
        dao.loadOrder(read);
        assertEquals(10, read.customer.id);
        assertEquals("RUA DAS FLORES", read.customer.identity.street);
        assertEquals(2, read.items.size());
        // Items come back in the order they were saved, 100 and then 200.
        assertEquals(100, read.items.get(0).state.code);
        assertEquals(3.0, read.items.get(0).base, 0.001);
        assertEquals(8.9, read.items.get(0).perDay, 0.001);
        assertEquals("MACARRAO ESPAGUETE 500G", read.items.get(1).state.description);
        assertEquals("PCT", read.items.get(1).state.measureUnit.code);
        assertEquals(60.7, read.totalValue(), 0.001);

        // A new order marks its customer as positive.
        assertEquals(0, count("SELECT positivado FROM cliente WHERE codigo = 11"));
        // Customer 11 starts with positivado at 0, and saving one order for it sets it to 1.
        saveOrder(11, 1, new Date(), new int[]{101}, new double[]{1});
        assertEquals(1, count("SELECT positivado FROM cliente WHERE codigo = 11"));
    }

    @Test
    public void numberedOrderIsStoredAsSentAndLeavesTheUnsentList() throws Exception {
        OrderDao dao = AppRepository.getOrderDao(app());
        Order order = saveOrder(10, 2, new Date(), new int[]{100}, new double[]{2});
        Order copy = new Order();
        copy.orderNumber = order.orderNumber;
        dao.loadOrder(copy);
        // Both tables are emptied so that insertOrder can store copy under its original number
        // without clashing with the saved row.
        dao.database.delete("pedido", null, null);
        dao.database.delete("item_pedido", null, null);

        dao.insertOrder(copy); // keeps its number: a received or rewritten order
        dao.loadOrders(false, false);
        // An order inserted this way counts as sent, so the unsent list is empty.
        assertEquals(0, dao.orders.size());

        // markUnsent brings it back into the list with its number and its total of 2 x 8.90 =
        // 17.80.
        dao.markUnsent(copy);
        dao.loadOrders(false, false);
        assertEquals(1, dao.orders.size());
        assertEquals(order.orderNumber, dao.orders.get(0).orderNumber);
        assertEquals(17.8, dao.orders.get(0).margin, 0.001);
    }

    @Test
    public void receivedOrderListReplacesTheItemsAndKeepsTheDeliveredFlag() throws Exception {
        OrderDao dao = AppRepository.getOrderDao(app());
        Order order = saveOrder(10, 2, new Date(), new int[]{100}, new double[]{2});
        Order copy = new Order();
        copy.orderNumber = order.orderNumber;
        dao.loadOrder(copy);
        copy.delivered = true;
        ArrayList<Object> list = new ArrayList<>();
        list.add(copy);
        // Saving the same number again must replace its items rather than add to them, so only one
        // item row remains.
        dao.saveOrders(list); // the same order received again
        assertEquals(1, count("SELECT COUNT(*) FROM item_pedido"));

        // Its customer stored without a document number.
        dao.database.execSQL("UPDATE cliente SET cpf_cnpj = NULL WHERE codigo = 10");
        // The customer's document was cleared after saving, so loadOrder must pass on a null cnpj
        // while keeping delivered set.
        Order read = new Order();
        read.orderNumber = order.orderNumber;
        dao.loadOrder(read);
        assertTrue(read.delivered);
        assertNull(read.customer.contact.cnpj);
    }
}
