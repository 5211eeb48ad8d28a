/*
 * Exercises the collections screens against the data that the StandIn rule sets up with
 * FOR_CUSTOMERS. ActCobranca groups installments under their customers and offers a name filter,
 * and ActCobrancaCliente restricts them to one customer. A long press on an installment's total
 * records a payment in baixa_parcela. The search button opens ActPedidoPesquisa, which looks an
 * order up on the server. Rows are reached by expanding and laying out the list by hand, and
 * lookups are awaited on the button's status text.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.FOR_CUSTOMERS;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.clickDialogButton;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.db;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.startScreen;
import static tortador.ismobile.TestSupport.startedScreen;
import static tortador.ismobile.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.sales.Customer;
import app.sales.Installment;
import tortador.ismobile.TestSupport.StandIn;

/** Job 9 of issue 10: collections (ActCobranca, ActCobrancaCliente), payments, remote order lookup. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Rule
    public final StandIn standIn = new StandIn(FOR_CUSTOMERS);

    /**
     * Starts the collections screen with the rule's Config.
     */
    private ActCobranca collections() {
        return startScreen(ActCobranca.class, standIn.config);
    }

    private static Customer group(ExpandableListView list, int position) {
        return (Customer) list.getExpandableListAdapter().getGroup(position);
    }

    @Test
    public void installmentsAreGroupedByCustomerAndFilteredByName() {
        ActCobranca activity = collections();
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);
        // seller 1's installments: two of MERCADO BOA VISTA, one of PADARIA SAO JORGE, by customer name
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Groups are sorted by customer name, so MERCADO BOA VISTA (10) comes before PADARIA SAO
        // JORGE (11).
        assertEquals(10, group(list, 0).id);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(11, group(list, 1).id);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_button).getVisibility());

        // The filter ignores case and applies as soon as the text changes, since the group count
        // is read right after setText.
        activity.searchInput.setText("padaria");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(11, group(list, 0).id);
        activity.searchInput.setText("NINGUEM");
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void perCustomerScreenListsOnlyThatCustomersInstallments() {
        Customer padaria = new Customer();
        padaria.id = 11;
        // The screen takes the customer and the Config as the cliente and configuracao extras.
        Intent intent = new Intent(app(), ActCobrancaCliente.class)
                .putExtra("cliente", padaria).putExtra("configuracao", standIn.config);
        ActCobrancaCliente one = Robolectric.buildActivity(ActCobrancaCliente.class, intent).setup().get();
        ExpandableListView list = one.findViewById(R.id.expandableListView1);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        Installment installment = (Installment) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals(7002, installment.dueInfo.visitId);
        // openAmount is the installment's 41.40 less the 10.00 already paid, which is 31.40.
        assertEquals(41.4 - 10.0, installment.openAmount(), 0.001);

        // A Customer left at its defaults lists both customers' installments rather than none.
        Customer all = new Customer();
        intent = new Intent(app(), ActCobrancaCliente.class)
                .putExtra("cliente", all).putExtra("configuracao", standIn.config);
        ActCobrancaCliente every = Robolectric.buildActivity(ActCobrancaCliente.class, intent).setup().get();
        list = every.findViewById(R.id.expandableListView1);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    /** Expands the group and returns its first installment row. */
    private static View firstInstallmentRow(ExpandableListView list, int group) {
        // Expanding changes only the adapter state; the list has no child views until it is
        // measured and laid out.
        list.expandGroup(group);
        idle();
        // Measuring and laying out at a fixed 1080 x 4000 pixels creates the rows, so the group's
        // first child is on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Converts the group and child to a position in the flattened list, then to an index among
        // the laid-out children by subtracting the first visible position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static void pay(TextView total, String amount) {
        // A long press on the total opens the payment dialog, which must offer two accounts.
        total.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText valor = dialog.findViewById(R.id.dialog_valor);
        Spinner account = dialog.findViewById(R.id.dialog_spinner);
        assertEquals(2, account.getCount());
        // A null amount leaves the dialog's prefilled value as it is.
        if (amount != null) {
            valor.setText(amount);
        }
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void longPressOnTheTotalRecordsAPayment() {
        ActCobranca activity = collections();
        ExpandableListView list = activity.findViewById(R.id.expandableListView1);
        // PADARIA's installment: 41.40 less 10.00 paid, plus 0.80 interest
        View row = firstInstallmentRow(list, 1);
        TextView total = row.findViewById(R.id.TextTotal);
        assertTrue(((TextView) row.findViewById(R.id.TextTotalizador)).getText().toString()
                .contains("TOTAL: 41,40  (-)  PAGTOS: 10,00  (=)  A PAGAR: 31,40"));
        // The row shows 41.40 - 10.00 = 31.40 still due, and the total field adds 0.80 interest:
        // 31.40 + 0.80 = 32.20.
        assertEquals("32,20", total.getText().toString());

        // 40 exceeds the 32.20 due, so it is refused with the invalid-value message and nothing is
        // written.
        pay(total, "40");
        assertEquals(activity.getString(R.string.msg_valor_invalido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, count("SELECT COUNT(*) FROM baixa_parcela"));

        // the prefilled amount: the whole open amount with interest
        pay(total, null);
        // The prefilled 32.20 is accepted and stored as one row against receivable 7002,
        // installment 1 and conta_caixa 1.
        assertEquals(activity.getString(R.string.msg_operacao_concluida),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        try (Cursor c = db().rawQuery(
                "SELECT numero_conta_receber, numero_parcela, conta_caixa, valor FROM baixa_parcela", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(7002, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
            assertEquals(32.2, c.getDouble(3), 0.001);
        }
        // a paid installment opens no second dialog
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The dialogs are compared by identity, since a newly opened dialog would become the
        // latest one.
        total.performLongClick();
        assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void searchButtonLooksAnOrderUpOnTheServer() throws Exception {
        ActCobranca activity = collections();
        activity.pesquisarButton.performClick();
        ActPedidoPesquisa search = startedScreen(activity, ActPedidoPesquisa.class);
        // The search button starts disabled, before any number is entered.
        assertFalse(search.searchButton.isEnabled());
        search.editIdPesquisa.setText("9999");
        lookUp(search);
        // An unknown number shows the not-found toast and leaves the customer field empty, yet
        // lookUp still sees the Ok status.
        assertEquals(search.getString(R.string.msg_informacao_nao_encontrada), ShadowToast.getTextOfLatestToast());
        assertEquals("", search.edtCliente.getText().toString());

        search.editIdPesquisa.setText("9001");
        lookUp(search);
        // For 9001 the server's order fills the id, edtIdPda, customer and totals fields, and the
        // item list holds a header row plus two items.
        assertEquals("9001", search.edtId.getText().toString());
        assertEquals("101", search.edtIdPda.getText().toString());
        assertTrue(search.edtCliente.getText().toString().contains("10"));
        assertTrue(search.edtTotais.getText().toString().contains("Item(ns): 2"));
        // header row plus one row per item
        assertEquals(3, search.listaItens.getAdapter().getCount());
    }

    /** Presses search and waits (bounded) for the worker thread's last status. */
    private static void lookUp(ActPedidoPesquisa search) throws InterruptedException {
        // Clearing the label first stops a status left over from an earlier lookup from ending the
        // wait at once.
        search.searchButton.setText("");
        search.searchButton.performClick();
        // The worker thread sets one of the two status texts when it finishes; waitUntil is
        // bounded, and the assertion then requires success.
        waitUntil(() -> search.searchButton.getText().toString().equals("Pesquisar Ok")
                || search.searchButton.getText().toString().equals("Pesquisar Erro"));
        assertEquals("Pesquisar Ok", search.searchButton.getText().toString());
    }
}
