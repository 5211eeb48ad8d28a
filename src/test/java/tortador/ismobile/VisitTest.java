/*
 * Drives the no-sale visit screen ActNaoPositivacaoCliente under Robolectric, with the platform's
 * Geocoder replaced by the shadow below. The StandIn rule loads cities, customers and no-service
 * reasons before each test and supplies the seller config and a recording server. The second test
 * is one ordered story: choose a customer, check in through ActCheckin using a set GPS position,
 * save rows in nao_positivacao_cliente, delete one by long-press, then upload from the sync
 * screen. Each step relies on the rows and screen state that the steps before it left.
 */
package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.count;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.location;
import static tortador.ismobile.TestSupport.openSync;
import static tortador.ismobile.TestSupport.select;
import static tortador.ismobile.TestSupport.startScreen;
import static tortador.ismobile.TestSupport.waitForStatus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.repository.AppRepository;
import app.sales.Occurrence;
import app.sales.Point2D;
import tortador.ismobile.TestSupport.StandIn;
import tortador.ismobile.TestSupport.Step;

/** Job 14 (issue 10, issue 7, issue 13): no-sale visits with and without check-in, saved in nao_positivacao_cliente and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VisitTest.GeocoderStandIn.class)
public class VisitTest {

    /** Stand-in for the platform's geocoding service: it knows the street of customer 10 (clientes.xml lat/lon). */
    @Implements(Geocoder.class)
    public static class GeocoderStandIn {
        /**
         * Answers only the street of customer 10. A name containing "RUA DAS FLORES" gives one
         * address at -22.9056, -47.0608, and any other name gives an empty list; the count and the
         * four bounding-box doubles are ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
            List<Address> found = new ArrayList<>();
            if (name.contains("RUA DAS FLORES")) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(-22.9056);
                address.setLongitude(-47.0608);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Built before each test; config and server are read from this field in the tests below.
     */
    @Rule
    public final StandIn standIn = new StandIn(Step.CITIES, Step.CUSTOMERS, Step.NON_SERVICE_REASONS);

    @Test
    public void visitOpenedForACustomerHasItChosen() {
        app.sales.Customer customer = new app.sales.Customer();
        customer.id = 11;
        // Only the customer's id is set, yet the spinner shows the full label, so the screen picks
        // the customer by id 11 from the loaded customers.
        Intent open = new Intent(app(), ActNaoPositivacaoCliente.class).putExtra("configuracao", standIn.config)
                .putExtra("cliente", customer);
        ActNaoPositivacaoCliente visit = Robolectric.buildActivity(ActNaoPositivacaoCliente.class, open).setup().get();
        assertEquals("PADARIA SAO JORGE - 11", ((Spinner) visit.findViewById(R.id.cmbCliente)).getSelectedItem());
    }

    @Test
    public void visitWithCheckinIsSaved() throws Exception {
        // The seller's settings have bloqLocalizacao on.
        standIn.config.blockLocation = true;
        // Saved before the screen starts, so the screen already sees blockLocation on when it
        // opens.
        AppRepository.configStore(app()).save(standIn.config, true);
        ActNaoPositivacaoCliente visit = startScreen(ActNaoPositivacaoCliente.class, standIn.config);
        Spinner clients = visit.findViewById(R.id.cmbCliente);
        Spinner reasons = visit.findViewById(R.id.cmbMotivo);
        Button checkin = visit.findViewById(R.id.btnCheckin);
        CheckBox checkedIn = visit.findViewById(R.id.checkBoxCheckin);
        // The check-in button stays disabled until a customer is chosen and is enabled right after
        // select().
        assertFalse("no check-in before a customer is chosen", checkin.isEnabled());

        select(clients, "MERCADO BOA VISTA LTDA - 10");
        assertTrue(checkin.isEnabled());
        assertFalse(checkedIn.isChecked());

        // The harmless mistake: no reason chosen, nothing is saved.
        visit.findViewById(R.id.btnAdicionar).performClick();
        // Choosing a customer without a reason gives the required-fields toast and writes no row.
        assertEquals("Preencha os dados obrigatórios.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM nao_positivacao_cliente"));

        // Check-in: the customer's address goes to ActCheckin, which takes the device's position.
        checkin.performClick();
        // Check-in starts ActCheckin for a result; the same intent is handed back through
        // receiveResult below.
        ShadowActivity.IntentForResult request = shadowOf(visit).getNextStartedActivityForResult();
        assertEquals(ActCheckin.class.getName(), request.intent.getComponent().getClassName());
        // Permission and an enabled GPS provider are set before ActCheckin is built, so the screen
        // finds them when it starts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActCheckin checkinScreen = Robolectric.buildActivity(ActCheckin.class, request.intent).setup().get();
        TextView mine = checkinScreen.findViewById(R.id.tv_minha_localizacao);

        // Far from the customer (about 80 km): refused.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-23.5505, -46.6333));
        checkinScreen.findViewById(R.id.btn_checkin).performClick();
        // The shown position comes from the last known GPS location set just above.
        assertEquals("Minha localização: Lat.: -23.5505 - Lon.: -46.6333", mine.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Usuário muito distante"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(checkinScreen).getResultCode());

        // About 50 m from the customer: checked in, the position goes back to the visit.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-22.9060, -47.0610));
        checkinScreen.findViewById(R.id.btn_checkin).performClick();
        // -22.9060 prints as -22.906 because Java's double-to-text conversion drops the trailing
        // zero.
        assertEquals("Minha localização: Lat.: -22.906 - Lon.: -47.061", mine.getText().toString());
        assertEquals("Checkin realizado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(checkinScreen).getResultCode());
        Intent result = shadowOf(checkinScreen).getResultIntent();
        // valueX of the returned Point2D holds the latitude.
        assertEquals(-22.9060, ((Point2D) result.getSerializableExtra("localizacao")).valueX, 1e-9);
        shadowOf(visit).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(checkedIn.isChecked());
        // Once the check-in result is received, the box is ticked and the button is disabled, so a
        // visit cannot check in twice.
        assertFalse(checkin.isEnabled());

        select(reasons, "1-CLIENTE FECHADO");
        visit.findViewById(R.id.btnAdicionar).performClick();
        // The query below follows idle(), so work queued by the click can finish first.
        idle();
        Cursor row = AppRepository.clientDao(visit).database.rawQuery(
                "SELECT codigo_cliente, codigo_motivo, codigo_vendedor, checkin, checkin_senha FROM nao_positivacao_cliente", null);
        try {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(10, row.getInt(0));
            assertEquals(1, row.getInt(1));
            assertEquals(-1, row.getInt(2));
            assertEquals(1, row.getInt(3));
            assertEquals(0, row.getInt(4));
        } finally {
            // Closed in finally, so a failed assertion still releases the cursor.
            row.close();
        }
        ListView list = visit.findViewById(R.id.listViewPositCliente);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Checkin Realizado", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemDescr2)).getText().toString());
        // The screen is ready for the next visit.
        assertEquals(0, clients.getSelectedItemPosition());
        assertFalse(checkedIn.isChecked());

        // Two more visits without check-in: stored with checkin 0.
        for (String customer : new String[] {"PADARIA SAO JORGE - 11", "JOSE DA SILVA - 12"}) {
            select(clients, customer);
            // Check-in is offered again for each new customer, but these visits are saved without
            // it.
            assertTrue(checkin.isEnabled());
            select(reasons, "1-CLIENTE FECHADO");
            visit.findViewById(R.id.btnAdicionar).performClick();
            idle();
        }
        assertEquals(2, count("SELECT COUNT(*) FROM nao_positivacao_cliente WHERE codigo_cliente IN (11, 12) AND checkin = 0"));

        // A long-press deletes the pressed visit (the third), not the one above it.
        int pressed = ((Occurrence) list.getItemAtPosition(2)).customer.id;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        // Only the pressed customer's row is gone; the other two of the three rows remain.
        assertEquals(0, count("SELECT COUNT(*) FROM nao_positivacao_cliente WHERE codigo_cliente = ?", String.valueOf(pressed)));
        assertEquals(2, count("SELECT COUNT(*) FROM nao_positivacao_cliente"));

        // The sync screen's send uploads each visit's stored check-in flags.
        ActSincronizacao sync = openSync();
        sync.findViewById(R.id.btn_enviar).performClick();
        // Waits until the sync status shows the connection-finished text before reading what the
        // server received.
        waitForStatus(sync, sync.getString(R.string.conexao_concluida));
        // Takes the "xml" parameter of the first inserirNaoPositivacao call the server recorded.
        String xml = standIn.server.received("inserirNaoPositivacao").get(0).get("xml");
        // (?s) lets . cross line breaks. Customer 10 must carry chk 1 (checked in), and both rows
        // carry chk2 0, matching checkin_senha.
        assertTrue(xml, xml.matches("(?s).*<cc>10</cc><cm>1</cm><dt>[^<]*</dt><chk>1</chk><chk2>0</chk2>.*"));
        assertTrue(xml, xml.matches("(?s).*<cc>11</cc><cm>1</cm><dt>[^<]*</dt><chk>0</chk><chk2>0</chk2>.*"));
    }
}
