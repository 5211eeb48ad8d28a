/*
 * Drives the clear-history screen the way a user reaches it, from Main through the settings
 * screen's menu, and checks which tables each radio option empties. setUp stores settings and
 * seeds one unsent and one sent device customer, one order with one item, and one goal. The first
 * test runs its options one after another on that same data, so each later check also sees the
 * effects of the earlier clears.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.db;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.saveSettings;
import static tortador.ismobile.TestSupport.startedScreen;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.sales.Session;

/** Job 4 of issue 10: clearing local data (ActOpcao), from the settings screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

    /**
     * Shared by setUp and count.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Clears the shared session so that state from an earlier test does not carry into the
        // screens started here.
        Session.instance = null;
        // Stores settings with no server behind them.
        saveSettings(null);
        db = db();
        for (int sent = 0; sent <= 1; sent++) {
            ContentValues customer = new ContentValues();
            customer.put("nome", "CLIENTE " + sent);
            customer.put("enviado", sent);
            db.insert("cliente_pda", null, customer);
        }
        ContentValues order = new ContentValues();
        order.put("codigo_cliente", 7);
        // insert returns the new row's id, which is used as the item's order number so that the
        // item belongs to this order.
        long number = db.insert("pedido", null, order);
        ContentValues item = new ContentValues();
        item.put("numero_pedido", number);
        item.put("codigo_produto", 10);
        db.insert("item_pedido", null, item);
        ContentValues goal = new ContentValues();
        goal.put("vend_codigo", 1);
        db.insert("meta", null, goal);
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /** Opens ActOpcao as the user does (Main, settings, "Limpar histórico"), picks the option and confirms. */
    private ActOpcao clear(int option) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.act_config);
        // ActConfiguracao is built from the intent Main actually started, so it receives whatever
        // Main passed to it.
        ActConfiguracao settings = Robolectric.buildActivity(ActConfiguracao.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(settings).clickMenuItem(R.id.act_limpar_historico);
        ActOpcao screen = startedScreen(settings, ActOpcao.class);
        ((RadioGroup) screen.findViewById(R.id.radio_group)).check(option);
        // Confirming and then idling the main looper lets the deletion and the toast run before
        // the screen is checked as finishing.
        screen.findViewById(R.id.btnConfirmar).performClick();
        idle();
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void eachClearActionEmptiesItsTables() {
        clear(R.id.rdb_cliente);
        // Clearing customers removes only the row not yet sent: the enviado = 1 row stays, and
        // orders and goals are untouched.
        assertEquals(1, count("cliente_pda"));
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT enviado FROM cliente_pda", null));
        assertEquals(1, count("pedido"));
        assertEquals(1, count("meta"));

        clear(R.id.rdb_pedido);
        // Clearing orders also removes their items, while the goal row stays.
        assertEquals(0, count("pedido"));
        assertEquals(0, count("item_pedido"));
        assertEquals(1, count("meta"));

        clear(R.id.rdb_meta);
        assertEquals(0, count("meta"));
        assertEquals(1, count("cliente_pda"));
        assertEquals("As Metas foram apagadas com sucesso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingWithNothingChosenKeepsEveryRow() {
        // When this option is confirmed, only a message is shown and every seeded row remains.
        clear(R.id.rdb_nenhum);
        assertEquals("Nada foi alterado.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("cliente_pda"));
        assertEquals(1, count("pedido"));
        assertEquals(1, count("item_pedido"));
        assertEquals(1, count("meta"));
    }
}
