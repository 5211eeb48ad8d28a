package app.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.sales.Config;
import app.sales.Customer;
import app.sales.DatabaseManager;
import app.store.AppDataStore;
import app.store.GpsStore;
import app.store.ClientDao;
import app.store.GroupStore;
import app.store.LookupTableHelper;
import app.store.OrderDao;
import app.store.ReportStore;
import app.store.SalesDatabase;
import app.store.SyncStore;

/**
 * The app's storage entry point, in three roles:
 * <ul>
 * <li>base class of every DAO: the database that DatabaseManager opens ("ismobile", or
 * "ismobile2" in demo mode), as the public field db and through openDatabase/getDatabase;</li>
 * <li>static accessors: each returns the DAO built with the kind of the table its callers use,
 * one instance per kind, kept until the application changes;</li>
 * <li>the getInstance object: the two settings files (matriz configuracao.xml, filial
 * configuracao2.xml, through SalesDatabase mode 1) and the customer list.</li>
 * </ul>
 */
public class AppRepository extends DatabaseManager {

    /**
     * The GPS store, created by GpsMonitoramento on its first fix.
     */
    public static GpsStore gpsStore;

    private static AppRepository instance;

    /**
     * The DAOs built so far, by table, and the application they were built for.
     */
    private static final HashMap<String, AppRepository> daos = new HashMap<>();
    private static Context owner;

    /**
     * The application context that the getInstance object reads its files and DAOs through.
     */
    private final Context application;

    /**
     * The customers that load() read, the list ClientDao keeps as clients.
     */
    public ArrayList<Customer> customers = new ArrayList<>();

    /**
     * Config.useMinPercent of the primary settings, set by checkSettings.
     */
    public boolean usePercentPrice;

    public AppRepository(Context context) {
        super(context);
        this.application = context;
    }

    public SQLiteDatabase openDatabase() {
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    private interface Factory {
        AppRepository create(Context context);
    }

    /**
     * Returns the DAO kept under key, building it on first use. A context of another application
     * (a new process, or a test) drops the DAOs of the previous one.
     */
    private static synchronized AppRepository dao(Context context, String key, Factory factory) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (owner != application) {
            for (AppRepository old : daos.values()) {
                old.helper.close();
            }
            daos.clear();
            instance = null;
            owner = application;
        }
        AppRepository dao = daos.get(key);
        if (dao == null) {
            dao = factory.create(application);
            daos.put(key, dao);
        }
        return dao;
    }

    /**
     * The settings and customer object. A null context returns the object already made.
     */
    public static synchronized AppRepository getInstance(Context context) {
        if (context != null) {
            AppRepository repository = dao(context, "instance", AppRepository::new);
            if (instance != repository) {
                instance = repository;
                checkSettings(configStore(context).getSettings());
            }
        }
        return instance;
    }

    /**
     * Called after a settings file is read, with the primary Config.
     */
    public static void checkSettings(Config config) {
        if (instance != null && config != null) {
            instance.usePercentPrice = config.useMinPercent;
        }
    }

    /**
     * Reads the matriz (true) or filial (false) settings file again.
     */
    public void setMatriz(boolean matriz) throws IOException {
        configStore(application).loadSettings(matriz);
    }

    public void selectMatriz(boolean matriz) throws IOException {
        setMatriz(matriz);
    }

    public Config loadConfigMatriz() throws IOException {
        return configStore(application).getSettings();
    }

    public Config readConfigMatriz() throws IOException {
        return loadConfigMatriz();
    }

    public Config loadConfigFilial() throws IOException {
        return configStore(application).getSecondarySettings();
    }

    public Config readConfigFilial() throws IOException {
        return loadConfigFilial();
    }

    public Config getConfig() throws IOException {
        return loadConfigMatriz();
    }

    /**
     * Reads every customer into customers.
     */
    public void load() {
        ClientDao clientDao = getClientDao(application);
        clientDao.loadAllClients();
        customers = clientDao.customers;
    }

    public Customer loadProfile(Customer customer) {
        return getClientDao(application).find(customer);
    }

    // cliente, cliente_pda, nao_positivacao
    public static ClientDao getClientDao(Context context) {
        return (ClientDao) dao(context, "cliente", ClientDao::new);
    }

    public static ClientDao clientDao(Context context) {
        return getClientDao(context);
    }

    public static ClientDao customerRepo(Context context) {
        return getClientDao(context);
    }

    public static ClientDao getCatalog(Context context) {
        return getClientDao(context);
    }

    public static ClientDao getCustomerDao(Context context) {
        return getClientDao(context);
    }

    // pedido, item_pedido
    public static OrderDao getOrderDao(Context context) {
        return (OrderDao) dao(context, "pedido", OrderDao::new);
    }

    public static OrderDao orderDao(Context context) {
        return getOrderDao(context);
    }

    public static OrderDao getDao(Context context) {
        return getOrderDao(context);
    }

    public static OrderDao session(Context context) {
        return getOrderDao(context);
    }

    public static OrderDao getSession(Context context) {
        return getOrderDao(context);
    }

    // cobranca (Installment), baixa_parcela
    public static SyncStore getStore(Context context) {
        return (SyncStore) dao(context, "cobranca", c -> new SyncStore(c, 0));
    }

    public static SyncStore getSyncStore(Context context) {
        return getStore(context);
    }

    public static SyncStore getCollectionDao(Context context) {
        return getStore(context);
    }

    public static SyncStore getReceivableDao(Context context) {
        return getStore(context);
    }

    // empresa (AppConfig)
    public static SyncStore getCompanyDao(Context context) {
        return (SyncStore) dao(context, "empresa", c -> new SyncStore(c, 1));
    }

    public static SyncStore getConfigRepository(Context context) {
        return getCompanyDao(context);
    }

    // meta (Report)
    public static SyncStore getGoalDao(Context context) {
        return (SyncStore) dao(context, "meta", c -> new SyncStore(c, 2));
    }

    public static SyncStore goalDao(Context context) {
        return getGoalDao(context);
    }

    public static SyncStore goalStore(Context context) {
        return getGoalDao(context);
    }

    // preco_produto
    public static SyncStore getProductPriceDao(Context context) {
        return (SyncStore) dao(context, "preco_produto", c -> new SyncStore(c, 3));
    }

    // tabela_preco (Node)
    public static SyncStore getPriceTableDao(Context context) {
        return (SyncStore) dao(context, "tabela_preco", c -> new SyncStore(c, 4));
    }

    public static SyncStore getPriceTable(Context context) {
        return getPriceTableDao(context);
    }

    // cidade (Item)
    public static LookupTableHelper getCityTable(Context context) {
        return (LookupTableHelper) dao(context, "cidade", c -> new LookupTableHelper(c, 0));
    }

    public static LookupTableHelper cities(Context context) {
        return getCityTable(context);
    }

    public static LookupTableHelper getCityDao(Context context) {
        return getCityTable(context);
    }

    // conta (CodeLabel2)
    public static LookupTableHelper getLabelStore(Context context) {
        return (LookupTableHelper) dao(context, "conta", c -> new LookupTableHelper(c, 1));
    }

    public static LookupTableHelper getAccountDao(Context context) {
        return getLabelStore(context);
    }

    // motivo_nao_atendimento (CodeDescription)
    public static LookupTableHelper reasonDao(Context context) {
        return (LookupTableHelper) dao(context, "motivo_nao_atendimento", c -> new LookupTableHelper(c, 2));
    }

    public static LookupTableHelper getNonServiceReasonDao(Context context) {
        return reasonDao(context);
    }

    // rota (ItemRef)
    public static LookupTableHelper getRouteTable(Context context) {
        return (LookupTableHelper) dao(context, "rota", c -> new LookupTableHelper(c, 3));
    }

    public static LookupTableHelper routes(Context context) {
        return getRouteTable(context);
    }

    public static LookupTableHelper getRouteDao(Context context) {
        return getRouteTable(context);
    }

    // condicao_pagamento (PaymentCondition)
    public static AppDataStore getPaymentPlanTable(Context context) {
        return (AppDataStore) dao(context, "condicao_pagamento", c -> new AppDataStore(c, 0));
    }

    public static AppDataStore getPaymentConditionDao(Context context) {
        return getPaymentPlanTable(context);
    }

    // fabricante (ItemKey)
    public static AppDataStore getManufacturerDao(Context context) {
        return (AppDataStore) dao(context, "fabricante", c -> new AppDataStore(c, 1));
    }

    // meta_pedido (RouteEntry)
    public static AppDataStore getOrderGoalDao(Context context) {
        return (AppDataStore) dao(context, "meta_pedido", c -> new AppDataStore(c, 2));
    }

    public static AppDataStore routeStore(Context context) {
        return getOrderGoalDao(context);
    }

    // produto (Product), analise_cliente_produto, produto_analise
    public static AppDataStore getProductDao(Context context) {
        return (AppDataStore) dao(context, "produto", c -> new AppDataStore(c, 3));
    }

    public static AppDataStore dataStore(Context context) {
        return getProductDao(context);
    }

    public static AppDataStore products(Context context) {
        return getProductDao(context);
    }

    // tabela_preco_desc_perde_ganha (Totals)
    public static AppDataStore getLostWonDao(Context context) {
        return (AppDataStore) dao(context, "tabela_preco_desc_perde_ganha", c -> new AppDataStore(c, 4));
    }

    // grupo (Item2)
    public static GroupStore getGroupDao(Context context) {
        return (GroupStore) dao(context, "grupo", GroupStore::new);
    }

    public static GroupStore itemStore(Context context) {
        return getGroupDao(context);
    }

    // subgrupo (RecordItem)
    public static ReportStore getSubGroupDao(Context context) {
        return (ReportStore) dao(context, "subgrupo", c -> new ReportStore(c, 0));
    }

    // mensagem (Account)
    public static ReportStore getMessageDao(Context context) {
        return (ReportStore) dao(context, "mensagem", c -> new ReportStore(c, 1));
    }

    public static ReportStore messageDao(Context context) {
        return getMessageDao(context);
    }

    public static ReportStore getMessageRepository(Context context) {
        return getMessageDao(context);
    }

    // desempenho (Performance)
    public static ReportStore getPerformanceDao(Context context) {
        return (ReportStore) dao(context, "desempenho", c -> new ReportStore(c, 2));
    }

    public static ReportStore reportStore(Context context) {
        return getPerformanceDao(context);
    }

    // prod_val_atac_var (Sample)
    public static SalesDatabase getWholesaleRetailDao(Context context) {
        return (SalesDatabase) dao(context, "prod_val_atac_var", c -> new SalesDatabase(c, 0));
    }

    // configuracao.xml, configuracao2.xml (Config)
    public static SalesDatabase configStore(Context context) {
        return (SalesDatabase) dao(context, "configuracao", c -> new SalesDatabase(c, 1));
    }

    public static SalesDatabase getSellerConfigurationDao(Context context) {
        return configStore(context);
    }

    // modelo (CodeLabel)
    public static SalesDatabase getModelDao(Context context) {
        return (SalesDatabase) dao(context, "modelo", c -> new SalesDatabase(c, 2));
    }

    // relatorio (RouteReport)
    public static SalesDatabase getReportDao(Context context) {
        return (SalesDatabase) dao(context, "relatorio", c -> new SalesDatabase(c, 3));
    }

    public static SalesDatabase reports(Context context) {
        return getReportDao(context);
    }

    public static SalesDatabase routeReportStore(Context context) {
        return getReportDao(context);
    }
}
