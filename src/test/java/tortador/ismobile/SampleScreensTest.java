/*
 * Builds three activities directly with Robolectric and checks what each lists and shows on a tap.
 * ActCliente has a fixed name list. ActClienteAba has two tabs, each started from its own intent;
 * the first lists customers saved through AppRepository. ActClienteGrupo lists tracks from
 * AudioStore, a media-store provider registered in the test. Rows are read through the row helper,
 * so the views are built as the list would build them. AudioStore answers each query with three
 * rows and adds a fourth on requery, which the last test uses to check that a new initial gets its
 * own letter.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.waitUntil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import app.repository.AppRepository;
import app.sales.Customer;
import app.sales.Item;
import tortador.ismobile.aba.DadosCliente;
import tortador.ismobile.aba.ListaPedido;

/** Job 17: the sample screens that nothing in the app opens (ActCliente, ActClienteAba with its tabs, ActClienteGrupo). */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest {

    /** The row views of a list, laid out as the list shows them. */
    private static View row(ListView list, int position) {
        // Asks the adapter directly with no recycled view, so the row exists even when the
        // ListView has not laid out that position.
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    @Test
    public void clientSampleListsItsNamesAndShowsTheTappedOne() {
        ActCliente screen = Robolectric.buildActivity(ActCliente.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewCliente);
        // The sample list holds ten fixed names; position 2 is checked both as shown and as copied
        // into the details box after a tap.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Palmeiras", ((TextView) row(list, 2)).getText().toString());

        // The id argument equals the position here; the screen fills memDados from the tapped
        // entry.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("Palmeiras", ((EditText) screen.findViewById(R.id.memDados)).getText().toString());
    }

    @Test
    public void clientTabsShowTheSavedCustomersAndTheSampleOrders() {
        // City 10 is saved first so that the customers' city id 10 has a matching row in the city
        // table.
        Item city = new Item();
        city.id = 10;
        city.name = "SAO PAULO";
        city.unit.payload = "SP";
        ArrayList<Item> cities = new ArrayList<>();
        cities.add(city);
        AppRepository.getCityTable(app()).save(0, cities);
        ArrayList<Customer> customers = new ArrayList<>();
        customers.add(customer(21, "MERCADO BOM PRECO", "1133334444", "12345678901"));
        customers.add(customer(22, "ARMAZEM CENTRAL", "1155556666", "12345678000199"));
        AppRepository.getClientDao(app()).saveAllClients(customers);

        // the tab screen names its two tabs and the screen each one shows (Robolectric's TabHost holds them
        // without starting them; each is started below from the tab's own intent)
        ActClienteAba tabs = Robolectric.buildActivity(ActClienteAba.class).setup().get();
        // Shadow.extract gives Robolectric's view of each tab spec, which exposes the indicator
        // label and the content intent.
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        ShadowTabHost.ShadowTabSpec dataTab = Shadow.extract(host.getSpecByTag("Dados do cliente"));
        ShadowTabHost.ShadowTabSpec ordersTab = Shadow.extract(host.getSpecByTag("Pedidos enviados"));
        assertEquals("Dados do cliente", dataTab.getIndicatorLabel());
        assertEquals(DadosCliente.class.getName(), dataTab.getContentAsIntent().getComponent().getClassName());
        assertEquals("Pedidos enviados", ordersTab.getIndicatorLabel());
        assertEquals(ListaPedido.class.getName(), ordersTab.getContentAsIntent().getComponent().getClassName());
        // The menu item with id 1 finishes the tab screen.
        tabs.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(tabs.isFinishing());

        // first tab: the customers of the database, ordered by name; a tap shows the one tapped
        DadosCliente data = Robolectric.buildActivity(DadosCliente.class, dataTab.getContentAsIntent()).setup().get();
        ListView list = data.findViewById(R.id.listViewCliente);
        // Only the two customers saved above appear, as "name - id" strings sorted by name, so
        // ARMAZEM CENTRAL (22) comes before MERCADO BOM PRECO (21) despite its higher id.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ARMAZEM CENTRAL - 22", list.getAdapter().getItem(0));
        assertEquals("MERCADO BOM PRECO - 21", list.getAdapter().getItem(1));
        // Tapping position 1 selects customer 21. Its details begin with the code and the phone,
        // which customer() stored in street, and the CPF shows only its first three digits
        // followed by asterisks.
        list.performItemClick(row(list, 1), 1, 1);
        String shown = ((EditText) data.findViewById(R.id.memDados)).getText().toString();
        assertTrue(shown, shown.startsWith("COD.: 21\r\nTEL.: 1133334444\r\n"));
        assertTrue(shown, shown.contains("DADOS DOC.: CPF: 123********"));

        // second tab: its fixed names
        ListaPedido orders = Robolectric.buildActivity(ListaPedido.class, ordersTab.getContentAsIntent()).setup().get();
        ListView names = orders.findViewById(R.id.listViewPedido);
        // The orders tab lists six fixed names that do not come from the database.
        assertEquals(6, names.getAdapter().getCount());
        assertEquals("Carlos Pereira", names.getAdapter().getItem(0));
        assertEquals("Atacado Exemplo", names.getAdapter().getItem(5));
    }

    /**
     * Builds a customer for the tabs test. The phone goes into street, which is where the details
     * text takes TEL. from. An 11-character document is stored as CPF; any other length is stored
     * as CNPJ.
     */
    private static Customer customer(int id, String name, String phone, String cpf) {
        Customer customer = new Customer();
        customer.id = id;
        customer.name = name;
        customer.street = phone;
        customer.identity.street = "RUA A";
        customer.identity.number = "1";
        customer.identity.city.id = 10;
        if (cpf.length() == 11) customer.document.cpf = cpf;
        else customer.contact.cnpj = cpf;
        return customer;
    }

    /** Stand-in for the device's media store: three audio tracks. */
    public static class AudioStore extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * MatrixCursor takes the caller's projection as its columns, so the screen must ask for
         * exactly four columns in this order; addRow rejects a row of a different length.
         * Selection and sort order are ignored, so rows come back in insertion order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // a requery (as the activity does on restart) finds a track added meanwhile
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public boolean requery() {
                    // Adds track 4, under a new initial, before the base requery runs.
                    addRow(new Object[] {4, "Cacau", "Album 3", "Banda C"});
                    return super.requery();
                }
            };
            // already in title order, as the screen asks
            cursor.addRow(new Object[] {1, "Abertura", "Album 1", "Banda A"});
            cursor.addRow(new Object[] {2, "Acorde", "Album 1", "Banda A"});
            cursor.addRow(new Object[] {3, "Baiao", "Album 2", "Banda B"});
            return cursor;
        }

        /**
         * No MIME types, inserts, deletes or updates are answered; the screen only queries.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void groupSampleListsTheTracksWithALetterAtEachNewInitial() throws Exception {
        // Registers AudioStore under the media-store authority, so the screen's query on
        // MediaStore URIs reaches it.
        Robolectric.buildContentProvider(AudioStore.class).create(MediaStore.AUTHORITY);

        ActClienteGrupo screen = Robolectric.buildActivity(ActClienteGrupo.class).setup().get();
        ListView list = screen.getListView();
        // the query runs on the handler's worker thread, its answer comes back on the main thread
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Exactly the three rows of the first query.
        assertEquals(3, list.getAdapter().getCount());

        // Each row holds a separator letter and a title, and the separator shows only when the
        // initial differs from the row before. Abertura shows A, Acorde repeats A and hides it,
        // and Baiao shows B.
        TextView first = (TextView) ((ViewGroup) row(list, 0)).findViewById(R.id.separador);
        TextView second = (TextView) ((ViewGroup) row(list, 1)).findViewById(R.id.separador);
        TextView third = (TextView) ((ViewGroup) row(list, 2)).findViewById(R.id.separador);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("A", first.getText().toString());
        // same initial as the row before: no letter
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, third.getVisibility());
        assertEquals("B", third.getText().toString());
        // each row shows its track's title
        assertEquals("Acorde", ((TextView) row(list, 1).findViewById(R.id.titulo)).getText().toString());

        // the platform requeries a managed cursor when the activity restarts (Robolectric keeps it without that)
        screen.adapter.getCursor().requery();
        // After the requery the fourth track, Cacau, follows Baiao, so its separator shows C.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("C", ((TextView) row(list, 3).findViewById(R.id.separador)).getText().toString());
    }
}
