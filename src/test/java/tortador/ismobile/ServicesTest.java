package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortador.ismobile.TestSupport.app;
import static tortador.ismobile.TestSupport.idle;
import static tortador.ismobile.TestSupport.location;
import static tortador.ismobile.TestSupport.saveSettings;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import app.repository.AppRepository;
import app.sales.Address2;
import app.sales.Order;
import event.MessageEvent;
import tortador.ismobile.modelo.GpsMonitoramento;
import tortador.ismobile.modelo.ProximityReceiver;
import tortador.ismobile.service.BaixarArquivoIntentService;
import tortador.ismobile.service.BaixarArquivoService;
import tortador.ismobile.service.location.LocationIntentService;

/**
 * Job 16: the background parts. GPS tracking and the proximity alert as ActCheckin starts them, the config update
 * over FTP as ActControlePedido and Main start it (stand-in FTP host on 127.0.0.1:21, stubs/start.sh), and
 * geocoding through LocationIntentService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.GeocoderFeed.class)
public class ServicesTest {

    /**
     * Remote folder under which the per-phone settings file is uploaded, inside infCliente.
     */
    private static final String REMOTE_DIR = "/public_html/programas/ismobile";

    /**
     * Stand-in for the device's geocoding service: answers both directions from {@link #results} as the platform
     * does (a list of at most maxResults addresses). Robolectric's own Geocoder shadow keeps its results per
     * instance and does not answer lookups by name, and the app makes its own Geocoder instances.
     */
    @Implements(Geocoder.class)
    public static class GeocoderFeed {
        /**
         * Shared by every Geocoder instance, so tests fill it before the app creates its own;
         * cleared in setUp.
         */
        static final List<Address> results = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy capped at maxResults: with three entries and maxResults 1 only the
            // first comes back, and an empty list yields an empty answer.
            return new ArrayList<>(results.subList(0, Math.min(maxResults, results.size())));
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Answers with the same list whatever name is asked.
            return new ArrayList<>(results.subList(0, Math.min(maxResults, results.size())));
        }
    }

    /**
     * Address lines are numbered from 0 in the order given.
     */
    private static Address place(double latitude, double longitude, String... lines) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        return address;
    }

    /**
     * Filled by onMessage as LocationIntentService posts; tests index it in posting order.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        GeocoderFeed.results.clear();
        // Cleared so that the GPS test can check the service itself created the store.
        AppRepository.gpsStore = null;
        // Must pair with the unregister in tearDown, since EventBus throws when the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** What ActCheckin gets from the order screen: the customer's address and the order. */
    private static Intent checkinIntent() {
        // These fields make up the address string that ActCheckin builds, which the geocoding test
        // checks piece by piece.
        Address2 address = new Address2();
        address.street = "RUA DAS FLORES";
        address.number = "100";
        address.neighborhood = "CENTRO";
        address.zipCode = "01001-000";
        address.city.name = "SAO PAULO";
        address.city.unit.payload = "SP";
        return new Intent().putExtra("endereco", address).putExtra("pedido", new Order());
    }

    /**
     * Drains the activity's started-service queue until the wanted class turns up. Each call
     * consumes the intents it skips, so a later search cannot find a service already passed. It
     * fails when the queue runs out.
     */
    private static Intent nextService(android.app.Activity activity, Class<?> service) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    @Test
    public void checkinStartsGpsTrackingIntoTheGpsTableWithTheProximityAlert() throws Exception {
        Application app = app();
        // Both location permissions and an enabled GPS provider are set before the activity
        // starts, and one geocoder result supplies the point that the tracking intent carries.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GeocoderFeed.results.add(place(-23.5505, -46.6333, "Rua das Flores, 100"));

        ActCheckin checkin = Robolectric.buildActivity(ActCheckin.class, checkinIntent()).setup().get();
        checkin.findViewById(R.id.btn_checkin).performClick();
        // The proximity point is the geocoder's first address.
        Intent gps = nextService(checkin, GpsMonitoramento.class);
        assertEquals(-23.5505, gps.getDoubleExtra("point_latitude", 0), 1e-9);
        assertEquals(-46.6333, gps.getDoubleExtra("point_longitude", 0), 1e-9);

        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        ServiceController<GpsMonitoramento> controller = Robolectric.buildService(GpsMonitoramento.class, gps).create().startCommand(0, 1);
        GpsMonitoramento service = controller.get();
        try {
            // Exactly one ProximityReceiver is registered for the proximity action.
            assertEquals(1, proximityReceivers(app));

            // two fixes from the GPS provider: each is a row in gps
            shadowOf(locationManager).simulateLocation(location(-23.5600, -46.6400));
            shadowOf(locationManager).simulateLocation(location(-23.5510, -46.6335));
            idle();
            assertNotNull(AppRepository.gpsStore);
            List<String> rows = new ArrayList<>();
            try (Cursor cursor = AppRepository.gpsStore.database.rawQuery("SELECT latitude, longitude FROM gps ORDER BY id", null)) {
                while (cursor.moveToNext()) rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
            // Coordinates read back as strings in their shortest form, so -23.5600 matches as
            // -23.56 and -46.6400 as -46.64.
            assertTrue(rows.toString(), rows.contains("-23.56 -46.64") && rows.contains("-23.551 -46.6335"));

            // the alert reaches the receiver that the service registered
            ShadowLog.clear();
            // Sending the service's own PendingIntent delivers the proximity broadcast; the
            // receiver's log line under the action's tag shows it arrived.
            service.proximityIntent.send();
            idle();
            assertTrue(ShadowLog.getLogsForTag(GpsMonitoramento.proximityAction).stream()
                    .anyMatch(log -> log.msg.contains("Proximity Intent received")));

            // a start with half a point sets no alert
            service.onStartCommand(new Intent(app, GpsMonitoramento.class).putExtra("point_latitude", 1.0), 0, 2);
            // Only the latitude was given, so no second receiver is registered and the count stays
            // 1.
            assertEquals(1, proximityReceivers(app));
            // the system restarts the sticky service without an intent
            service.onStartCommand(null, 0, 3);
        } finally {
            // Destroyed in finally, so location updates and the receiver are released even when an
            // assertion fails.
            controller.destroy();
        }
        // once destroyed, no listener is left to record fixes
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Counts registered receivers that are ProximityReceiver instances and whose filter has the
     * proximity action.
     */
    private static int proximityReceivers(Application app) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ProximityReceiver
                    && wrapper.getIntentFilter().hasAction(GpsMonitoramento.proximityAction)) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ config update over FTP

    private static String phoneOfThisRun() {
        // "5511" followed by nine digits. For a nonnegative nanoTime the remainder runs from 0 to
        // 99,999,999, and adding 100,000,000 fixes the length: a remainder of 42 gives
        // 5511100000042.
        return "5511" + (System.nanoTime() % 100000000L + 100000000L);
    }

    /**
     * The assertion message names the script that starts the FTP server. Binary mode keeps the
     * bytes unchanged, and passive mode has the client open the data connections.
     */
    private static FTPClient ftp() throws Exception {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", 21);
        assertTrue("stand-in FTP host: bash stubs/start.sh", client.login("ismobile", "ismobile"));
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
        return client;
    }

    /** The text of a file on the stand-in FTP host, or null. */
    private static String remote(String path) throws Exception {
        // Returns null when retrieveFile reports failure, and deletes the file in every case, so
        // each poll and each run starts from an empty slot.
        FTPClient client = ftp();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return client.retrieveFile(path, out) ? out.toString("UTF-8") : null;
        } finally {
            client.deleteFile(path);
            client.disconnect();
        }
    }

    private static void phone(Application app, String number) {
        // Grants both phone permissions and sets the line number that the app reads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    @Test
    public void orderListStartsTheFtpUpdateThatFetchesTheVersionAndSendsTheSettings() throws Exception {
        Application app = app();
        // The saved settings travel in the "configuracao" extra each time the order list is opened
        // below.
        app.sales.Config config = saveSettings(null);
        File version = new File(app.getCacheDir(), "UpdateConfigAndroid.xml");
        Intent open = new Intent(app, ActControlePedido.class).putExtra("configuracao", config);

        // without the phone-state permission the update is skipped
        ActControlePedido list = Robolectric.buildActivity(ActControlePedido.class, open).setup().get();
        // onHandleIntent is called directly on the test thread, so the update finishes before the
        // assertions run.
        Intent start = nextService(list, BaixarArquivoIntentService.class);
        Robolectric.buildService(BaixarArquivoIntentService.class, start).create().get().onHandleIntent(start);
        // The first run has no phone-state permission, so no version file is fetched.
        assertFalse(version.exists());

        String number = phoneOfThisRun();
        phone(app, number);
        // A fresh activity, so this start of the service happens with the permission granted.
        list = Robolectric.buildActivity(ActControlePedido.class, open).setup().get();
        start = nextService(list, BaixarArquivoIntentService.class);
        Robolectric.buildService(BaixarArquivoIntentService.class, start).create().get().onHandleIntent(start);

        assertTrue(version.exists());
        assertTrue(new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).contains("<build>7</build>"));
        String settings = new String(Files.readAllBytes(new File(app.getFilesDir(), "configuracao.xml").toPath()), StandardCharsets.UTF_8);
        // The uploaded file is named by phone number and must match the local configuracao.xml
        // exactly.
        assertEquals(settings, remote(REMOTE_DIR + "/infCliente/" + number + "_configuracao.xml"));

        // the order list reads the fetched version when it opens next
        ActControlePedido again = Robolectric.buildActivity(ActControlePedido.class, open).setup().get();
        assertEquals("1.0.0.7", again.configuracao.appVersion.text);
    }

    @Test
    public void phoneIdFallsBackToTheDeviceIdWithoutALineNumber() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Only READ_PHONE_STATE and a device id are set, with no line number, so getPhoneId
        // returns the device id.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        assertEquals("358240051111110", app.sales.AppUtils.getPhoneId(app()));
    }

    @Test
    public void mainStartsTheWorkerThatKeepsTheConfigUpdated() throws Exception {
        Application app = app();
        saveSettings(null);
        String number = phoneOfThisRun();
        phone(app, number);
        File version = new File(app.getCacheDir(), "UpdateConfigAndroid.xml");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent start = nextService(main, BaixarArquivoService.class);
        ServiceController<BaixarArquivoService> controller = Robolectric.buildService(BaixarArquivoService.class, start).create();
        // The sticky start returns at once and the worker runs on its own thread, so the test
        // polls below.
        assertEquals(android.app.Service.START_STICKY, controller.get().onStartCommand(start, 0, 1));
        String path = REMOTE_DIR + "/infCliente/" + number + "_configuracao.xml";
        try {
            // One 20-second deadline covers both waits: first for the version file, then for the
            // uploaded settings.
            long end = System.currentTimeMillis() + 20000;
            while (!version.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
            assertTrue("worker fetched no version file", version.exists());
            String sent = null;
            while (sent == null && System.currentTimeMillis() < end) {
                Thread.sleep(200);
                // Each poll downloads and deletes, so a file found here is gone before the next
                // run.
                sent = remote(path);
            }
            assertNotNull("worker sent no settings", sent);
            assertTrue(sent.contains("<Configuracao") || sent.contains("<configuracao"));
        } finally {
            // Destroying the service must leave the worker flagged as not running.
            controller.destroy();
            assertFalse(controller.get().worker.running);
            // the worker's thread now waits out its hour; wake it so that it ends
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    if (frame.getClassName().equals("download.DownloadWorker")) thread.interrupt();
                }
            }
        }
    }

    // ------------------------------------------------------------------ geocoding

    @Test
    public void geocodingTurnsTheCustomerAddressIntoCoordinatesAndBack() {
        // Three address lines for the reverse lookup; the forward lookup uses only the latitude
        // and longitude.
        GeocoderFeed.results.add(place(-23.5505, -46.6333, "Rua das Flores, 100", "Centro", "Sao Paulo - SP"));

        // ActCheckin asks for the coordinates of the customer's address as it opens
        ActCheckin checkin = Robolectric.buildActivity(ActCheckin.class, checkinIntent()).setup().get();
        // The address joins street, number, neighbourhood, "city - state" and "CEP" with the zip
        // code, separated by commas.
        Intent lookup = nextService(checkin, LocationIntentService.class);
        assertEquals("RUA DAS FLORES, 100, CENTRO, SAO PAULO - SP, CEP 01001-000", lookup.getStringExtra("address"));
        LocationIntentService service = Robolectric.buildService(LocationIntentService.class, lookup).create().get();
        // Called directly, so the event arrives before the next line; type 3 carries latitude and
        // longitude joined by a newline.
        service.onHandleIntent(lookup);
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).type);
        assertEquals("-23.5505\n-46.6333", events.get(0).value);

        // type 2: the address lines of a position
        Intent reverse = new Intent(app(), LocationIntentService.class).putExtra("type", 2)
                .putExtra("location", location(-23.5505, -46.6333));
        // The reverse lookup joins the address lines with ", ".
        service.onHandleIntent(reverse);
        assertEquals("Rua das Flores, 100, Centro, Sao Paulo - SP", events.get(1).value);

        // an address that the geocoder does not know: an empty answer
        GeocoderFeed.results.clear();
        // With no results an event is still posted, with an empty value.
        service.onHandleIntent(lookup);
        assertEquals("", events.get(2).value);
    }
}
