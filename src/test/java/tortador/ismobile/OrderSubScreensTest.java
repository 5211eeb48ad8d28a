package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_ORDER_SCREEN;
import static tortador.ismobile.TestSupport.chooseOnRow;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.newOrder;
import static tortador.ismobile.TestSupport.openOrderList;
import static tortador.ismobile.TestSupport.saveOrder;
import static tortador.ismobile.TestSupport.string;
import static tortador.ismobile.TestSupport.text;
import static tortador.ismobile.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.Serializable;
import java.time.Duration;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.sales.Address2;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import tortador.ismobile.TestSupport.StandIn;

/**
 * Job 6 of issue 10: the per-customer screens that the order screen's menu opens, each started with
 * the extras it reads, and each opening with them; those that load from the service load and show it
 * (issues 20, 23); against the in-process stand-in sales service.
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

    /** Opens the screen with the extra and the settings, presses the button and waits for its progress dialog to close. */
    private <T extends Activity> T load(Class<T> type, String extra, Serializable value, int button) throws Exception {
        T screen = Robolectric.buildActivity(type, new Intent(TestSupport.app(), type).putExtra(extra, value)
                .putExtra("configuracao", standIn.config)).setup().get();
        press(screen, button);
        return screen;
    }

    /** Presses the button on the laid-out screen, waits for the progress dialog to close; the screen lays itself out again. */
    private static void press(Activity screen, int button) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(button).performClick();
        assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.getWindow().getDecorView().isLayoutRequested());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device: a long message takes more lines
    public void loadingScreensShowWhatTheServiceSendsAndAFailedRequestSaysSo() throws Exception {
        Order order = saveOrder(10, 1, new Date(), new int[]{100}, new double[]{3});
        ActAutorizacao authorization = load(ActAutorizacao.class, "cliente", order.customer, R.id.btn_atualizar);
        assertEquals("", text(authorization, R.id.txt_processo));
        assertEquals(1 + 2, authorization.listView.getAdapter().getCount()); // header, seller 1's two
        ActExtratoProdCliente statement = load(ActExtratoProdCliente.class, "cliente", order.customer, R.id.btn_atualizar);
        assertEquals(1 + 2, statement.listaExtrato.getAdapter().getCount());
        ActAnaliseClienteProduto analysis = load(ActAnaliseClienteProduto.class, "pedido", order, R.id.btn_sinc);
        assertEquals(2, analysis.listView.getAdapter().getCount());

        authorization.radioGroup.check(R.id.rdb_checkin);
        press(authorization, R.id.btn_enviar);
        assertEquals("Sua solicitação foi enviada", text(authorization, R.id.txt_processo));
        assertEquals(1, standIn.server.received("enviarPedidoAutorizacao").size());
        // with the server down each screen says so (a send too), its dialog closes and it lays itself out again
        standIn.server.stop();
        press(authorization, R.id.btn_enviar);
        assertTrue(text(authorization, R.id.txt_processo).contains("Exception"));
        press(authorization, R.id.btn_atualizar);
        assertTrue(text(authorization, R.id.txt_processo).contains("Exception"));
        press(statement, R.id.btn_atualizar);
        assertTrue(text(statement, R.id.txt_processo).contains("Exception"));
        assertEquals(2, statement.cliente.extrato.size()); // the statement shown, still handed back to the order
        press(analysis, R.id.btn_sinc);
        assertEquals(string(R.string.informacao_nao_encontrada), text(analysis, R.id.txt_progresso));
    }
}
