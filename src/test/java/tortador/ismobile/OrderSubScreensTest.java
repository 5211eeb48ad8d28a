package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_SCREEN;
import static tortador.ismobile.TestSupport.chooseOnRow;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.newOrder;
import static tortador.ismobile.TestSupport.openOrderList;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.string;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.sales.Address2;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 6 of issue 10: the per-customer screens that the order screen's menu opens, each started with
 * the extras it reads, and each opening with them; against the in-process stand-in sales service.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSubScreensTest {

    @Rule
    public final StandIn standIn = new StandIn(FOR_ORDER_SCREEN);

    /** Picks the menu item and returns the screen it started (or null). */
    private static Intent choose(ActPedido screen, int itemId) {
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).clickMenuItem(itemId);
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachMenuScreenGetsTheCustomerOrOrderAndOpens() {
        // Mistake: a new order without a customer opens none of the per-customer screens.
        ActPedido empty = newOrder(standIn.config);
        assertNull(choose(empty, R.id.act_ultimo_pedido));
        assertEquals(string(R.string.msg_dados_obrigatorios_nao_preenchidos), ShadowToast.getTextOfLatestToast());

        // An order of customer 10 opened for editing from the list.
        Order saved = saveOrder(10, 1, new Date(), new int[]{100, 200}, new double[]{3, 10});
        ActControlePedido list = openOrderList(standIn.config);
        chooseOnRow(list, 100, 1);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        ActPedido screen = Robolectric.buildActivity(ActPedido.class, edit.intent).setup().get();

        Object[][] menu = {
                {R.id.act_checkin, ActCheckin.class, "endereco", "pedido"},
                {R.id.act_autorizacao, ActAutorizacao.class, "cliente", "configuracao"},
                {R.id.act_ultimo_pedido, ActUltimoPedido.class, "cliente", null},
                {R.id.act_extrato, ActExtratoProdCliente.class, "cliente", "configuracao"},
                {R.id.act_cobranca, ActCobrancaCliente.class, "cliente", "configuracao"},
                {R.id.act_produto_analise, ActProdutoAnalise.class, "cliente", null},
                {R.id.act_analise_cliente_produto, ActAnaliseClienteProduto.class, "pedido", "configuracao"},
        };
        for (Object[] entry : menu) {
            Intent started = choose(screen, (Integer) entry[0]);
            Class<? extends Activity> target = (Class<? extends Activity>) entry[1];
            assertEquals(target.getName(), started.getComponent().getClassName());
            for (int i = 2; i < 4; i++) {
                Object extra = entry[i] == null ? null : started.getSerializableExtra((String) entry[i]);
                if ("cliente".equals(entry[i])) {
                    assertEquals(10, ((Customer) extra).id);
                } else if ("pedido".equals(entry[i])) {
                    assertEquals(saved.orderNumber, ((Order) extra).orderNumber);
                    assertEquals(10, ((Order) extra).customer.id);
                } else if ("endereco".equals(entry[i])) {
                    assertEquals("RUA DAS FLORES", ((Address2) extra).street);
                } else if ("configuracao".equals(entry[i])) {
                    assertEquals(1, ((Config) extra).seller.code);
                }
            }
            Activity opened = Robolectric.buildActivity(target, started).setup().get();
            idle();
            assertFalse(target.getSimpleName(), opened.isFinishing());
            if (opened instanceof ActAutorizacao) {
                // a long press on the list's header row picks nothing
                ListView authorizations = opened.findViewById(R.id.listView);
                authorizations.getOnItemLongClickListener().onItemLongClick(authorizations, null, 0, 0);
                assertFalse(opened.isFinishing());
            }
        }
    }
}
