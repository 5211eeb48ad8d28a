/*
 * Lists stored orders and handles everything done to them: new orders, editing, deletion, text
 * receipts, local PDF export, a server-rendered PDF and the send-to-company flag. onCreate loads
 * the orders from the shared OrderDao into a ListView with a header row. It then reads the cached
 * update file to fill the version text in configuracao, and builds apiClient from the first stored
 * AppConfig. Context-menu actions index the same dao.orders list that carregarLista hands to the
 * adapter, offset by one for the header row. Child order screens start with request code 123, and
 * onActivityResult reloads the list and may chain straight into another new order.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.adapter.PedidoControlAdapter;

import api.ApiClient;

import export.FileExporter;

import app.repository.AppRepository;

import app.sales.AppConfig;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Order;
import app.sales.OrderReport;
import app.sales.ProductInfo;

import app.store.OrderDao;
import tortador.ismobile.service.BaixarArquivoIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@TargetApi(11)
public class ActControlePedido extends Activity {

	public ListView listView;
	/**
	 * Deserialized from the launching intent in onCreate and handed on to every child screen; its
	 * appVersion text is overwritten in onCreate from the cached update file.
	 */
	public Config configuracao;
	public ApiClient apiClient;
	/**
	 * The first stored AppConfig, or a blank default when none exist; set at the end of onCreate
	 * together with apiClient, and read by gerarRelatorioPdf for the report header.
	 */
	public AppConfig empresa;

	/**
	 * Returns true at once when configuracao.blockVersion is off; otherwise selling is allowed
	 * only within one day of the last sync stamp. The query falls back to CURRENT_DATE when no
	 * sync is stored, and if the configuracao table has no row the stamp stays at now, so the
	 * check passes.
	 */
	public final boolean isVendaPermitida() {
		if (this.configuracao.blockVersion) {
			// Os dados estao desatualizados?
			OrderDao dao = AppRepository.getOrderDao(this);
			Date ultimaAtualizacao = new Date();
			Cursor cursor = dao.db.rawQuery("SELECT COALESCE(ultima_sincronizacao, CURRENT_DATE) FROM configuracao", null);
			try {
				if (cursor.moveToNext()) {
					ultimaAtualizacao = AppUtils.parseDateTime(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			// Adds one day through the day-of-month setter, which rolls over month ends. Example:
			// a sync at 09:00 the previous day becomes 09:00 today, so sales stay open until 09:00
			// and are refused with a toast after that.
			ultimaAtualizacao.setDate(ultimaAtualizacao.getDate() + 1);
			if (ultimaAtualizacao.after(new Date())) {
				return true;
			} else {
				AppUtils.showLongToast(this, getString(R.string.msg_nao_pode_fazer_venda_dados_desatualizados));
				return false;
			}
		}
		return true;
	}

	/**
	 * Reloads dao.orders and rebuilds the adapter over that same list; onContextItemSelected reads
	 * orders by position from it, so the adapter has to be built on this list for the positions to
	 * match.
	 */
	public final void carregarLista() {
		AppRepository.getOrderDao(this).loadOrders(false, false);

		PedidoControlAdapter adapter = new PedidoControlAdapter(this, AppRepository.getOrderDao(this).orders, configuracao);

		listView.setAdapter(adapter);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_controle_pedido);

		configuracao = (Config) getIntent().getSerializableExtra("configuracao");

		listView = (ListView) findViewById(R.id.listView1);

		// Cabecalho da lista
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.row_controle_pedido_cabecalho, null);
		// The header takes list position 0, so every order's position is one more than its index
		// in dao.orders.
		listView.addHeaderView(view);

		((Button) findViewById(R.id.btn_novo)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				openNewOrder();
			}
		});

		((Button) findViewById(R.id.btn_mensagem)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				startActivity(new Intent(ActControlePedido.this, ActMensagem.class));
			}
		});

		((Button) findViewById(R.id.btn_resumo)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(ActControlePedido.this, ActRelatorioPedido.class);

				intent.putExtra("configuracao", configuracao);

				// Request code 123 is the one onActivityResult acts on to reload the list and
				// offer a new order.
				startActivityForResult(intent, 123);
			}
		});

		carregarLista();

		// Verificar se ha mensagens
		AppRepository.getMessageRepository(this).load();

		// Only a count check: the toast hints that messages exist, and they are read in
		// ActMensagem.
		if (AppRepository.getMessageRepository(this).getMessages().size() > 0) {
			AppUtils.showShortToast(this, getString(R.string.msg_existe_mensagens));
		}

		// Menu de contexto
		registerForContextMenu(listView);

		// Recuperar a versao do arquivo de atualizacao
		Config config = this.configuracao;
		// Parts of the version read from the cached update file; any tag absent from the XML
		// leaves its part empty, giving for example "3.2.." when release and build are missing.
		String maior = "";
		String conteudo;
		try {
			File cacheDir = getCacheDir();
			File file = new File(cacheDir, "/UpdateConfigAndroid.xml");
			if (file.exists()) {
				// Lines are joined without newline separators, and the pull parser below reads the
				// result as one string.
				Reader reader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(reader);
				conteudo = "";
				while (true) {
					String linha = bufferedReader.readLine();
					if (linha == null) {
						break;
					}
					conteudo = conteudo + linha;
				}
				bufferedReader.close();
				reader.close();
			} else {
				conteudo = "";
			}
		} catch (Exception e) {
			Log.e("RecuperarArquivoVersao", e.toString());
			conteudo = "";
		}

		if (conteudo != "") {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(conteudo));
				int eventType = parser.getEventType();
				String release = "";
				String build = "";
				String menor = "";
				// Walks every element; nome and url are read with nextText only to consume them,
				// and the four version parts are kept. When a tag repeats, its last value wins.
				for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (eventType == XmlPullParser.START_TAG) {
						if (parser.getName().equalsIgnoreCase("nome")) {
							parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("maior")) {
							maior = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("menor")) {
							menor = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("release")) {
							release = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("build")) {
							build = parser.nextText();
						} else if (parser.getName().equalsIgnoreCase("url")) {
							parser.nextText();
						}
					}
				}
				config.appVersion.text = maior + "." + menor + "." + release + "." + build;
			} catch (Exception e) {
				Log.e("RecuperarArquivoVersao", e.toString());
			}
		}

		// Fetches UpdateConfigAndroid.xml again over FTP in the background (and sends the local
		// configuracao.xml); the read above uses the copy that the last run left.
		startService(new Intent(this, BaixarArquivoIntentService.class));

		// Loaded before the empresa pick below, which reads getConfigs() from this repository.
		AppRepository.getConfigRepository(this.getApplicationContext()).load();

		this.empresa = AppRepository.getConfigRepository(this.getApplicationContext()).getConfigs().size() > 0 ? (AppConfig) AppRepository.getConfigRepository(this.getApplicationContext()).getConfigs().get(0) : new AppConfig();

		// apiClient is bound to empresa as chosen here; gerarRelatorioPdf uses it from a worker
		// thread.
		apiClient = new ApiClient(this.empresa);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions_controle_pedido, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions mirror the buttons: new order, messages, list refresh, leaving the screen,
		// and the sales summary with request code 123.
		switch (item.getItemId()) {
			// Inserir novo pedido
			case R.id.act_novo_pedido:
				openNewOrder();
				return true;
			case R.id.act_ler_mensagem:
				startActivity(new Intent(this, ActMensagem.class));
				return true;
			case R.id.act_atualizar_lista:
				carregarLista();
				return true;
			case R.id.act_sair_controle:
				// PEDIDO - SAIR
				finish();
				return true;
			case R.id.act_resumo_venda:
				Intent intent = new Intent(this, ActRelatorioPedido.class);

				intent.putExtra("configuracao", configuracao);

				startActivityForResult(intent, 123);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids added here are the ones matched in onContextItemSelected; a menu for any
		// other view gets nothing added.
		if (v.getId() == listView.getId()) {
			menu.add(Menu.NONE, 100, 0, "Editar pedido");
			menu.add(Menu.NONE, 101, 0, "Excluir pedido");
			menu.add(Menu.NONE, 103, 0, "Imp. ou Compart.");
			menu.add(Menu.NONE, 104, 0, "Gerar PDF");
			menu.add(Menu.NONE, 105, 0, "Impressao grafica");
			menu.add(Menu.NONE, 106, 0, "Marcar/Des. envio empresa");
		}
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// A long press on the header yields position 0 and does nothing; position 3, for example,
		// maps to dao.orders index 2.
		if (info.position > 0) {
			// A posicao zero e o cabecalho
			final Order pedido = AppRepository.getOrderDao(this).orders.get(info.position - 1);

			switch (item.getItemId()) {
				// PEDIDO - EDITAR
				case 100:
					try {

						// Fills the order's details before it is shown; a ParseException is
						// ignored and the screen opens with whatever was loaded.
						AppRepository.getOrderDao(this).loadOrder(pedido);
					} catch (ParseException e) {
					}

					boolean isPodeEditar = true;
					Date data = pedido.orderDate;
					Date dataAtual = new Date();

					// Compares calendar days only: both dates are formatted as yyyy-MM-dd and
					// parsed back. An order placed at 08:00 today matches at 17:00, while one from
					// yesterday does not. If formatting fails, for instance on a null order date,
					// editing is allowed.
					try {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

						String d1 = format.format(data);
						String d2 = format.format(dataAtual);

						isPodeEditar = format.parse(d1).equals(format.parse(d2));
					} catch (Exception e) {
						isPodeEditar = true;
					}

					// Editing is refused only when the order is from another day and
					// configuracao.blockOrderEdit is set; status 102 marks an edit, while
					// openNewOrder sends 101.
					if (isPodeEditar || !this.configuracao.blockOrderEdit) {
						Intent intent = new Intent(this, ActPedido.class);

						intent.putExtra("pedido", pedido);
						intent.putExtra("status", 102);
						intent.putExtra("configuracao", configuracao);

						startActivityForResult(intent, 123);
					} else {
						AppUtils.showLongToast(this, getString(R.string.msg_pedido_nao_corrigir));
					}
					break;
				// PEDIDO - EXCLUIR
				case 101:
					// Nothing is deleted until the user confirms; the negative button only
					// dismisses the dialog.
					AppUtils.createConfirmDialog(this, R.string.titulo_dialog, R.string.msg_excluir, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Excluir o pedido e seus itens
							OrderDao dao = AppRepository.getOrderDao(ActControlePedido.this);
							String[] args = new String[]{String.valueOf(pedido.orderNumber)};
							SQLiteDatabase database = dao.db;
							// Item rows are deleted first, both by order number, so no item_pedido
							// rows outlive their pedido row.
							database.delete("item_pedido", "numero_pedido = ?", args);
							database.delete("pedido", "numero = ?", new String[]{String.valueOf(pedido.orderNumber)});

							// Caso o pedido ja tenha sido enviado, devera ser atualizado no estoque
							if (pedido.exported) {
								// Only exported orders pass their computeDifference to
								// updateFlexBalance; unsent orders skip the balance update.
								AppRepository.getReportDao(ActControlePedido.this).updateFlexBalance(0.0, pedido.computeDifference(), 0.0, true);
							}

							// Recarregar a lista
							carregarLista();
						}
					}, new DismissClickListener()).show();
					break;
				// IMPRIMIR PEDIDO
				case 103:

					try {

						AppRepository.getOrderDao(this).loadOrder(pedido);
					} catch (ParseException e1) {
					}

					try {
						Context context = getApplicationContext();
						// The receipt text is built from the order after loadOrder has filled it.
						String sub = pedido.buildReceipt(this.configuracao);

						Intent sendIntent = new Intent();

						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, sub);
						sendIntent.setType("text/plain");

						Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.compartilhar_relatorio));

						// The chooser is started from the application context rather than the
						// activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						chooser.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

						context.startActivity(chooser);
					} catch (Exception e) {
						// Any failure while building or sending the receipt shows the exception
						// text as a toast.
						AppUtils.showLongToast(this, e.toString());
					}
					break;
				// GERAR PDF
				case 104:

					try {
						// Permissions are requested first; the export then runs only when external
						// storage reports available.
						AppUtils.requestStoragePermissions(this);

						try {

							AppRepository.getOrderDao(this).loadOrder(pedido);
						} catch (ParseException e1) {
						}

						boolean abriuArquivo = false;

						String report = null;

						if (AppUtils.isExternalStorageAvailable()) {

							report = FileExporter.exportOrderPdf(this, pedido, this.configuracao);

							try {
								// Opening the PDF is tried first. If openFile returns false, the
								// user sees an error toast and the file is then offered through
								// sharePdf; an exception from openFile skips the toast and goes
								// straight to sharing.
								abriuArquivo = FileExporter.openFile(this, report);

								if (!abriuArquivo) {
									AppUtils.showLongToast(this, getString(R.string.erro_abrir_arquivo));
								}

							} catch (Exception e) {
								abriuArquivo = false;
							}
							if (!abriuArquivo) {

								// A null or empty path means the export produced nothing, which
								// gets its own toast.
								if (report != null && !report.isEmpty()) {

									AppUtils.sharePdf(this, report);

								} else {
									AppUtils.showLongToast(this, getString(R.string.nenhum_arquivo_gerado));
								}

							}
						} else {
							AppUtils.showLongToast(this, getString(R.string.erro_sd_nao_disponivel));
						}

					} catch (Exception e) {

						AppUtils.showLongToast(this, e.toString());
					}
					break;
				// IMPRESSAO GRAFICA DO PEDIDO
				case 105:

					try {

						AppRepository.getOrderDao(this).loadOrder(pedido);
					} catch (ParseException e1) {
					}

					try {
						// Order-loading errors are ignored as in the other cases; a JSON error
						// from gerarRelatorioPdf becomes a toast, while failures on its worker
						// thread are only logged.
						gerarRelatorioPdf(pedido);

					} catch (Exception exc) {
						AppUtils.showLongToast(this, exc.toString());
					}
					break;
				// MARCAR/DESM - PEDIDO - ENVIO EMPRESA
				case 106:
					OrderDao dao = AppRepository.getOrderDao(this);
					ContentValues values = new ContentValues();
					// Flips the order's pausar column from the in-memory delivered flag: delivered
					// true stores 0, otherwise 1. The reload then shows the stored value.
					values.put("pausar", pedido.delivered ? Integer.valueOf(0) : Integer.valueOf(1));
					dao.db.update("pedido", values, "numero = ?", new String[]{Integer.toString(pedido.orderNumber)});
					carregarLista();
					break;
			}
		}

		return true;
	}

	/**
	 * Builds an OrderReport from the order and empresa, serializes it to JSON and posts it through
	 * apiClient on a new thread; the returned PDF bytes are saved and opened in ActPdfView.
	 * Several report fields carry other data, as the JSON mapping below shows: header.street holds
	 * the logo URL, header.city the company, header.phone the token and header.stateCode the order
	 * number. JSONException can come only from building the JSON.
	 */
	public final void gerarRelatorioPdf(Order pedido) throws JSONException {
		Config config = this.configuracao;
		AppConfig empresa = this.empresa;
		OrderReport relatorio = new OrderReport();

		// The header name is the company login when set, otherwise the customer's email address.
		if (empresa.login != null && !empresa.login.isEmpty()) {
			relatorio.header.name = empresa.login;
		} else {
			relatorio.header.name = pedido.customer.emailAddress;
		}

		try {
			// The URL constructor only checks the form: a malformed logo address ends up as an
			// empty string, and a missing one falls back to a fixed default logo.
			if (empresa.logoUrl != null && !empresa.logoUrl.isEmpty()) {
				relatorio.header.street = new URL(empresa.logoUrl).toString();
			} else {
				relatorio.header.street = new URL("https://www.intechsistemas.com.br/logo.png").toString();
			}
		} catch (MalformedURLException e) {
			relatorio.header.street = "";
		}

		relatorio.header.phone = empresa.token;
		relatorio.header.stateCode = pedido.orderNumber;
		relatorio.header.birthDate = pedido.orderDate;
		relatorio.header.city = empresa.company.toString();
		relatorio.footer.name = pedido.customer.toString();

		// A valid document gives the customer's cpf; otherwise the contact's cnpj is used.
		if (pedido.customer.hasValidDocument()) {
			relatorio.footer.document = pedido.customer.document.cpf;
		} else {
			relatorio.footer.document = pedido.customer.contact.cnpj;
		}

		relatorio.footer.address = pedido.customer.identity.street + "," + pedido.customer.identity.number;
		relatorio.footer.neighborhood = pedido.customer.identity.neighborhood;
		relatorio.footer.city = pedido.customer.identity.city.toString();
		relatorio.footer.zipCode = pedido.customer.identity.zipCode;
		relatorio.footer.phone = pedido.customer.street;
		relatorio.footer.paymentTerm = pedido.paymentCondition.toString();
		// total is rounded to 2 decimals, and discount holds the summed quantity rounded to 3,
		// which is sent as "quantidade".
		relatorio.total = AppUtils.roundScale(pedido.totalValue(), 2);
		pedido.items.size();
		relatorio.discount = AppUtils.roundScale(pedido.totalQuantity(), 3);
		relatorio.label = pedido.note;

		String _seller = config.seller.toString();

		// Each item becomes a ProductInfo whose weight fields carry sale data: grossWeight holds
		// base (sent as quantidade), netWeight holds perDay (sent as valorUnitario), and volume
		// holds their product rounded to 2 decimals. Example: base 3 and perDay 2.5 give 7.5, sent
		// as valorTotal.
		for (int index = 0; index < pedido.items.size(); index++) {
			ProductInfo produto = new ProductInfo();

			produto.productId = pedido.items.get(index).state.code;
			produto.sku = pedido.items.get(index).state.description;
			produto.unit = pedido.items.get(index).state.unit;
			produto.ncm = pedido.items.get(index).state.measureUnit.code;
			produto.grossWeight = pedido.items.get(index).base;
			produto.netWeight = pedido.items.get(index).perDay;
			produto.volume = AppUtils.roundScale(pedido.items.get(index).base * pedido.items.get(index).perDay, 2);
			relatorio.payments.add(produto);
		}

		Log.i("PEDIDO_RELATORIO", relatorio.toString());

		JSONObject json = new JSONObject();
		JSONObject cabecalho = new JSONObject();

		cabecalho.put("empresa", relatorio.header.name);
		cabecalho.put("logo", relatorio.header.street);
		cabecalho.put("endereco", relatorio.header.city);
		cabecalho.put("telefone", relatorio.header.phone);
		cabecalho.put("codigoPedido", relatorio.header.stateCode);
		cabecalho.put("dataHora", AppUtils.formatDate(relatorio.header.birthDate, "yyyy-MM-dd HH:mm"));

		json.put("cabecalho", cabecalho);

		JSONObject cliente = new JSONObject();

		cliente.put("nome", relatorio.footer.name);
		cliente.put("cpfCnpj", relatorio.footer.document);
		cliente.put("endereco", relatorio.footer.address);
		cliente.put("bairro", relatorio.footer.neighborhood);
		cliente.put("cidade", relatorio.footer.city);
		cliente.put("cep", relatorio.footer.zipCode);
		cliente.put("fone", relatorio.footer.phone);
		cliente.put("prazo", relatorio.footer.paymentTerm);

		json.put("cliente", cliente);

		JSONArray produtos = new JSONArray();

		for (int i = 0; i < relatorio.payments.size(); i++) {
			JSONObject produto = new JSONObject();

			produto.put("codigo", relatorio.payments.get(i).productId);
			produto.put("nome", relatorio.payments.get(i).sku);
			produto.put("codigoBarras", relatorio.payments.get(i).unit);
			produto.put("unidade", relatorio.payments.get(i).ncm);
			produto.put("quantidade", relatorio.payments.get(i).grossWeight);
			produto.put("valorUnitario", relatorio.payments.get(i).netWeight);
			produto.put("valorTotal", relatorio.payments.get(i).volume);

			produtos.put(produto);
		}

		json.put("produtos", produtos);

		json.put("total", relatorio.total);
		// itens is the number of product rows, while quantidade is the summed item quantity.
		json.put("itens", relatorio.payments.size());
		json.put("quantidade", relatorio.discount);
		json.put("observacao", relatorio.label);
		json.put("consultor", _seller);

		Log.i("JSON", String.valueOf(json));

		// Copied into a local so the worker thread's Runnable can capture it.
		String _json = String.valueOf(json);

		// File access and storage permissions are requested before the PDF is saved on the worker
		// thread.
		AppUtils.requestAllFilesAccess(this);
		AppUtils.requestStoragePermissions(this);

		// Permite a requisicao de rede na thread principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The policy stays on this thread after this call returns.
		StrictMode.setThreadPolicy(policy);

		// The request runs on a worker thread, so the screen stays responsive until the API answers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// sendReport returns the response as bytes, which savePdf writes out; the
					// string it returns is passed to ActPdfView as "parametros".
					byte[] byteArray = apiClient.sendReport(ActControlePedido.this, _json);

					Log.i("API", byteArray.toString());

					String paramPdf = AppUtils.savePdf(ActControlePedido.this, byteArray);

					Log.i("SAVETOPDF", paramPdf);

					final Intent novoIntent = new Intent(getApplicationContext(), ActPdfView.class);

					novoIntent.putExtra("parametros", paramPdf);

					// Starting the viewer is posted back to the UI thread; any failure before this
					// point is only logged, so the user sees no message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivityForResult(novoIntent, RESULT_OK);
						}
					});
				} catch (Exception e) {
					Log.e("API", e.toString());
				}
			}
		}).start();
	}

	/**
	 * A blank Order with status 101 opens ActPedido for a new order only when isVendaPermitida
	 * allows it; a refusal has already shown its toast.
	 */
	public final void openNewOrder() {
		if (isVendaPermitida()) {
			Order pedido = new Order();
			Intent intent = new Intent(this, ActPedido.class);

			intent.putExtra("pedido", pedido);
			intent.putExtra("status", 101);
			intent.putExtra("configuracao", this.configuracao);

			startActivityForResult(intent, 123);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled child, whatever its request code, also reloads the list.
		if (resultCode == RESULT_CANCELED) {
			carregarLista();
		} else {
			if (requestCode == 123 && resultCode == RESULT_OK) {
				// Recarregar a lista
				carregarLista();

				// Perguntar ao usuario se deseja cadastrar um novo pedido
				AppUtils.createConfirmDialog(this, R.string.titulo_dialog, R.string.msg_novo_pedido, new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						openNewOrder();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Resetar informacoes
						AppRepository.getOrderDao(ActControlePedido.this).customer = null;
						AppRepository.getOrderDao(ActControlePedido.this).paymentCondition = null;
					}
				}).show();
			}
		}
	}

	/**
	 * Static, so it holds no activity reference; used as the negative button of the delete dialog.
	 */
	public static final class DismissClickListener implements DialogInterface.OnClickListener {

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
