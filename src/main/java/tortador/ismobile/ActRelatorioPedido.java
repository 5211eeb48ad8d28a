/*
 * Shows a tabbed sales report: a totals summary, sent orders in a date range, per-route supervisor
 * reports, product and customer positivation, goals, groups, performance and product analysis.
 * onCreate reads the configuration from the launching intent and binds one ArrayAdapter subclass
 * to each list. It fills the goal, group, route, performance and product-analysis lists once from
 * AppRepository stores and SQL queries, adds the goal, group and performance tabs only when they
 * have data, and then totals the supervisor reports through getReportData. Buttons reload their
 * tab on demand: the summary buttons fill currentOrder through OrderDao.loadTotals, the orders
 * button queries sent orders between the two date fields, and the positivation buttons recount
 * products and customers. Each order row has long-press actions that open the order, mark it
 * unsent, copy it as a new order after a credit check, or fetch and open a PDF of it from a remote
 * service.
 */
package tortador.ismobile;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import app.text.TextBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.sales.AppConfig;
import app.sales.AppUtils;
import app.sales.CartItem;
import app.sales.CreditCheck;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Item2;
import app.sales.Order;
import app.sales.Performance;
import app.sales.Product;
import app.sales.Report;
import app.sales.RouteEntry;
import app.sales.RouteReport;
import app.sales.Seller;

import app.store.AppDataStore;
import app.store.OrderDao;
import app.store.ReportStore;

import app.remote.WebServiceClient;

import app.repository.AppRepository;

import api.ApiClient;

public class ActRelatorioPedido extends TabActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    public TextView qtdPedidosText, qtdItensText, qtdEmbalagemText, positProdutoText, positClienteText, valorTotalText, comissaoText, flexText, saldoFlexText;
    public TextView dateFromText, dateToText;
	/**
	 * Shared target of OrderDao.loadTotals for both summary buttons, which read its fields right
	 * after the call; it starts as an empty Order created in onCreate.
	 */
	public Order currentOrder;
	public Product currentPositivation;
	public Customer currentClientPositivation;
	/**
	 * Placeholder built with a null customer and config in onCreate; the repeat-order action
	 * replaces it with one built from the loaded customer before any credit check is read.
	 */
	public CreditCheck creditChecker;
	/**
	 * Each list field below is passed to its adapter's constructor, and ArrayAdapter keeps that
	 * list as its data, so the adapter's add and clear change the field's list in place for as
	 * long as the field still points at it.
	 */
	public List<Order> orders = new ArrayList<>();
	public OrderAdapter orderAdapter = null;
	public ArrayList supervisorItems = new ArrayList<>();
	public SupervisorAdapter supervisorAdapter = null;
	public TextView totalPositivadoText, totalNaoPositivadoText;
	public List<Object> positivationItems = new ArrayList<>();
	public PositivationAdapter positivationAdapter = null;
	public TextView totalPositivadoClienteText, totalNaoPositivadoClienteText;
	public List<Object> clientPositivationItems = new ArrayList<>();
	public ClientPositivationAdapter clientPositivationAdapter = null;
	public Config config = null;
	public ArrayList goalItems = new ArrayList<>();
	public GoalAdapter goalAdapter = null;
	public ArrayList groupItems = new ArrayList<>();
	public GroupAdapter groupAdapter = null;
	public MetaOrderAdapter metaOrderAdapter = null;
	public ArrayList metaOrderItems = new ArrayList<>();
	public ListView metaOrderList = null;
	public PerformanceAdapter performanceAdapter = null;
	public ArrayList performanceItems = new ArrayList<>();
	public ProductAnalysisAdapter productAnalysisAdapter = null;
	public ArrayList productAnalysisItems = new ArrayList<>();
	public ListView productAnalysisList = null;
	public ArrayList productAnalysisRows = new ArrayList<>();
	/**
	 * Counts from the last positivation refresh; each refresh resets its own pair to zero first,
	 * so repeated clicks do not add onto earlier totals.
	 */
	public int positCount = 0, naoPositCount = 0, clientPositCount = 0, clientNaoPositCount = 0;
	/**
	 * Built in onCreate from config; the print action uses it to fetch an order as JSON by seller
	 * code and order number.
	 */
	public WebServiceClient remoteApi;
	/**
	 * Built from the first stored AppConfig, or from a default AppConfig when none is stored; the
	 * print action uses it to turn the order JSON into PDF bytes.
	 */
	public ApiClient pdfService;

    /**
     * Back closes the screen with RESULT_CANCELED, as the exit menu item does.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
	
    /**
     * Steps run in a fixed order: views and adapters are bound first, then the lists are filled,
     * then tabs are added, and getReportData comes last because it writes into the supervisor
     * adapter and the summary labels bound here.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relatorio_pedido);

		// The intent must carry a Config under "configuracao"; onCreate reads config.seller.code
		// and getReportData reads config.blockCommission without a null check.
		config = (Config)getIntent().getSerializableExtra("configuracao");
		creditChecker = new CreditCheck(null, null);

		qtdPedidosText = findViewById(R.id.textQtdPedido);
		qtdItensText = findViewById(R.id.textQtdItem);
		qtdEmbalagemText = findViewById(R.id.textQtdEmbalagem);
		positProdutoText = findViewById(R.id.textPositProduto);
		positClienteText = findViewById(R.id.textPositCliente);
		valorTotalText = findViewById(R.id.textValorTotal);
		comissaoText = findViewById(R.id.textComissao);
		flexText = findViewById(R.id.textFlex);
		saldoFlexText = findViewById(R.id.textSaldoFlex);
        // On large screens the nine summary labels get text size 18, which setTextSize(float)
        // reads as scaled pixels; other screens keep the layout's size.
        boolean tablet = AppUtils.isLargeScreen(ActRelatorioPedido.this);
        if (tablet) {
            qtdPedidosText.setTextSize(18);
            qtdItensText.setTextSize(18);
            qtdEmbalagemText.setTextSize(18);
            positProdutoText.setTextSize(18);
            positClienteText.setTextSize(18);
            valorTotalText.setTextSize(18);
            comissaoText.setTextSize(18);
            flexText.setTextSize(18);
            saldoFlexText.setTextSize(18);
        }

		dateFromText = findViewById(R.id.edtDe);
		dateToText = findViewById(R.id.edtAte);
		// Both dates default to today in yyyy-MM-dd, the form SQLite's DATE() returns, so the
		// sent-orders query compares strings of the same layout; untouched, only orders dated
		// today match. The summary buttons pass these same strings to loadTotals.
		dateFromText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
		dateToText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));

		currentOrder = new Order();

		Button btnAtualResumo = (Button)findViewById(R.id.btnAtualResumo);
		btnAtualResumo.setOnClickListener(btnAtualResumoListener);
		Button btnAtualPedido = (Button)findViewById(R.id.btnAtualPedido);
		btnAtualPedido.setOnClickListener(atualPedidoListener);
		Button btnResumoNaoEnviado = (Button)findViewById(R.id.btnResumoNaoEnviado);
		btnResumoNaoEnviado.setOnClickListener(resumoNaoEnviadoListener);
		Button btnAtualizarPositProduto = (Button)findViewById(R.id.btnAtualizarPositProduto);
		btnAtualizarPositProduto.setOnClickListener(atualizarProdutoListener);
		totalPositivadoText = findViewById(R.id.lblTotalPositivado);
		totalNaoPositivadoText = findViewById(R.id.lblTotalNaoPositivado);
		ListView lstPositivacao = findViewById(R.id.lstPositivacao);
		Button btnAtualizarPositCliente = (Button)findViewById(R.id.btnAtualizarPositCliente);
		btnAtualizarPositCliente.setOnClickListener(atualizarClienteListener);
		totalPositivadoClienteText = findViewById(R.id.lblTotalPositivadoCliente);
		totalNaoPositivadoClienteText = findViewById(R.id.lblTotalNaoPositivadoCliente);
		ListView lstCliente = findViewById(R.id.lstCliente);

		// listView is reused for lists that need no later reference; the meta-order and
		// product-analysis lists are kept in fields because their visibility is switched further
		// down.
		ListView listView = findViewById(R.id.pedidos);
		orderAdapter = new OrderAdapter();
		listView.setAdapter(orderAdapter);

		listView = findViewById(R.id.relatorios);
		supervisorAdapter = new SupervisorAdapter();
		listView.setAdapter(supervisorAdapter);

		lstPositivacao = findViewById(R.id.lstPositivacao);
		positivationAdapter = new PositivationAdapter();
		lstPositivacao.setAdapter(positivationAdapter);

		lstCliente = findViewById(R.id.lstPositivacaoCliente);
		clientPositivationAdapter = new ClientPositivationAdapter();
		lstCliente.setAdapter(clientPositivationAdapter);

		listView = findViewById(R.id.lstMetas);
		goalAdapter = new GoalAdapter();
		listView.setAdapter(goalAdapter);

		listView = findViewById(R.id.lstGrupo);
		groupAdapter = new GroupAdapter();
		listView.setAdapter(groupAdapter);

		metaOrderList = findViewById(R.id.lstMetaPedido);
		metaOrderAdapter = new MetaOrderAdapter();
		metaOrderList.setAdapter(metaOrderAdapter);

		listView = findViewById(R.id.lstDesempenho);
		performanceAdapter = new PerformanceAdapter();
		listView.setAdapter(performanceAdapter);

		productAnalysisList = findViewById(R.id.lstProdutoAnalise);
		productAnalysisAdapter = new ProductAnalysisAdapter();
		productAnalysisList.setAdapter(productAnalysisAdapter);

		// Goals, active groups and routes follow the same steps: refresh the store, point the
		// field at the store's list, then add each entry to the adapter. From then on getView
		// reads rows from the field by position, while the adapter's count comes from the list it
		// was built with, which receives the same entries through add().
		Report goal = new Report();
		goalAdapter.clear();
		goalItems.clear();
		AppRepository.goalStore(ActRelatorioPedido.this).refresh();
		goalItems = AppRepository.goalStore(ActRelatorioPedido.this).getGoals();
		for(int i=0; i<AppRepository.goalStore(ActRelatorioPedido.this).getGoals().size(); i++) {
			goal = (Report) AppRepository.goalStore(ActRelatorioPedido.this).getGoals().get(i);
			goalAdapter.add(goal);
		}
		
		Item2 item = new Item2();
		groupAdapter.clear();
		groupItems.clear();
		AppRepository.itemStore(ActRelatorioPedido.this).refresh();
		groupItems = AppRepository.itemStore(ActRelatorioPedido.this).activeGroups;
		for(int i=0; i<AppRepository.itemStore(ActRelatorioPedido.this).activeGroups.size(); i++) {
			item = (Item2) AppRepository.itemStore(ActRelatorioPedido.this).activeGroups.get(i);
			groupAdapter.add(item);
		}

		RouteEntry routeEntry = new RouteEntry();
		metaOrderAdapter.clear();
		metaOrderItems.clear();
		AppRepository.routeStore(ActRelatorioPedido.this).refresh();
		// The meta-order list is hidden when the route store is empty and shown otherwise; no tab
		// depends on the route count.
		if (AppRepository.routeStore(ActRelatorioPedido.this).getRoutes().size() == 0) {
		    metaOrderList.setVisibility(View.GONE);
		} else {
		    metaOrderList.setVisibility(View.VISIBLE);
		}
		metaOrderItems = AppRepository.routeStore(ActRelatorioPedido.this).getRoutes();
		for(int i=0; i<AppRepository.routeStore(ActRelatorioPedido.this).getRoutes().size(); i++) {
			routeEntry = (RouteEntry) AppRepository.routeStore(ActRelatorioPedido.this).getRoutes().get(i);
			metaOrderAdapter.add(routeEntry);
		}

		// Performance rows are read straight from the desempenho table into reportStore.items,
		// which is cleared first so rows from an earlier load are not kept alongside the new ones.
		Performance performance = new Performance();
		performanceAdapter.clear();
		performanceItems.clear();
		ReportStore reportStore = AppRepository.reportStore(ActRelatorioPedido.this);
		// a negative seller code lists every product type, otherwise only the overall line (-1)
		boolean allProductTypes = config.seller.code < 0;
		reportStore.items.clear();
		// The nineteen selected columns are read by index 0 to 18 below, so adding, removing or
		// reordering a column here needs the same change in the cursor reads. Rows come out sorted
		// by seller name.
		String sqlDesempenho = TextBuilder.join("SELECT tipo_produto_id, tipo_produto_nome, fabricante_id, fabricante_nome,  vendedor_id, vendedor_nome, acrescimo, meta_pos_cliente,  meta_pos_produto, pos_cliente, pos_produto, qtd_pedido, qtd_total,  tonelagem, total_venda, tipo_meta, meta_venda, media_itens_venda, status ",
				(allProductTypes ? " FROM desempenho  WHERE tipo_produto_id <> -1 "
						: " FROM desempenho  WHERE tipo_produto_id = -1 ").concat(" ORDER BY vendedor_nome "));
		Cursor cursor = reportStore.db.rawQuery(sqlDesempenho, null);
		// The finally block closes the cursor even when a read throws.
		try {
			while (cursor.moveToNext()) {
				Performance row = new Performance();
				row.productType.id = cursor.getInt(0);
				row.productType.label = cursor.getString(1);
				row.manufacturer.index = cursor.getInt(2);
				row.manufacturer.label = cursor.getString(3);
				row.seller.code = cursor.getInt(4);
				row.seller.name = cursor.getString(5);
				row.surcharge = cursor.getDouble(6);
				row.clientPositivationGoal = cursor.getInt(7);
				row.productPositivationGoal = cursor.getInt(8);
				row.clientPositivations = cursor.getInt(9);
				row.productPositivations = cursor.getInt(10);
				row.orderCount = cursor.getInt(11);
				row.totalQuantity = cursor.getDouble(12);
				row.tonnage = cursor.getDouble(13);
				row.totalSales = cursor.getDouble(14);
				row.goalType = cursor.getInt(15);
				row.salesGoal = cursor.getDouble(16);
				row.averageItems = cursor.getDouble(17);
				row.status = cursor.getString(18);
				reportStore.items.add(row);
			}
		} finally {
			cursor.close();
		}
		// The performance adapter and the Desempenho tab check both go through getPerformances(),
		// not through the items list filled above.
		performanceItems = AppRepository.reportStore(ActRelatorioPedido.this).getPerformances();
		for(int i=0; i<AppRepository.reportStore(ActRelatorioPedido.this).getPerformances().size(); i++) {
			performance = (Performance) AppRepository.reportStore(ActRelatorioPedido.this).getPerformances().get(i);
			performanceAdapter.add(performance);
		}

		CartItem line = new CartItem();
		productAnalysisAdapter.clear();
		productAnalysisItems.clear();
		AppDataStore dataStore = AppRepository.dataStore(ActRelatorioPedido.this);
		ArrayList analysisList = new ArrayList<>();
		// Rows are sorted by description and, within one description, by value from highest to
		// lowest; the adapter shows them in that order.
		Cursor analysisCursor = dataStore.db.rawQuery("SELECT produto_id, produto_descricao, produto_und, quantidade, valor, periodo FROM produto_analise ORDER BY produto_descricao, valor DESC ",
				null);
		try {
			while (analysisCursor.moveToNext()) {
				CartItem row = new CartItem();
				row.product.code = analysisCursor.getInt(0);
				row.product.description = analysisCursor.getString(1);
				row.product.measureUnit.code = analysisCursor.getString(2);
				row.quantity = analysisCursor.getDouble(3);
				row.total = analysisCursor.getDouble(4);
				// The periodo column is stored in note; the analysis row does not display it.
				row.note = analysisCursor.getString(5);
				analysisList.add(row);
			}
		} finally {
			analysisCursor.close();
		}
		productAnalysisRows = analysisList;
		// An empty result hides the analysis list; any row makes it visible.
		if(productAnalysisRows.size() == 0) {
			productAnalysisList.setVisibility(View.GONE);
		} else {
			productAnalysisList.setVisibility(View.VISIBLE);
		}
		// Both productAnalysisRows and productAnalysisItems now point at the freshly read list,
		// which getView indexes; the adapter's own list gets the same rows through add().
		productAnalysisItems = productAnalysisRows;
		for(int i=0; i<productAnalysisRows.size(); i++) {
			line = (CartItem) productAnalysisRows.get(i);
			productAnalysisAdapter.add(line);
		}

		// Tabs are indexed in the order they are added; the sent-orders button selects index 1,
		// which holds only while the summary tab is added first and the orders tab second.
		TabHost.TabSpec tab1 = getTabHost().newTabSpec("tab1");
		tab1.setContent(R.id.resumo);
		tab1.setIndicator("Resumo", getResources().getDrawable(android.R.drawable.ic_dialog_info));
		getTabHost().addTab(tab1);
		TabHost.TabSpec tab2 = getTabHost().newTabSpec("tab2");
		tab2.setContent(R.id.pedidos);
		tab2.setIndicator("Ped. Enviados", getResources().getDrawable(android.R.drawable.ic_search_category_default));
		getTabHost().addTab(tab2);
		TabHost.TabSpec tab3 = getTabHost().newTabSpec("tab3");
		tab3.setContent(R.id.relatorios);
		tab3.setIndicator("Supervisor", getResources().getDrawable(android.R.drawable.ic_dialog_alert));
		getTabHost().addTab(tab3);
		TabHost.TabSpec tab4 = getTabHost().newTabSpec("tab4");
		tab4.setContent(R.id.tableLayout4);
		tab4.setIndicator("Produto", getResources().getDrawable(android.R.drawable.ic_dialog_dialer));
		getTabHost().addTab(tab4);
		TabHost.TabSpec tab5 = getTabHost().newTabSpec("tab5");
		tab5.setContent(R.id.tableLayout5);
		tab5.setIndicator("Cliente", getResources().getDrawable(android.R.drawable.ic_dialog_dialer));
		getTabHost().addTab(tab5);
		TabHost.TabSpec tab6 = getTabHost().newTabSpec("tab6");
		tab6.setContent(R.id.tableLayout6);
		tab6.setIndicator("Metas", getResources().getDrawable(android.R.drawable.ic_dialog_dialer));
		// Goals, groups and performance tabs are added only when their store has rows, so with an
		// empty goal store the Grupo tab becomes index 5 instead of 6.
		if(AppRepository.goalStore(ActRelatorioPedido.this).getGoals().size() > 0) {
			getTabHost().addTab(tab6);
		}
		TabHost.TabSpec tab7 = getTabHost().newTabSpec("tab7");
		tab7.setContent(R.id.tableLayout7);
		tab7.setIndicator("Grupo", getResources().getDrawable(android.R.drawable.ic_dialog_dialer));
		if(AppRepository.itemStore(ActRelatorioPedido.this).activeGroups.size() > 0) {
			getTabHost().addTab(tab7);
		}
		TabHost.TabSpec tab8 = getTabHost().newTabSpec("tab8");
		tab8.setContent(R.id.tableLayout8);
		tab8.setIndicator("Desempenho", getResources().getDrawable(android.R.drawable.ic_dialog_dialer));
		if(AppRepository.reportStore(ActRelatorioPedido.this).getPerformances().size() > 0) {
			getTabHost().addTab(tab8);
		}
		getTabHost().setCurrentTab(0);
		
		// Runs after the adapters and summary labels are bound, because it writes to both.
		getReportData();

		// Uses the config read from the intent; the print action later reads the seller code back
		// through remoteApi.config.
		remoteApi = new WebServiceClient(config);
		// The report service is the company's (empresa row), as in ActControlePedido.
		AppRepository.getConfigRepository(this.getApplicationContext()).load();
		pdfService = new ApiClient(AppRepository.getConfigRepository(this.getApplicationContext()).getConfigs().size() > 0 ? (AppConfig) AppRepository.getConfigRepository(this.getApplicationContext()).getConfigs().get(0) : new AppConfig());
	}

    @Override
	public View createTabContent(String tag) {
		return null;
	}
	
    @Override
	public void onTabChanged(String tabId) {
	}
	
	/**
	 * Rebuilds the supervisor list from the route report store and sums each report's counts and
	 * values into the summary labels. Example: two reports with orderCount 3 and 2 and totalValue
	 * 100.00 and 50.50 give 5 orders and a total value of 150.50.
	 */
	private void getReportData() {
		AppRepository.routeReportStore(ActRelatorioPedido.this).refresh();

		int orderCount = 0, customerCount = 0, productPositionCount = 0;
		double productCount = 0d, packageCount = 0d;
		double total = 0d, totalFlex = 0d, totalBalance = 0d, grandTotal = 0d;
		RouteReport report = new RouteReport();

		supervisorAdapter.clear();
		supervisorItems.clear();
		// The field is pointed at the store's list after the clear, so getView reads reports from
		// it, while supervisorAdapter.add puts the same reports into the list the adapter was
		// built with.
		supervisorItems = AppRepository.routeReportStore(ActRelatorioPedido.this).getRouteReports();
		for (int i=0; i<AppRepository.routeReportStore(ActRelatorioPedido.this).getRouteReports().size(); i++) {
			report = (RouteReport) AppRepository.routeReportStore(ActRelatorioPedido.this).getRouteReports().get(i);
			orderCount += report.orderCount;
			productCount += report.packagingQty;
			packageCount += report.packagingUnits;
			productPositionCount += report.productPosition;
			customerCount += report.customerPosition;
			grandTotal += report.totalValue;
			totalFlex += report.flex;
			totalBalance += report.flexBalance;
			total += report.otherRevenue;
			supervisorAdapter.add(report);
		}

		// Label to value: items shows summed packagingQty and packaging shows summed
		// packagingUnits, both with no decimals; commission shows summed flex, flex shows summed
		// flexBalance and saldo flex shows summed otherRevenue, each with two decimals.
		qtdPedidosText.setText(getString(R.string.qtd_pedidos) + AppUtils.intToString(orderCount));
		qtdItensText.setText(getString(R.string.qtd_itens) + AppUtils.formatCurrency(productCount, 0));
		qtdEmbalagemText.setText(getString(R.string.qtd_embalagem) + AppUtils.formatCurrency(packageCount, 0));
		positProdutoText.setText(getString(R.string.posit_produto) + AppUtils.intToString(productPositionCount));
		positClienteText.setText(getString(R.string.posit_cliente) + AppUtils.intToString(customerCount));
		valorTotalText.setText(getString(R.string.valor_total) + AppUtils.formatCurrency(grandTotal, 2));
		comissaoText.setText(getString(R.string.comissao) + AppUtils.formatCurrency(totalFlex, 2));
		flexText.setText(getString(R.string.flex) + AppUtils.formatCurrency(totalBalance, 2));
		saldoFlexText.setText(getString(R.string.saldo_flex) + AppUtils.formatCurrency(total, 2));
		// INVISIBLE keeps the commission line's space in the layout; no code on this screen makes
		// it visible again, so once hidden it stays hidden here.
		if (config.blockCommission) {
			comissaoText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both summary buttons differ only in the last argument to loadTotals. They read the results
	 * back from currentOrder: priority as the order count, subtotal as items, extraValue as
	 * packaging, productCount as product positivation, and margin as the total. The remaining four lines
	 * are left with their label only.
	 */
	public final Button.OnClickListener btnAtualResumoListener = new Button.OnClickListener() {
		public void onClick(View v) {
			AppRepository.orderDao(ActRelatorioPedido.this).loadTotals(currentOrder, dateFromText.getText().toString(), dateToText.getText().toString(), true);
			qtdPedidosText.setText("Qtd. pedidos...: " + AppUtils.intToString(currentOrder.priority));
			qtdItensText.setText("Qtd. itens.....: " + AppUtils.formatCurrency(currentOrder.subtotal, 0));
			qtdEmbalagemText.setText("Qtd. embalagem.: " + AppUtils.formatCurrency(currentOrder.extraValue, 0));
			positProdutoText.setText("Posit. produto.: " + AppUtils.intToString(currentOrder.productCount));
			positClienteText.setText("Posit. cliente.: ");
			valorTotalText.setText("Valor Total....: " + AppUtils.formatCurrency(currentOrder.margin, 2));
			comissaoText.setText("Comissao.......: ");
			flexText.setText("Flex...........: ");
			saldoFlexText.setText("Saldo flex.....: ");
		}
	};
	
	/**
	 * Writes the same label texts as btnAtualResumoListener, so a change to one label format
	 * should be mirrored in the other.
	 */
	public final Button.OnClickListener resumoNaoEnviadoListener = new Button.OnClickListener() {
		public void onClick(View v) {
			AppRepository.orderDao(ActRelatorioPedido.this).loadTotals(currentOrder, dateFromText.getText().toString(), dateToText.getText().toString(), false);
			qtdPedidosText.setText("Qtd. pedidos...: " + AppUtils.intToString(currentOrder.priority));
			qtdItensText.setText("Qtd. itens.....: " + AppUtils.formatCurrency(currentOrder.subtotal, 0));
			qtdEmbalagemText.setText("Qtd. embalagem.: " + AppUtils.formatCurrency(currentOrder.extraValue, 0));
			positProdutoText.setText("Posit. produto.: " + AppUtils.intToString(currentOrder.productCount));
			positClienteText.setText("Posit. cliente.: ");
			valorTotalText.setText("Valor Total....: " + AppUtils.formatCurrency(currentOrder.margin, 2));
			comissaoText.setText("Comissao.......: ");
			flexText.setText("Flex...........: ");
			saldoFlexText.setText("Saldo flex.....: ");
		}
	};
	
	/**
	 * Loads the sent orders between the two date fields into the order DAO's list, copies them
	 * into the adapter and switches to the orders tab.
	 */
	public final Button.OnClickListener atualPedidoListener = new Button.OnClickListener() {
		public void onClick(View v) {
			OrderDao orderDao = AppRepository.orderDao(ActRelatorioPedido.this);
			String dataDe = dateFromText.getText().toString();
			String dataAte = dateToText.getText().toString();
			// The DAO list is cleared before the query so each click shows just the current range,
			// not rows left from an earlier range.
			orderDao.orders.clear();
			// Only orders with p.enviado set are included. The outer joins keep an order that has
			// no items, customer or payment condition, and GROUP BY folds the item rows so each
			// order appears once, with total as the sum of quantity times value. Example: items 2
			// x 10.00 and 1 x 5.50 give 25.50.
			String sql = "SELECT p.numero, p.data, c.codigo, c.nome, p.codigo_condicao_pagamento,            cp.nome As codicao_pagamento, p.nao_tem_credito, p.atrasado,        SUM(i.quantidade * i.valor) AS total FROM   pedido p LEFT OUTER JOIN item_pedido i ON (i.numero_pedido = p.numero)                 LEFT OUTER JOIN cliente c ON (p.codigo_cliente = c.codigo)                 LEFT OUTER JOIN condicao_pagamento cp ON (cp.codigo = p.codigo_condicao_pagamento) WHERE  p.enviado IS NOT NULL AND        DATE(p.data) BETWEEN ? AND ?"
					+ " GROUP BY p.numero, p.data, c.codigo, c.nome, p.codigo_condicao_pagamento,          cp.nome, p.nao_tem_credito, p.atrasado ORDER BY p.numero";
			Cursor cursor = orderDao.db.rawQuery(sql, new String[] {dataDe, dataAte});
			try {
				while (cursor.moveToNext()) {
					Order order = new Order();
					order.orderNumber = cursor.getInt(0);
					order.orderDate = AppUtils.parseDateTime(cursor.getString(1));
					order.customer.id = cursor.getInt(2);
					order.customer.name = cursor.getString(3);
					order.paymentCondition.code = cursor.getInt(4);
					order.paymentCondition.description = cursor.getString(5);
					// nao_tem_credito and atrasado count as true only when stored as 1; any other
					// value reads as false. These two flags drive the row's status icon in
					// setValues.
					order.minimumChecked = cursor.getInt(6) == 1;
					order.printable = cursor.getInt(7) == 1;
					order.margin = cursor.getDouble(8);
					orderDao.orders.add(order);
				}
			} finally {
				cursor.close();
			}
			// clear() also empties the orders field, which is the adapter's own list, before the
			// DAO's orders are added to it one by one.
			orderAdapter.clear();
			List<Order> entities = AppRepository.orderDao(ActRelatorioPedido.this).orders;
			for (int i=0; i<entities.size(); i++) {
				orderAdapter.add(entities.get(i));
			}
			getTabHost().setCurrentTab(1);
		}
	};
	
	/**
	 * Reloads products through loadRecentProducts(-1), refills the product positivation list and
	 * counts positivated against not positivated.
	 */
	public final Button.OnClickListener atualizarProdutoListener = new Button.OnClickListener() {
		public void onClick(View v) {
			positCount = 0;
			naoPositCount = 0;
			AppRepository.dataStore(ActRelatorioPedido.this).loadRecentProducts(-1);
			positivationAdapter.clear();
			for (int i=0; i<AppRepository.dataStore(ActRelatorioPedido.this).getItems().size(); i++) {
				currentPositivation = (Product) AppRepository.dataStore(ActRelatorioPedido.this).getItems().get(i);
				positivationAdapter.add(currentPositivation);
				// stock equal to 1 marks a positivated product; any other value counts as not
				// positivated. Example: 10 products of which 4 have stock 1 show "Posit.: 4" and
				// "Nao posit.: 6".
				boolean selecionado = currentPositivation.stock == 1;
				if (selecionado) {
					positCount++;
				} else {
					naoPositCount++;
				}
			}
			totalPositivadoText.setText("Posit.: " + positCount);
			totalNaoPositivadoText.setText("Nao posit.: " + naoPositCount);
		}
	};
	
	/**
	 * Reloads every customer, refills the customer positivation list and counts the two groups the
	 * same way the product refresh does.
	 */
	public final Button.OnClickListener atualizarClienteListener = new Button.OnClickListener() {
		public void onClick(View v) {
			clientPositCount = 0;
			clientNaoPositCount = 0;
			AppRepository.clientDao(ActRelatorioPedido.this).loadAllClients();
			clientPositivationAdapter.clear();
			for (int i=0; i<AppRepository.clientDao(ActRelatorioPedido.this).clients.size(); i++) {
				currentClientPositivation = (Customer) AppRepository.clientDao(ActRelatorioPedido.this).clients.get(i);
				clientPositivationAdapter.add(currentClientPositivation);
				// parcelCount equal to 1 marks a positivated customer, the same test
				// ClientPositivationHolder uses for its checkbox.
				boolean selecionado = currentClientPositivation.parcelCount == 1;
				if (selecionado) {
					clientPositCount++;
				} else {
					clientNaoPositCount++;
				}
			}
			totalPositivadoClienteText.setText("Posit.: " + clientPositCount);
			totalNaoPositivadoClienteText.setText("Nao posit.: " + clientNaoPositCount);
		}
	};
	
	/**
	 * Backed by the orders field, which getView and the row actions also index by position; rows
	 * are inflated from row_layout_botao in getView.
	 */
	public final class OrderAdapter extends ArrayAdapter<Order> {

		public OrderAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout, orders);
		}
		
		/**
		 * The holder is made once per inflated row and kept in the view's tag, so recycled rows
		 * skip the lookups of the text views. The four buttons are still looked up and given new
		 * long-click listeners on every call, which replaces the listeners bound to the row's
		 * previous position with ones bound to this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			OrderHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout_botao, parent, false);
				holder = new OrderHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (OrderHolder) itemView.getTag();
			}
			Order entity = orders.get(position);
			holder.setValues(entity);

			ImageButton btnConsultar = itemView.findViewById(R.id.btnConsultar);
			btnConsultar.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					// A ParseException from loadOrder is printed, and the order screen still opens
					// with whatever the order holds.
					try {
						AppRepository.orderDao(ActRelatorioPedido.this).loadOrder(orders.get(position));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Opens the order in consult mode with a fresh Config rather than this
					// screen's config; request code -1 is negative, so no onActivityResult call
					// comes back for it.
					Intent intent = new Intent(ActRelatorioPedido.this, ActPedido.class);
					intent.putExtra("pedido", orders.get(position));
					intent.putExtra("status", ActPedido.STATUS_CONSULTAR);
					intent.putExtra("configuracao", new Config());
					startActivityForResult(intent, -1);
					return true;
				}
			});

			ImageButton btnReenviar = itemView.findViewById(R.id.btnReenviar);
			btnReenviar.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					Order order = orders.get(position);
					try {
						AppRepository.orderDao(ActRelatorioPedido.this).loadOrder(order);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The order is loaded before markUnsent so the call gets the full order; the
					// row stays in this list until the orders tab is refreshed.
					AppRepository.orderDao(ActRelatorioPedido.this).markUnsent(order);
					setResult(RESULT_OK);
					AppUtils.showLongToast(ActRelatorioPedido.this, getString(R.string.msg_pedido_voltou));
					return true;
				}
			});
			
			ImageButton btnRepetir = itemView.findViewById(R.id.btnRepetir);
			btnRepetir.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					Order order = orders.get(position);
					try {
						AppRepository.orderDao(ActRelatorioPedido.this).loadOrder(order);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Installments must be loaded into order.customer before the CreditCheck is built
					// from it, since the credit checks below read that customer.
					AppRepository.clientDao(ActRelatorioPedido.this).loadInstallments(order.customer);
					creditChecker = new CreditCheck(order.customer, config);
					// Credit check cases: with a zero-balance debt the order is marked printable;
					// if the limit is also exceeded and blockLateCustomers is on, a dialog is
					// shown and nothing is inserted, otherwise a short toast warns and the copy is
					// inserted. With no such debt the order is marked not printable and inserted.
					boolean verificarLimite = false;
					if (creditChecker.hasZeroBalanceDebt()) {
						order.printable = true;					
						if (creditChecker.hasLimitExceeded() && config.blockLateCustomers) {
							AppUtils.showMessageDialog(ActRelatorioPedido.this, getString(R.string.msg_alerta), getString(R.string.msg_cliente_em_debito));
						} else {
							AppUtils.showShortToast(ActRelatorioPedido.this, getString(R.string.msg_cliente_em_atraso));
							verificarLimite = true;					
						}
					} else {
						order.printable = false;
						verificarLimite = true;					
					}
					// order is the list's own instance. These
					// assignments therefore also change the row held by this list: number -1, no
					// date, approved. With blockLocation on, clearing blocked and confirmed makes
					// setValues draw it with the no-check-in icon.
					if (verificarLimite) {
						order.orderNumber = -1;
						order.orderDate = null;
						order.approved = true;
						if (config.blockLocation) {
							order.blocked = false;
							order.confirmed = false;
						}
						// The copy goes in as a new order with number -1 and no date, built from
						// the same object the list row shows.
						AppRepository.orderDao(ActRelatorioPedido.this).insertOrder(order);
						AppUtils.showLongToast(ActRelatorioPedido.this, getString(R.string.msg_pedido_incluido));
					}
					return true;
				}
			});

			ImageButton btnImprimir = itemView.findViewById(R.id.btnImprimir);
			btnImprimir.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
                    // permitAll replaces the main thread's StrictMode policy for the rest of the
                    // process, not just for this click. The order fetch, the PDF fetch and save
                    // below run synchronously on the UI thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
					String jsonPedido = "";
					try {
					int orderNumber = orders.get(position).orderNumber;
					// A failed fetch leaves null; it is shown and no PDF is requested.
					jsonPedido = remoteApi.sendRequest("getEncontrarPedido", false, false, remoteApi.config.seller.code, orderNumber, 0);
					} catch (Exception e) {
						Log.e("ImprimirPedido", e.toString());
						jsonPedido = null;
					}
					Log.i("JSON", String.valueOf(jsonPedido));
					if (jsonPedido == null) {
						AppUtils.showLongToast(ActRelatorioPedido.this, getString(R.string.erro_conexao_nao_iniciada));
						return true;
					}

                    AppUtils.requestAllFilesAccess(ActRelatorioPedido.this);
                    AppUtils.requestStoragePermissions(ActRelatorioPedido.this);

					byte[] pdfBytes = null;
					try {
                        // jsonPedido is non-null here, so String.valueOf passes the JSON text as
                        // it is. Any exception from fetching, saving or starting the viewer is
                        // logged under API, and the long click still returns true with no message
                        // to the user.
                        pdfBytes = pdfService.fetchPdf(ActRelatorioPedido.this, String.valueOf(jsonPedido));
                        Log.i("API", pdfBytes.toString());
						String caminho = AppUtils.savePdf(ActRelatorioPedido.this, pdfBytes);
						Log.i("SAVETOPDF", caminho);
						// The saved file path is handed to ActPdfView under "parametros".
						Intent intent = new Intent(getApplicationContext(), ActPdfView.class);
						intent.putExtra("parametros", caminho);
						startActivityForResult(intent, -1);
						return true;
					} catch (Exception e) {
						Log.e("API", e.toString());
					}
					return true;
				}
			});
			return itemView;
		}
		
		/**
		 * Caches the row's text views and status image so each bind only sets text, colors and the
		 * icon.
		 */
		public final class OrderHolder {
			public final TextView orderId;
			public final TextView itemCount;
			public final TextView orderQty;
			public final TextView orderDate;
			public final TextView paymentForm;
			public final TextView orderTotal;
			public final TextView clientName;
			public final ImageView statusImage;
			
			public OrderHolder(View view) {
				ImageButton consultarButton = view.findViewById(R.id.btnConsultar);
				statusImage = view.findViewById(R.id.img_status);
				orderId = view.findViewById(R.id.txt_id_pedido);
				itemCount = view.findViewById(R.id.txt_item_pedido);
				orderQty = view.findViewById(R.id.txt_qtd_pedido);
				orderDate = view.findViewById(R.id.txt_data_pedido);
				paymentForm = view.findViewById(R.id.txt_forma_pagamento);
				orderTotal = view.findViewById(R.id.txt_total);
				clientName = view.findViewById(R.id.txt_cliente);
			}
			
			/**
			 * Fills one order row: number, date as dd/MM/yy HH:mm, payment condition, customer and
			 * total with two decimals.
			 */
			public void setValues(Order order) {
				orderId.setText("P# " + order.orderNumber);
				itemCount.setText(" It(s): " + order.priority);
				// Item count and quantity are filled but hidden.
				itemCount.setVisibility(View.GONE);
				orderQty.setText(" Qtd.: " + String.valueOf(order.subtotal));
				orderQty.setVisibility(View.GONE);
				orderDate.setText(AppUtils.formatDate(order.orderDate, "dd/MM/yy HH:mm"));
				paymentForm.setText(order.paymentCondition.toString());
				clientName.setText(order.customer.toString());
				orderTotal.setText(AppUtils.formatCurrency(order.margin, 2));
				int imagem = -1;
				// Icon choice, first match wins: approved, not blocked, not confirmed and
				// blockLocation on gives pink text and the no-check-in icon; else not printable
				// and not minimumChecked gives green and status_ok; anything else gives red and
				// status_bloq. Example: with blockLocation off, an order read with atrasado 1 is
				// printable and so shows red. Each branch sets both colors and the icon, so a
				// recycled row never keeps the previous order's look.
				if (order.approved && ! order.blocked && ! order.confirmed && config.blockLocation) {
					paymentForm.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.colorRosa));
					orderTotal.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.colorRosa));
					imagem = R.drawable.ic_sem_checkin_24;
				} else {
					if (! order.printable && ! order.minimumChecked) {
						paymentForm.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.verde_suave));
						orderTotal.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.verde_suave));
						imagem = R.drawable.status_ok;
					} else {
						paymentForm.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.vermelho_suave));
						orderTotal.setTextColor(ContextCompat.getColor(ActRelatorioPedido.this, R.color.vermelho_suave));
						imagem = R.drawable.status_bloq;
					}
				}
				statusImage.setImageResource(imagem);			
			}
		}
	}
	
	/**
	 * Shows each product from positivationItems with a checkbox that reflects the stock test used
	 * by the product refresh.
	 */
	public final class PositivationAdapter extends ArrayAdapter<Object> {

		public PositivationAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout_checked, positivationItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			PositivationHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout_checked, parent, false);
				holder = new PositivationHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (PositivationHolder) itemView.getTag();
			}
			Product product = (Product)positivationItems.get(position);
			holder.setValues(product);
			return itemView;
		}
		
		public final class PositivationHolder {
			public TextView descriptionLabel = null;
			public CheckBox positivatedCheck = null;
			
			public PositivationHolder(View view) {
				descriptionLabel = view.findViewById(R.id.lblDescLinha);
				positivatedCheck = view.findViewById(R.id.chkPositivado);
			}
			
			public void setValues(Product product) {
				descriptionLabel.setText(product.toString());
				// Blue text and a ticked box for stock 1, gray and unticked for any other value.
				boolean positivado = product.stock == 1;
				descriptionLabel.setTextColor(positivado ? Color.BLUE : Color.GRAY);
				positivatedCheck.setChecked(product.stock == 1);
				// The checkbox is disabled, so it only shows the state and cannot be toggled.
				positivatedCheck.setEnabled(false);
			}
		}
	}
	
	/**
	 * Same row layout and rules as PositivationAdapter, applied to customers with parcelCount in
	 * place of stock.
	 */
	public final class ClientPositivationAdapter extends ArrayAdapter<Object> {

		public ClientPositivationAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout_checked, clientPositivationItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ClientPositivationHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout_checked, parent, false);
				holder = new ClientPositivationHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ClientPositivationHolder) itemView.getTag();
			}
			Customer customer = (Customer)clientPositivationItems.get(position);
			holder.setValues(customer);
			return itemView;
		}
		
		public final class ClientPositivationHolder {
			public TextView descriptionLabel = null;
			public CheckBox positivatedCheck = null;
			
			public ClientPositivationHolder(View view) {
				descriptionLabel = view.findViewById(R.id.lblDescLinha);
				positivatedCheck = view.findViewById(R.id.chkPositivado);
			}
			
			public void setValues(Customer customer) {
				descriptionLabel.setText(customer.toString());
				boolean positivado = customer.parcelCount == 1;
				descriptionLabel.setTextColor(positivado ? Color.BLUE : Color.GRAY);
				positivatedCheck.setChecked(customer.parcelCount == 1);
				positivatedCheck.setEnabled(false);
			}
		}
	}
	
	/**
	 * Shows each goal's toString() in row_layout's lblPedido, reading from goalItems by position.
	 */
	public final class GoalAdapter extends ArrayAdapter<Object> {

		public GoalAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout, goalItems);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			GoalHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout, parent, false);
				holder = new GoalHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (GoalHolder) itemView.getTag();
			}
			Report entity = (Report) goalItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
		
		public final class GoalHolder {
			public TextView orderLabel = null;
			
			public GoalHolder(View view) {
				orderLabel = view.findViewById(R.id.lblPedido);
			}
			
			public void setValues(Report order) {
				orderLabel.setText(order.toString());
			}
		}
	}
	
	/**
	 * Shows each active group with its goal, balance and remainder on two lines in
	 * row_layout_cliente.
	 */
	public final class GroupAdapter extends ArrayAdapter<Object> {

		public GroupAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout_cliente, groupItems);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			GroupHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout_cliente, parent, false);
				holder = new GroupHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (GroupHolder) itemView.getTag();
			}
			Item2 entity = (Item2) groupItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
		
		public final class GroupHolder {
			public TextView clientLabel = null;
			public TextView dataLabel = null;
			
			public GroupHolder(View view) {
				clientLabel = view.findViewById(R.id.lblCliente);
				dataLabel = view.findViewById(R.id.lblDados);
			}
			
			public void setValues(Item2 group) {
				clientLabel.setText(group.toString());
				dataLabel.setTextColor(Color.BLACK);
				// FALTA is meta minus saldo: scaleX 1000 and scaleY 750 show FALTA 250 with two
				// decimals, and a saldo above meta gives a negative FALTA. The second line does
				// the same with flags and depth, e.g. 20 and 15 give 5.
				dataLabel.setText("META: " + AppUtils.formatCurrency(group.scaleX, 2) + "   -   SALDO: " + AppUtils.formatCurrency(group.scaleY, 2) + "   -   FALTA: " + AppUtils.formatCurrency(group.scaleX - group.scaleY, 2)
						+ "\nMETA POS CLI.: " + group.flags + "   -   SALDO: " + group.depth + "   -   FALTA: " + (group.flags - group.depth));
				// The name turns blue once saldo reaches meta (scaleY >= scaleX) and red
				// otherwise; the data line is always black.
				clientLabel.setTextColor(group.scaleY >= group.scaleX ? Color.BLUE : Color.RED);
			}
		}
	}
	
	/**
	 * Shows each route entry's toString(), reading from metaOrderItems by position.
	 */
	public final class MetaOrderAdapter extends ArrayAdapter<Object> {

		public MetaOrderAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout, metaOrderItems);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			MetaOrderHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout, parent, false);
				holder = new MetaOrderHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (MetaOrderHolder) itemView.getTag();
			}
			RouteEntry entity = (RouteEntry) metaOrderItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
		
		public final class MetaOrderHolder {
			public TextView orderLabel = null;
			
			public MetaOrderHolder(View view) {
				orderLabel = view.findViewById(R.id.lblPedido);
			}
			
			public void setValues(RouteEntry routeEntry) {
				orderLabel.setText(routeEntry.toString());
			}
		}
	}
	
	/**
	 * Shows one performance row per entry with labeled fields from row_linha_desempenho.
	 */
	public final class PerformanceAdapter extends ArrayAdapter<Object> {

		public PerformanceAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_linha_desempenho, performanceItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			PerformanceHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_linha_desempenho, parent, false);
				holder = new PerformanceHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (PerformanceHolder) itemView.getTag();
			}
			Performance entity = (Performance)performanceItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
		
		public final class PerformanceHolder {
			public TextView manufacturer = null;
			public TextView productType = null;
			public TextView seller = null;
			public TextView surcharge = null;
			public TextView clientPositivationLabel = null;
			public TextView productPositivationLabel = null;
			public TextView orderQtyLabel = null;
			public TextView totalQtyLabel = null;
			public TextView tonnageLabel = null;
			public TextView totalSalesLabel = null;
			public TextView statusLabel = null;

			public PerformanceHolder(View view) {
				manufacturer = view.findViewById(R.id.txt_fabricante);
				productType = view.findViewById(R.id.txt_tipo_produto);
				seller = view.findViewById(R.id.txt_vendedor);
				surcharge = view.findViewById(R.id.txt_acrescimo);
				clientPositivationLabel = view.findViewById(R.id.txt_pos_cliente);
				productPositivationLabel = view.findViewById(R.id.txt_pos_produto);
				orderQtyLabel = view.findViewById(R.id.txt_qtd_pedido);
				totalQtyLabel = view.findViewById(R.id.txt_qtd_total);
				tonnageLabel = view.findViewById(R.id.txt_tonelagem);
				totalSalesLabel = view.findViewById(R.id.txt_total_vendas);
				statusLabel = view.findViewById(R.id.txt_status);
			}

			public void setValues(Performance performance) {
				manufacturer.setText("FAB.: " + performance.manufacturer.label);
				productType.setText("TP PROD.: " + performance.productType.label);
				seller.setText("VENDEDOR: " + performance.seller.name);
				surcharge.setText("ACRESC.: " + AppUtils.formatCurrency(performance.surcharge, 2));
				// When a positivation goal is above zero the count is shown against it, e.g. 12
				// with goal 30 gives "POS.CLI.: 12/30"; a goal of zero or less shows the count
				// alone.
				clientPositivationLabel.setText(performance.clientPositivationGoal > 0 ? "POS.CLI.: " + AppUtils.intToString(performance.clientPositivations) + "/" + AppUtils.intToString(performance.clientPositivationGoal) : "POS.CLI.: " + AppUtils.intToString(performance.clientPositivations));
				productPositivationLabel.setText(performance.productPositivationGoal > 0 ? "POS.PRO.: " + AppUtils.intToString(performance.productPositivations) + "/" + AppUtils.intToString(performance.productPositivationGoal) : "POS.PRO.: " + AppUtils.intToString(performance.productPositivations));
				orderQtyLabel.setText("QTD.PED.: " + AppUtils.intToString(performance.orderCount));
				// Total quantity and tonnage are shown with one decimal, surcharge and total sales
				// with two.
				totalQtyLabel.setText("QTD.TOTAL: " + AppUtils.formatCurrency(performance.totalQuantity, 1));
				tonnageLabel.setText("TON.: " + AppUtils.formatCurrency(performance.tonnage, 1));
				totalSalesLabel.setText("TOTAL VEND.: " + AppUtils.formatCurrency(performance.totalSales, 2));
				statusLabel.setText("STATUS: " + performance.status);
			}
		}
	}
	
	/**
	 * Shows the product-analysis rows read in onCreate, indexing productAnalysisItems by position.
	 */
	public final class ProductAnalysisAdapter extends ArrayAdapter<Object> {

		public ProductAnalysisAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_produto_analise, productAnalysisItems);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ProductAnalysisHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_produto_analise, parent, false);
				holder = new ProductAnalysisHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ProductAnalysisHolder) itemView.getTag();
			}
			CartItem entity = (CartItem)productAnalysisItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
		
		public final class ProductAnalysisHolder {
			public TextView productLabel = null;
			public TextView unitLabel = null;
			public TextView quantityLabel = null;
			public TextView totalLabel = null;
			
			public ProductAnalysisHolder(View view) {
				productLabel = view.findViewById(R.id.txt_produto);
				unitLabel = view.findViewById(R.id.txt_und);
				quantityLabel = view.findViewById(R.id.txt_quantidade);
				totalLabel = view.findViewById(R.id.txt_total);
			}

			public void setValues(CartItem cartItem) {
				// Uses the product's describe() for the name and shows the quantity with no
				// decimals and the value with two.
				productLabel.setText(cartItem.product.describe());
				unitLabel.setText(cartItem.product.measureUnit.code);
				quantityLabel.setText(AppUtils.formatCurrency(cartItem.quantity, 0));
				totalLabel.setText(AppUtils.formatCurrency(cartItem.total, 2));
			}
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sair, menu);
        return(super.onCreateOptionsMenu(menu));
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The exit item closes the screen with RESULT_CANCELED; any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.act_sair) {
            setResult(RESULT_CANCELED);
            finish();
            return(true);
        }
        return(super.onOptionsItemSelected(item));
    }
	
	/**
	 * Rows are inflated from row_layout_button with a SupervisorHolder, and each binds one
	 * RouteReport read from supervisorItems by position.
	 */
	public final class SupervisorAdapter extends ArrayAdapter<Object> {

		public SupervisorAdapter() {
			super(ActRelatorioPedido.this, R.layout.row_layout, supervisorItems);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			SupervisorHolder holder = null;
			if (itemView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				itemView = layoutInflater.inflate(R.layout.row_layout_button, parent, false);
				holder = new SupervisorHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (SupervisorHolder) itemView.getTag();
			}
			RouteReport entity = (RouteReport) supervisorItems.get(position);
			holder.setValues(entity);
			return itemView;
		}
	}

	/**
	 * Holds a supervisor row's views, the seller of the report it shows and an items list; the
	 * detail action hands the holder itself to ExtratoLoadRunnable.
	 */
	public final class SupervisorHolder {
		public TextView orderLabel = null;
		public final TextView processText;
		public Button detailButton = null;
		public ProgressBar progressBar = null;
		public RecyclerView recyclerView = null;
		public ArrayList<Object> items = new ArrayList<>();
		/**
		 * Set from report.route in setValues, so after a row is recycled it names the seller of
		 * the report now shown.
		 */
		public Seller seller = null;
		/** The screen, for ExtratoLoadRunnable (getString, runOnUiThread, remoteApi). */
		public final ActRelatorioPedido owner = ActRelatorioPedido.this;
		
		public SupervisorHolder(View view) {
			orderLabel = view.findViewById(R.id.lblPedido);
			detailButton = view.findViewById(R.id.btn_detalhe);
			progressBar = view.findViewById(R.id.progresso);
			recyclerView = view.findViewById(R.id.recyclerView);
			// Each holder gives its RecyclerView its own vertical LinearLayoutManager, since a
			// layout manager can be attached to only one RecyclerView.
			recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
			processText = view.findViewById(R.id.txt_processo);
			processText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					String processo = processText.getText().toString();
					AppUtils.showLongToast(ActRelatorioPedido.this, processo);
					// Returning false leaves the long press unconsumed after the toast has shown
					// the full process text.
					return false;
				}
			});
			detailButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					Context context = ActRelatorioPedido.this;
					// Without a network the action stops at a toast; otherwise a progress dialog
					// is shown and the load runs on a new background thread that receives this
					// holder and the dialog.
					if(! AppUtils.isNetworkAvailable(context.getApplicationContext())) {
						AppUtils.showLongToast(context, getString(R.string.msg_falha_internet_off));
					} else {
						ProgressDialog progress = ProgressDialog.show(context, getString(R.string.requisicao_web), getString(R.string.processando_requisicao));
						Runnable run = new ExtratoLoadRunnable(SupervisorHolder.this, progress);
						new Thread(run).start();
					}
					return false;
				}
			});
		}

		/**
		 * Each bind shows the detail button and the recycler and hides the progress bar, so a
		 * recycled row starts from the same state whatever it showed before.
		 */
		public void setValues(RouteReport report) {
			seller = report.route;
			orderLabel.setText(report.toString());
			detailButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}


}
