/*
 * Tests ActPedido as the order list and the customers screen open it: a new order, an edit of a
 * saved one, and read-only viewing of a sent one. Helpers drive the sub-screens the way the app
 * does: pickCustomer runs the customer search, and addProducts types a search and fills
 * ActAddProduto through enterProducts. Every result is delivered back with receiveResult and the
 * looper is idled before checking. Saved data is checked in the pedido and item_pedido tables with
 * value(), which returns a double, and the list's reload is checked by laying out its rows. Each
 * test includes refused input or an action that must do nothing.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_SCREEN;
import static tortador.ismobile.TestSupport.answer;
import static tortador.ismobile.TestSupport.chooseOnRow;
import static tortador.ismobile.TestSupport.clickDialogButton;
import static tortador.ismobile.TestSupport.enterProducts;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.openOrderList;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.select;
import static tortador.ismobile.TestSupport.startScreen;
import static tortador.ismobile.TestSupport.string;
import static tortador.ismobile.TestSupport.text;
import static tortador.ismobile.TestSupport.value;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import app.sales.Bet;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 6 of issue 10 / issue 8: the order screen ActPedido as ActControlePedido and ActClientePedido
 * open it, with the customer search and ActAddProduto run as the app runs them, against the
 * in-process stand-in sales service.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

    /**
     * JUnit rule set up for the order screen; its config is handed to each screen opened below.
     */
    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_SCREEN);

    /** Taps the customer, types its code in the search screen, taps the row; the result goes back. */
    private static void pickCustomer(ActPedido screen, String code) {
        // A plain click on the customer field opens the search screen, while a long press opens
        // the A-Z list instead.
        screen.findViewById(R.id.txt_cliente).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActProcurarClienteBusca.class.getName(), started.intent.getComponent().getClassName());
        ActProcurarClienteBusca search = Robolectric.buildActivity(ActProcurarClienteBusca.class, started.intent).setup().get();
        // This radio button is checked before the code is typed, and the list must then hold
        // exactly one row for that code.
        search.findViewById(R.id.rdbTodos).performClick();
        ((EditText) search.findViewById(R.id.edtCodigoCliente)).setText(code);
        ListView rows = search.findViewById(R.id.lstCliente);
        assertEquals(1, rows.getAdapter().getCount());
        // The click goes to the row view the adapter builds, so the pick runs through the row's
        // own click listener rather than a list item click.
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(search.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /** Types the search text, taps add, and enters the products in ActAddProduto (enterProducts). */
    private static void addProducts(ActPedido screen, String search, int[] codes, String[] quantities, String[] prices) {
        ((EditText) screen.findViewById(R.id.edt_produto)).setText(search);
        // The add button starts ActAddProduto for a result with the typed search, and
        // enterProducts fills it and returns its result.
        screen.findViewById(R.id.btn_adicionar).performClick();
        enterProducts(screen, shadowOf(screen).getNextStartedActivityForResult(), codes, quantities, prices);
    }

    @Test
    public void newOrderIsSavedWithTheModelsPricesAndListed() {
        ActControlePedido list = openOrderList(standIn.config);
        list.findViewById(R.id.btn_novo).performClick();
        ShadowActivity.IntentForResult newOrder = shadowOf(list).getNextStartedActivityForResult();
        // The list marks a new order with status 101; an edit carries 102, and a lookup from the
        // customers screen carries 100.
        assertEquals(101, newOrder.intent.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, newOrder.intent).setup().get();

        // Mistakes: saving without a customer, then without items, is refused.
        screen.findViewById(R.id.btn_salvar).performClick();
        assertEquals(string(R.string.msg_dados_obrigatorios_nao_preenchidos), ShadowToast.getTextOfLatestToast());
        pickCustomer(screen, "10");
        assertTrue(text(screen, R.id.txt_cliente).startsWith("MERCADO BOA VISTA LTDA"));
        // Resetting the toasts makes sure the toast checked next comes from this second save and
        // not from the first refusal.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_salvar).performClick();
        assertEquals(string(R.string.msg_dados_obrigatorios_nao_preenchidos), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        select(screen.findViewById(R.id.cmb_condicao_pagamento), "A VISTA");
        // Cola sold below its table price (8.90), pasta at it.
        addProducts(screen, "COLA", new int[]{100}, new String[]{"3"}, new String[]{"8,00"});
        addProducts(screen, "ESPAGUETE", new int[]{200}, new String[]{"10"}, new String[]{null});
        ListView items = screen.findViewById(R.id.lst_itens);
        assertEquals(2, items.getAdapter().getCount());
        String cola = ((TextView) items.getAdapter().getView(0, null, items)).getText().toString();
        // The cola row is marked PERDE because it is sold below its table price, and it shows
        // quantity x price with one and two decimals.
        assertTrue(cola, cola.contains("PERDE") && cola.contains("3,0 x 8,00"));
        // 58,00 is 3 x 8,00 + 10 x 3,40 = 24,00 + 34,00.
        assertTrue(text(screen, R.id.txt_totais).startsWith("TOTAL: 58,00"));

        screen.findViewById(R.id.btn_salvar).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String number = String.valueOf(screen.pedido.orderNumber);
        // enviado IS NULL means the saved order is not marked as sent; value returns a double,
        // hence the zero tolerance.
        assertEquals(10, value("SELECT codigo_cliente FROM pedido WHERE numero = ? AND enviado IS NULL", number), 0);
        assertEquals(1, value("SELECT codigo_condicao_pagamento FROM pedido WHERE numero = ?", number), 0);
        assertEquals(2, value("SELECT COUNT(*) FROM item_pedido WHERE numero_pedido = ?", number), 0);
        for (Bet bet : screen.pedido.items) {
            String[] key = {number, String.valueOf(bet.state.code)};
            // Maps each item's fields to their columns: base to quantidade, perDay to valor, rate
            // to valor_tabela, penalty to margem_desconto and bonus to margem_lucro.
            assertEquals(bet.base, value("SELECT quantidade FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.perDay, value("SELECT valor FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.rate, value("SELECT valor_tabela FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.penalty, value("SELECT margem_desconto FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
            assertEquals(bet.bonus, value("SELECT margem_lucro FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = ?", key), 0.001);
        }
        assertEquals(8.9, value("SELECT valor_tabela FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 100", number), 0.001);
        // The discount margin for cola is (8,90 - 8,00) / 8,90 x 100, which is about 10.11.
        assertEquals(10.11, value("SELECT margem_desconto FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 100", number), 0.01);
        assertEquals(3.4, value("SELECT valor FROM item_pedido WHERE numero_pedido = ? AND codigo_produto = 200", number), 0.001);

        // The list reloads with the order and offers another one.
        shadowOf(list).receiveResult(newOrder.intent, Activity.RESULT_OK, null);
        idle();
        // populateItems lays out the ListView's children; without it getChildAt has nothing to
        // return.
        shadowOf(list.listView).populateItems();
        assertEquals(2, list.listView.getAdapter().getCount());
        // The new order shows as row 1, labelled "P# " followed by its number, with the 58,00
        // total.
        assertEquals("P# " + number, ((TextView) list.listView.getChildAt(1).findViewById(R.id.txt_id_pedido)).getText().toString());
        assertEquals("58,00", ((TextView) list.listView.getChildAt(1).findViewById(R.id.txt_total)).getText().toString());
        // Declining the dialog that offers another order leaves the order DAO with no customer.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(AppRepository.getOrderDao(list).customer);
    }

    @Test
    public void editChangesAnItemUnderTheSameNumberAndLeavesItUnsent() {
        Order saved = saveOrder(10, 1, new Date(), new int[]{100, 200}, new double[]{3, 10});
        String number = String.valueOf(saved.orderNumber);
        ActControlePedido list = openOrderList(standIn.config);
        // Choosing 100 on the saved order's row starts the edit, which carries status 102.
        chooseOnRow(list, 100, 1);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(102, edit.intent.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, edit.intent).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.lst_itens)).getAdapter().getCount());

        // Mistake: a quantity of 0 is refused in ActAddProduto and leaves the order as it was.
        addProducts(screen, "100", new int[]{100}, new String[]{"0"}, new String[]{null});
        assertEquals(string(R.string.msg_qtd_maior_zero), ShadowToast.getTextOfLatestToast());
        // The refused entry leaves the first item at the quantity it was saved with, 3.
        assertEquals(3, screen.pedido.items.get(0).base, 0);

        addProducts(screen, "100", new int[]{100}, new String[]{"7"}, new String[]{null});
        // Adding product 100 again with 7 replaces the quantity of its existing item rather than
        // adding a third item.
        assertEquals(2, screen.pedido.items.size());
        screen.findViewById(R.id.btn_salvar).performClick();
        assertTrue(screen.isFinishing());

        assertEquals(1, value("SELECT COUNT(*) FROM pedido WHERE enviado IS NULL"), 0);
        // The edit updates the same row under the same number instead of inserting a new order,
        // and it stays unsent.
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
        // The order count is taken first, so the end of the test can show that viewing wrote no
        // order.
        double orders = value("SELECT COUNT(*) FROM pedido");
        ActClientePedido customers = startScreen(ActClientePedido.class, standIn.config);
        customers.findViewById(R.id.btn_consultar).performClick();
        // The consult button opens a prompt, and answer types 101 into it and confirms; the screen
        // then starts ActPedido directly instead of for a result.
        answer("101");
        Intent view = shadowOf(customers).getNextStartedActivity();
        assertEquals(100, view.getIntExtra("status", 0));
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, view).setup().get();

        assertTrue(text(screen, R.id.txt_cliente).startsWith("MERCADO BOA VISTA LTDA"));
        ListView items = screen.findViewById(R.id.lst_itens);
        assertEquals(2, items.getAdapter().getCount());
        // The first item of the sent order shows 12 at 8,50, which is 102,00 of the 183,60 total.
        assertTrue(((TextView) items.getAdapter().getView(0, null, items)).getText().toString().contains("12,0 x 8,50"));
        assertTrue(text(screen, R.id.txt_totais).startsWith("TOTAL: 183,60"));
        // In read-only mode save and add are hidden, the inputs are disabled, the customer field
        // starts nothing and the checkin menu item is hidden.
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
        // Leaving with back writes nothing, so the order count is unchanged.
        assertEquals(orders, value("SELECT COUNT(*) FROM pedido"), 0);
    }
}
