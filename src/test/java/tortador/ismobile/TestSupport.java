package tortador.ismobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.Bet;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import app.sales.Product;
import app.sales.Session;
import app.store.AppDataStore;
import stub.server.SalesServer;

/**
 * Shared by the tests: the stand-in sales server in process, settings that point at it, the lists the sync
 * receives from it, saved orders, and the steps that open screens, answer dialogs and read the database.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in sales web service on a free port of 127.0.0.1 with the data in stubs/. */
    public static SalesServer startServer() throws Exception {
        return SalesServer.start(0, Paths.get("stubs/server/data"));
    }

    /** Writes the primary settings file (configuracao.xml) for seller 1, on the local connection to the server. */
    public static Config saveSettings(SalesServer server) throws Exception {
        Config config = new Config();
        config.connectionType = 0;
        config.localUrl = "http://127.0.0.1";
        config.port = server == null ? ":8080" : ":" + server.port();
        config.seller.code = 1;
        config.seller.name = "JOAO VENDEDOR";
        AppRepository.configStore(app()).save(config, true);
        AppRepository.getInstance(app()).setMatriz(true);
        return AppRepository.getInstance(app()).loadConfigMatriz();
    }

    /** The receive steps of the sync screen (ActSincronizacao) in its order; SALES_HISTORY is its menu's sales history. */
    public enum Step {
        CITIES, CUSTOMERS, GROUPS, PRODUCTS, PAYMENT_CONDITIONS, PRICE_TABLES, PRODUCT_PRICES, COLLECTIONS, MESSAGES,
        SELLER_REPORT, NON_SERVICE_REASONS, GOALS, ORDER_GOALS, ROUTES, ACCOUNTS, TEAM_PERFORMANCE, COMPANIES,
        PRODUCT_ANALYSIS, SALES_HISTORY
    }

    /** What the order list and its actions rest on: customers with their cities, products, conditions, messages, company. */
    public static final Step[] FOR_ORDER_LIST = {Step.CITIES, Step.CUSTOMERS, Step.GROUPS, Step.PRODUCTS,
            Step.PAYMENT_CONDITIONS, Step.MESSAGES, Step.COMPANIES};

    /** What the order screen rests on: also price tables, prices, collections and the sent orders. */
    public static final Step[] FOR_ORDER_SCREEN = {Step.CITIES, Step.CUSTOMERS, Step.GROUPS, Step.PRODUCTS,
            Step.PAYMENT_CONDITIONS, Step.PRICE_TABLES, Step.PRODUCT_PRICES, Step.COLLECTIONS, Step.SALES_HISTORY};

    /** What the customer and collection screens read. */
    public static final Step[] FOR_CUSTOMERS = {Step.CITIES, Step.CUSTOMERS, Step.PAYMENT_CONDITIONS,
            Step.PRICE_TABLES, Step.COLLECTIONS, Step.ROUTES, Step.ACCOUNTS, Step.SALES_HISTORY};

    /**
     * Settings for seller 1 pointing at the server, then the given lists received as the sync receives them: the
     * configuration request first, then each list fetched through WebServiceClient and saved by its DAO, in the
     * sync's order; the sales history as SalesHistoryListener stores it.
     */
    public static Config receive(SalesServer server, Step... steps) throws Exception {
        Config config = saveSettings(server);
        Context app = app();
        WebServiceClient ws = new WebServiceClient(config);
        ws.requestConfiguration();
        EnumSet<Step> wanted = EnumSet.noneOf(Step.class);
        Collections.addAll(wanted, steps);
        ArrayList<Object> list;
        for (Step step : wanted) {
            switch (step) {
                case CITIES -> {
                    list = ws.fetchCities(new ListXmlParser());
                    AppRepository.getCityDao(app).save(ws.count, list);
                }
                case CUSTOMERS -> assertEquals("", AppRepository.getClientDao(app).saveAllClients(ws.fetchClients(new ListXmlParser())));
                case GROUPS -> {
                    list = ws.fetchGroups(new ListXmlParser());
                    AppRepository.getGroupDao(app).save(ws.count, list);
                }
                case PRODUCTS -> {
                    list = ws.fetchProducts(new ListXmlParser());
                    AppRepository.getProductDao(app).save(ws.count, list);
                }
                case PAYMENT_CONDITIONS -> {
                    list = ws.fetchPaymentConditions(new ListXmlParser());
                    AppRepository.getPaymentConditionDao(app).save(ws.count, list);
                }
                case PRICE_TABLES -> {
                    list = ws.fetchPriceTables(new ListXmlParser());
                    AppRepository.getPriceTableDao(app).save(ws.count, list);
                }
                case PRODUCT_PRICES -> {
                    list = ws.fetchPriceList(new ListXmlParser());
                    AppRepository.getProductPriceDao(app).save(ws.count, list);
                }
                case COLLECTIONS -> {
                    list = ws.fetchCollections(new ListXmlParser());
                    AppRepository.getReceivableDao(app).save(ws.count, list);
                }
                case MESSAGES -> {
                    list = ws.fetchMessages(new ListXmlParser());
                    AppRepository.getMessageDao(app).save(ws.count, list);
                }
                case SELLER_REPORT -> {
                    list = ws.fetchSellerReport(new ListXmlParser());
                    AppRepository.getReportDao(app).save(ws.count, list);
                }
                case NON_SERVICE_REASONS -> {
                    list = ws.fetchNonServiceReasons(new ListXmlParser());
                    AppRepository.getNonServiceReasonDao(app).save(ws.count, list);
                }
                case GOALS -> {
                    list = ws.fetchGoals(new ListXmlParser());
                    AppRepository.getGoalDao(app).save(ws.count, list);
                }
                case ORDER_GOALS -> {
                    list = ws.fetchOrderGoals(new ListXmlParser());
                    AppRepository.getOrderGoalDao(app).save(ws.count, list);
                }
                case ROUTES -> {
                    list = ws.fetchRoutes(new ListXmlParser());
                    AppRepository.getRouteDao(app).save(ws.count, list);
                }
                case ACCOUNTS -> {
                    list = ws.fetchAccounts(new ListXmlParser());
                    AppRepository.getAccountDao(app).save(ws.count, list);
                }
                case TEAM_PERFORMANCE -> {
                    list = ws.fetchTeamPerformance(new ListXmlParser());
                    AppRepository.getPerformanceDao(app).savePerformance(list, true, ws.count);
                }
                case COMPANIES -> {
                    list = ws.fetchCompanies(new ListXmlParser());
                    AppRepository.getCompanyDao(app).save(ws.count, list);
                }
                case PRODUCT_ANALYSIS -> {
                    list = ws.fetchProductAnalysis(new ListXmlParser());
                    AppRepository.getProductDao(app).saveProductAnalysis(ws.count, list);
                }
                case SALES_HISTORY -> {
                    ListXmlParser history = new ListXmlParser();
                    history.parseOrders(ws.sendRequest("getListaPedidosHistorico", false, false, config.seller.code, 0, 0), true);
                    AppRepository.getDao(app).saveOrders(history.items);
                }
            }
        }
        return config;
    }

    /**
     * A JUnit rule: before each test a fresh session and the stand-in sales server, with the settings pointing at
     * it and the given lists received (receive); after the test the server stopped.
     */
    public static final class StandIn extends ExternalResource {
        private final Step[] steps;
        public SalesServer server;
        public Config config;

        public StandIn(Step... steps) {
            this.steps = steps;
        }

        @Override
        protected void before() throws Throwable {
            Session.instance = null;
            server = startServer();
            config = steps.length == 0 ? saveSettings(server) : receive(server, steps);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * Saves a new order as the order screen does: the customer read back through ClientDao, each product found
     * through the product DAO at its price (also its table price), quantity as given; OrderDao.insertOrder.
     */
    public static Order saveOrder(int customerId, int conditionCode, Date date, int[] products, double[] quantities) {
        Context app = app();
        Customer key = new Customer();
        key.id = customerId;
        Order order = new Order();
        order.customer = AppRepository.getClientDao(app).find(key);
        order.paymentCondition.code = conditionCode;
        order.orderDate = date;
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

    /** The app's database (one for all DAOs). */
    public static SQLiteDatabase db() {
        return AppRepository.getOrderDao(app()).database;
    }

    /** The first column of the query's first row, as a whole number (0 without a row). */
    public static int count(String sql, String... args) {
        return (int) value(sql, args);
    }

    /** The first column of the query's first row, or NaN without a row. */
    public static double value(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    public static String string(int id) {
        return app().getString(id);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (bounded, 60 s) for the work of other threads: lets the main looper run on, 200 ms a round, until done
     * holds. Returns whether it does.
     */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Starts the screen as the app starts it, with the settings in the extra "configuracao". */
    public static <T extends Activity> T startScreen(Class<T> screen, Config config) {
        Intent intent = new Intent(app(), screen).putExtra("configuracao", config);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the last action on from started, checked to be screen, opened with the intent it got. */
    public static <T extends Activity> T startedScreen(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of every TextView in the view, a line each. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(visibleText(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog. */
    public static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Types text into the latest dialog's field and presses its OK button. */
    public static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = firstEditText(dialog.getWindow().getDecorView());
        assertTrue("the dialog has a field", field != null);
        field.setText(text);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Selects the first entry of the spinner that holds the text. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).contains(text)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** A position fix of the GPS provider, taken now. */
    public static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // ------------------------------------------------------------------ the order list and the order screen

    /** The order list as Main's order button starts it, its rows laid out. */
    public static ActControlePedido openOrderList(Config config) {
        ActControlePedido list = startScreen(ActControlePedido.class, config);
        shadowOf(list.listView).populateItems();
        return list;
    }

    /** A new order: the order screen that the order list's "new" button starts. */
    public static ActPedido newOrder(Config config) {
        ActControlePedido list = openOrderList(config);
        list.findViewById(R.id.btn_novo).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActPedido.class, intent).setup().get();
    }

    /** Context item itemId on row position of the order list (0 is the header), as a long-press does. */
    public static void chooseOnRow(ActControlePedido list, int itemId, int position) {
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

    /**
     * In the ActAddProduto that the order screen started, types quantity and price (null: as shown) into the rows
     * of the given products, leaves each field, confirms; the result goes back to the order screen.
     */
    public static void enterProducts(ActPedido screen, ShadowActivity.IntentForResult started, int[] codes,
            String[] quantities, String[] prices) {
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

    // ------------------------------------------------------------------ the sync screen (ActSincronizacao)

    /** Opens the sync screen from Main's sync button, as the seller does. */
    public static ActSincronizacao openSync() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btn_sinc).performClick();
        return startedScreen(main, ActSincronizacao.class);
    }

    /** Waits (bounded) until no progress dialog shows any more and the status list shows the given line. */
    public static List<String> waitForStatus(ActSincronizacao act, String last) throws InterruptedException {
        boolean done = waitUntil(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return statusLines(act).contains(last);
        });
        assertTrue("status never showed '" + last + "': " + statusLines(act), done);
        return statusLines(act);
    }

    public static List<String> statusLines(ActSincronizacao act) {
        ListAdapter adapter = act.listView.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(String.valueOf(adapter.getItem(i)));
        }
        return lines;
    }
}
