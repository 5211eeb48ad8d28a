/*
 * Shows, takes or edits an order depending on the "status" extra, with the customer, payment
 * condition, flags and items it arrives with. In the editable modes the user picks a customer, a
 * condition and products. Prices depend on the customer's price table, the condition and the
 * card-fee flag, so atualizarItens reapplies them after any of these changes and exibirPedido then
 * redraws the list and totals. ItemAdapter is built on pedido.items itself, so adds, replaces and
 * removes on that list show on the next notifyDataSetChanged. Child screens report back through
 * onActivityResult by their REQ_ code, and gravarPedido validates, writes through OrderDao and
 * closes the screen.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import app.listener.DiscarTelefoneListener;
import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.CreditCheck;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Order;
import app.sales.PaymentCondition;
import app.sales.Point2D;
import app.sales.Product;
import app.store.AppDataStore;
import app.store.ClientDao;
import app.store.OrderDao;

/**
 * Order screen. The order arrives in "pedido", the config in "configuracao" and the mode in
 * "status": 100 shows the order read-only, 101 takes a new order and 102 edits a saved one. A save
 * returns RESULT_OK; leaving without one returns RESULT_CANCELED.
 */
public class ActPedido extends Activity {

	public static final int STATUS_CONSULTAR = 100;
	public static final int STATUS_NOVO = 101;
	public static final int STATUS_EDITAR = 102;

	// Request codes of the screens opened from here. None of them reads its own code.
	public static final int REQ_CLIENTE_BUSCA = 1;
	public static final int REQ_CLIENTE = 2;
	public static final int REQ_AUTORIZACAO = 3;
	public static final int REQ_PRODUTO = 4;
	public static final int REQ_CHECKIN = 5;
	public static final int REQ_EXTRATO = 6;
	public static final int REQ_CODIGO_BARRA = 7;

	// Results of ActCheckin (1000: check-in confirmed with the password) and ActExtratoProdCliente
	public static final int RESULT_CHECKIN_SENHA = 1000;
	public static final int RESULT_EXTRATO = 6000;

	/**
	 * The order being worked on; the dialogs, listeners and child-screen results all change this
	 * one object in place, and its items list also backs ItemAdapter.
	 */
	public Order pedido;
	public int status;
	public Config configuracao;

	/**
	 * The customer's phones. DiscarTelefoneListener dials the one picked and dismisses it.
	 */
	public AlertDialog telefoneDialog;

	/**
	 * Holds the spinner's entries; positions match the spinner's, which onItemSelected relies on
	 * when it casts condicoes.get(position). In read-only mode it has just the order's own
	 * condition.
	 */
	public final ArrayList<Object> condicoes = new ArrayList<>();
	public TextView txtCliente;
	public Spinner cmbCondicao;
	public EditText edtProduto;
	public ListView lstItens;
	public TextView txtTotais;
	public EditText edtObservacao;
	public EditText edtObsAvaria;
	public CheckBox chkFrios;
	public CheckBox chkRetirado;
	public CheckBox chkNegociacao;
	public CheckBox chkConsignado;
	public CheckBox chkTaxaCartao;
	public CheckBox chkDfeOutros;
	public ItemAdapter adapter;

	/**
	 * Any status other than 101 or 102 counts as read-only, so a missing "status" extra, which
	 * defaults to 100, opens the order for viewing.
	 */
	public final boolean isSomenteLeitura() {
		return status != STATUS_NOVO && status != STATUS_EDITAR;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pedido);

		Intent intent = getIntent();
		pedido = (Order) intent.getSerializableExtra("pedido");
		status = intent.getIntExtra("status", STATUS_CONSULTAR);
		configuracao = (Config) intent.getSerializableExtra("configuracao");

		txtCliente = (TextView) findViewById(R.id.txt_cliente);
		cmbCondicao = (Spinner) findViewById(R.id.cmb_condicao_pagamento);
		edtProduto = (EditText) findViewById(R.id.edt_produto);
		lstItens = (ListView) findViewById(R.id.lst_itens);
		txtTotais = (TextView) findViewById(R.id.txt_totais);
		edtObservacao = (EditText) findViewById(R.id.edt_observacao);
		edtObsAvaria = (EditText) findViewById(R.id.edt_obs_avaria);
		chkFrios = (CheckBox) findViewById(R.id.chk_frios);
		chkRetirado = (CheckBox) findViewById(R.id.chk_retirado);
		chkNegociacao = (CheckBox) findViewById(R.id.chk_negociacao);
		chkConsignado = (CheckBox) findViewById(R.id.chk_consignado);
		chkTaxaCartao = (CheckBox) findViewById(R.id.chk_taxa_cartao);
		chkDfeOutros = (CheckBox) findViewById(R.id.chk_dfe_outros);

		if (isSomenteLeitura()) {
			// The order is shown as loaded, with its own payment condition only.
			condicoes.add(pedido.paymentCondition);
		} else {
			OrderDao dao = AppRepository.getOrderDao(this);

			if (status == STATUS_NOVO) {
				// Cliente e condicao do ultimo pedido gravado
				if (dao.customer != null && dao.customer.id > 0) {
					pedido.customer = dao.customer;
				}
				if (dao.paymentCondition != null && dao.paymentCondition.code > 0) {
					pedido.paymentCondition = dao.paymentCondition;
				}

				// Inicio do atendimento
				pedido.cancelReason = AppUtils.formatDateTime(new Date());
				// printCopies starts from the config's dfeType; the DFe-others box below is
				// checked only when it is 1, and lerCampos writes it back as 1 or 0, so a dfeType
				// of 2 is saved as 0.
				pedido.printCopies = configuracao.dfeType;
			}

			// The stored order holds only part of the customer (no credit, minimum value or plan).
			if (pedido.customer.id > 0) {
				pedido.customer = AppRepository.getClientDao(this).find(pedido.customer);
			}

			AppDataStore condicaoDao = AppRepository.getPaymentPlanTable(this);
			condicaoDao.load();
			condicoes.addAll(condicaoDao.getItems());

			// The stored order holds only part of the condition, so the listed one takes its place.
			int posicao = condicoes.indexOf(pedido.paymentCondition);
			if (posicao >= 0) {
				// Holding the listed object also makes the identity test in onItemSelected pass
				// when the spinner reports the selection set below, so the items are not repriced
				// for no change.
				pedido.paymentCondition = (PaymentCondition) condicoes.get(posicao);
			}

			// Runs before the adapter exists, so the first drawing already shows prices for this
			// customer and condition.
			atualizarItens();
		}

		ArrayAdapter<Object> condicaoAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, condicoes);
		condicaoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbCondicao.setAdapter(condicaoAdapter);
		// When the condition is not in the list, no selection is set and the spinner stays on its
		// first entry.
		if (condicoes.indexOf(pedido.paymentCondition) >= 0) {
			cmbCondicao.setSelection(condicoes.indexOf(pedido.paymentCondition));
		}

		edtObservacao.setText(pedido.note);
		edtObsAvaria.setText(pedido.observation);
		chkFrios.setChecked(pedido.exported);
		chkRetirado.setChecked(pedido.imported);
		chkNegociacao.setChecked(pedido.sent);
		chkConsignado.setChecked(pedido.finalized);
		chkTaxaCartao.setChecked(pedido.onHold);
		chkDfeOutros.setChecked(pedido.printCopies == 1);

		adapter = new ItemAdapter();
		lstItens.setAdapter(adapter);

		// Tocar no item mostra o produto
		lstItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActPedido.this, ActImagem.class);

				// The item's product, its state, is what ActImagem receives.
				intent.putExtra("produto", pedido.items.get(position).state);

				startActivity(intent);
			}
		});

		Button btnAdicionar = (Button) findViewById(R.id.btn_adicionar);
		Button btnScan = (Button) findViewById(R.id.btn_scan);
		Button btnSalvar = (Button) findViewById(R.id.btn_salvar);
		Button btnCancelar = (Button) findViewById(R.id.btn_cancelar);

		// Cancel goes through onBackPressed so it asks the same confirmation as the back key.
		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				onBackPressed();
			}
		});

		// Viewing hides every way to add, save or change fields; the item tap to ActImagem and the
		// cancel button stay active.
		if (isSomenteLeitura()) {
			// Consulta: nada pode ser alterado
			cmbCondicao.setEnabled(false);
			edtObservacao.setEnabled(false);
			edtObsAvaria.setEnabled(false);
			chkFrios.setEnabled(false);
			chkRetirado.setEnabled(false);
			chkNegociacao.setEnabled(false);
			chkConsignado.setEnabled(false);
			chkTaxaCartao.setEnabled(false);
			chkDfeOutros.setEnabled(false);
			edtProduto.setVisibility(View.GONE);
			btnAdicionar.setVisibility(View.GONE);
			btnScan.setVisibility(View.GONE);
			btnSalvar.setVisibility(View.GONE);
		} else {
			// Tocar no cliente abre a busca; pressionar abre a lista A-Z
			txtCliente.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(ActPedido.this, ActProcurarClienteBusca.class);

					intent.putExtra("configuracao", configuracao);

					startActivityForResult(intent, REQ_CLIENTE_BUSCA);
				}
			});

			txtCliente.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public final boolean onLongClick(View v) {
					startActivityForResult(new Intent(ActPedido.this, ActProcurarCliente.class), REQ_CLIENTE);
					return true;
				}
			});

			cmbCondicao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					PaymentCondition condicao = (PaymentCondition) condicoes.get(position);

					// A reference comparison: only a different listed object changes the order and
					// triggers the repricing and redraw.
					if (condicao != pedido.paymentCondition) {
						pedido.paymentCondition = condicao;

						atualizarItens();
						exibirPedido();
					}
				}

				@Override
				public final void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// The card fee goes into every item's price
			chkTaxaCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Set at once because atualizarItens copies pedido.onHold into each item's
					// settled flag; lerCampos reads the box again at save.
					pedido.onHold = isChecked;

					atualizarItens();
					exibirPedido();
				}
			});

			btnAdicionar.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					String texto = edtProduto.getText().toString().trim();

					// Digits are a product code; any other text searches the description.
					if (texto.length() > 0 && texto.length() <= 9 && AppUtils.isNumeric(texto)) {
						// At most nine digits, so the code is an int: "123" searches code 123 with
						// no text, while "1234567890" or "abc" is searched as text. An empty field
						// searches with code 0 and an empty prefix.
						procurarProdutos(AppUtils.parseInt(texto), "");
					} else {
						procurarProdutos(0, texto);
					}
				}
			});

			btnScan.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					startActivityForResult(new Intent(ActPedido.this, ScanBarcodeActivity.class), REQ_CODIGO_BARRA);
				}
			});

			// Pressionar o item remove do pedido
			lstItens.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public final boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AppUtils.createConfirmDialog(ActPedido.this, R.string.titulo_dialog, R.string.msg_remover_item, new DialogInterface.OnClickListener() {

						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Removes by the position captured at the long press, from the same
							// list ItemAdapter shows, then exibirPedido refreshes it.
							pedido.items.remove(position);

							AppUtils.showShortToast(ActPedido.this, getString(R.string.msg_item_removido));

							exibirPedido();
						}
					}, new KeepItemListener()).show();
					return true;
				}
			});

			btnSalvar.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {
					gravarPedido();
				}
			});
		}

		exibirPedido();
	}

	/**
	 * Gives every item the order's customer table, payment condition and card fee, and reads its
	 * prices again for that customer and condition.
	 */
	public final void atualizarItens() {
		AppDataStore produtoDao = AppRepository.getProductDao(this);

		for (int i = 0; i < pedido.items.size(); i++) {
			Bet bet = pedido.items.get(i);

			bet.index = pedido.customer.priceTableCode;
			bet.stats = pedido.paymentCondition;
			bet.settled = pedido.onHold;

			// The return value is not used, so the new prices reach the item only through the
			// product object passed in, the one the item keeps as its state.
			produtoDao.loadDetails(bet.state, pedido.customer, pedido.paymentCondition.detail);
		}
	}

	/**
	 * Shows the customer, the items and the totals of the order.
	 */
	public final void exibirPedido() {
		// An id of 0 or less means no customer is chosen, and the field is left blank.
		if (pedido.customer.id > 0) {
			txtCliente.setText(pedido.customer.toString() + "\r\n" + pedido.customer.describeContact());
		} else {
			txtCliente.setText("");
		}

		adapter.notifyDataSetChanged();

		// The amount is formatted with 2 decimals and the quantity with 3; the item count is the
		// size of pedido.items.
		txtTotais.setText("TOTAL: " + AppUtils.formatCurrency(pedido.totalValue(), 2) + "  -  QTD.: "
				+ AppUtils.formatCurrency(pedido.totalQuantity(), 3) + "  -  ITEM(NS): " + pedido.items.size());
	}

	/**
	 * Copies the typed observations and the flags into the order.
	 */
	public final void lerCampos() {
		// The same box-to-field pairs onCreate reads, so saving writes back what was shown.
		pedido.note = edtObservacao.getText().toString();
		pedido.observation = edtObsAvaria.getText().toString();
		pedido.exported = chkFrios.isChecked();
		pedido.imported = chkRetirado.isChecked();
		pedido.sent = chkNegociacao.isChecked();
		pedido.finalized = chkConsignado.isChecked();
		pedido.onHold = chkTaxaCartao.isChecked();
		pedido.printCopies = chkDfeOutros.isChecked() ? 1 : 0;
	}

	/**
	 * Searches the products by code, or by description (three or more characters anywhere in it,
	 * fewer at its start), with the customer's prices, and opens ActAddProduto with them.
	 */
	public final void procurarProdutos(int codigo, String texto) {
		String prefixo = "";
		String descricao = "";

		// Three or more characters go to descricao, shorter text, including the empty text of a
		// code search, goes to prefixo: "ab" is a prefix, "arroz" a description.
		if (texto.length() >= 3) {
			descricao = texto;
		} else {
			prefixo = texto;
		}

		AppDataStore produtoDao = AppRepository.getProductDao(this);
		// codigo is 0 for a text search, and the customer's price table narrows the prices.
		produtoDao.searchProducts(null, null, null, false, codigo, "", prefixo, descricao, null, pedido.customer.priceTableCode, true, pedido.customer, false);

		// Copied into an ArrayList so it can go in the intent as a Serializable extra.
		ArrayList<Object> produtos = new ArrayList<Object>(produtoDao.getItems());

		// Nothing found: a toast, and ActAddProduto is not opened.
		if (produtos.size() == 0) {
			AppUtils.showShortToast(this, getString(R.string.msg_informacao_nao_encontrada));
			return;
		}

		for (int i = 0; i < produtos.size(); i++) {
			// Each found product is priced for the current customer and condition before the user
			// picks quantities.
			produtoDao.loadDetails((Product) produtos.get(i), pedido.customer, pedido.paymentCondition.detail);
		}

		Intent intent = new Intent(this, ActAddProduto.class);

		intent.putExtra("lista", produtos);
		intent.putExtra("configuracao", configuracao);

		startActivityForResult(intent, REQ_PRODUTO);
	}

	/**
	 * Looks the scanned code up in both barcode columns, then searches that product.
	 */
	public final void procurarCodigoBarra(String codigoBarra) {
		int codigo = 0;

		// The same scanned code is bound to both placeholders, matching either the unit or the
		// package barcode column.
		Cursor cursor = AppRepository.getProductDao(this).database.rawQuery("SELECT codigo FROM produto WHERE codigo_barra = ? OR codigo_barra_emb = ?", new String[]{codigoBarra, codigoBarra});
		try {
			// Only the first matching row is read; with none, codigo stays 0 and the toast below
			// shows.
			if (cursor.moveToNext()) {
				codigo = cursor.getInt(0);
			}
		} finally {
			// Closed in finally so the cursor is released even when reading fails.
			cursor.close();
		}

		if (codigo > 0) {
			procurarProdutos(codigo, "");
		} else {
			AppUtils.showShortToast(this, getString(R.string.msg_informacao_nao_encontrada));
		}
	}

	/**
	 * Turns each product returned by ActAddProduto (taxRate = quantity, adjustment = price) into
	 * an item. A product already in the order replaces its item.
	 */
	public final void adicionarProdutos(ArrayList lista) {
		for (int i = 0; i < lista.size(); i++) {
			Product produto = (Product) lista.get(i);
			Bet bet = new Bet();

			bet.state = produto;
			bet.base = produto.taxRate;
			bet.perDay = produto.adjustment;
			// As loadOrder reads it back: the table price, or the product price without one
			produto.tablePrice = produto.tablePrice > 0.0 ? produto.tablePrice : produto.price;
			bet.rate = produto.tablePrice;
			bet.index = pedido.customer.priceTableCode;
			bet.stats = pedido.paymentCondition;
			bet.settled = pedido.onHold;

			// indexOf uses Bet's equals; set keeps the old item's place in the list, so a product
			// added again takes its old row with the new quantity and price.
			int posicao = pedido.items.indexOf(bet);
			if (posicao >= 0) {
				pedido.items.set(posicao, bet);
			} else {
				pedido.items.add(bet);
			}
		}

		exibirPedido();
	}

	/**
	 * Checks the order and saves it: 101 inserts it under a new number, 102 rewrites it under its
	 * own number and leaves it unsent. Then the screen closes with RESULT_OK.
	 */
	public final void gravarPedido() {
		// Runs first, so every check and the save see the typed notes and the current boxes.
		lerCampos();

		// Requires a customer, a condition with code above 0, and items that CreditCheck accepts;
		// otherwise nothing is written.
		if (pedido.customer.id <= 0 || pedido.paymentCondition.code <= 0 || !CreditCheck.allEntriesValid(pedido.items)) {
			AppUtils.showLongToast(this, getString(R.string.msg_dados_obrigatorios_nao_preenchidos));
			return;
		}

		// Cliente em atraso
		ClientDao clientDao = AppRepository.getClientDao(this);
		// Loads the customer's installments before CreditCheck reads the customer.
		clientDao.loadInstallments(pedido.customer);

		CreditCheck resumoClienteStatus = new CreditCheck(pedido.customer, configuracao);

		// An overdue customer marks the order printable; over the limit the save stops with a
		// dialog, otherwise a toast warns and the save goes on. printable stays true on the order
		// even when the save then stops.
		if (resumoClienteStatus.hasZeroBalanceDebt()) {
			pedido.printable = true;

			if (resumoClienteStatus.hasLimitExceeded()) {
				AppUtils.showMessageDialog(this, getString(R.string.msg_alerta), getString(R.string.msg_cliente_em_debito));
				return;
			}

			AppUtils.showShortToast(this, getString(R.string.msg_cliente_em_atraso));
		} else {
			pedido.printable = false;
		}

		// Valor minimo da condicao e do cliente
		if (!pedido.isAboveMinimum() && configuracao.blockMinValue) {
			AppUtils.showLongToast(this, getString(R.string.msg_pedido_valor_minimo));
			return;
		}

		// toString sets the item margins and computeResult(true) its wholesale flag, in this order.
		for (int i = 0; i < pedido.items.size(); i++) {
			Bet bet = pedido.items.get(i);

			bet.toString();
			bet.computeResult(true);
		}

		// Fim do atendimento
		pedido.deliveryAddress = AppUtils.formatDateTime(new Date());

		OrderDao dao = AppRepository.getOrderDao(this);

		// An edit deletes the old rows and inserts the order again under its number inside one
		// transaction; if anything throws before setTransactionSuccessful, endTransaction rolls
		// back and the old rows remain.
		if (status == STATUS_EDITAR) {
			SQLiteDatabase database = dao.database;
			String[] args = new String[]{String.valueOf(pedido.orderNumber)};

			database.beginTransaction();
			try {
				database.delete("item_pedido", "numero_pedido = ?", args);
				database.delete("pedido", "numero = ?", args);

				dao.insertOrder(pedido);
				// insertOrder marks a numbered order as sent
				dao.markUnsent(pedido);

				// insertOrder writes pausar from delivered as well
				if (pedido.delivered) {
					// Only a delivered order gets pausar set to 1; otherwise the value insertOrder
					// wrote stays.
					ContentValues values = new ContentValues();
					values.put("pausar", Integer.valueOf(1));
					database.update("pedido", values, "numero = ?", args);
				}

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			// A new order is inserted once, with the number that insertOrder gives it.
			dao.insertOrder(pedido);
		}

		// O proximo pedido comeca com o mesmo cliente e condicao
		dao.customer = pedido.customer;
		dao.paymentCondition = pedido.paymentCondition;

		// The caller sees RESULT_OK only after a completed save.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Lists the customer's phones; picking one dials it.
	 */
	public final void telefonar() {
		Customer cliente = pedido.customer;
		ArrayList<String> telefones = new ArrayList<>();
		// The phones are read from these three customer fields in this order.
		String[] numeros = new String[]{cliente.street, cliente.number, cliente.complement};

		for (int i = 0; i < numeros.length; i++) {
			// Skips null, empty and the text "Null" in any case: street "3333-4444", number "null"
			// and complement "" give a single phone.
			if (numeros[i] != null && !numeros[i].isEmpty() && !numeros[i].equalsIgnoreCase("Null")) {
				telefones.add(numeros[i]);
			}
		}

		// With no phone left, a toast shows and no dialog opens.
		if (telefones.size() == 0) {
			AppUtils.showShortToast(this, getString(R.string.msg_cliente_sem_telefone));
			return;
		}

		telefoneDialog = new AlertDialog.Builder(this).setTitle(cliente.toString())
				.setItems(telefones.toArray(new CharSequence[0]), new DiscarTelefoneListener(this, telefones)).create();
		telefoneDialog.show();
	}

	/**
	 * The per-customer screens need a chosen customer.
	 */
	public final boolean isClienteInformado() {
		// Callers only need to test the result; the toast is already shown when no customer is
		// chosen.
		if (pedido.customer.id > 0) {
			return true;
		}
		AppUtils.showShortToast(this, getString(R.string.msg_dados_obrigatorios_nao_preenchidos));
		return false;
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actions_pedido, menu);

		// Consulta: somente as telas que nao alteram o pedido
		if (isSomenteLeitura()) {
			// These entries lead to screens whose results change the order, so they are hidden
			// when viewing.
			menu.findItem(R.id.act_checkin).setVisible(false);
			menu.findItem(R.id.act_autorizacao).setVisible(false);
			menu.findItem(R.id.act_nao_positivacao).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
			case R.id.act_telefonar:
				telefonar();
				return true;
			case R.id.act_checkin:
				if (isClienteInformado()) {
					intent = new Intent(this, ActCheckin.class);

					intent.putExtra("endereco", pedido.customer.identity);
					// The order goes along; the check-in result comes back in onActivityResult
					// under REQ_CHECKIN.
					intent.putExtra("pedido", pedido);

					startActivityForResult(intent, REQ_CHECKIN);
				}
				return true;
			case R.id.act_autorizacao:
				if (isClienteInformado()) {
					intent = new Intent(this, ActAutorizacao.class);

					intent.putExtra("cliente", pedido.customer);
					intent.putExtra("configuracao", configuracao);

					startActivityForResult(intent, REQ_AUTORIZACAO);
				}
				return true;
			case R.id.act_ultimo_pedido:
				if (isClienteInformado()) {
					intent = new Intent(this, ActUltimoPedido.class);

					intent.putExtra("cliente", pedido.customer);

					startActivity(intent);
				}
				return true;
			case R.id.act_produto_analise:
				if (isClienteInformado()) {
					intent = new Intent(this, ActProdutoAnalise.class);

					intent.putExtra("cliente", pedido.customer);

					startActivity(intent);
				}
				return true;
			case R.id.act_analise_cliente_produto:
				if (isClienteInformado()) {
					intent = new Intent(this, ActAnaliseClienteProduto.class);

					intent.putExtra("pedido", pedido);
					intent.putExtra("configuracao", configuracao);

					startActivity(intent);
				}
				return true;
			case R.id.act_extrato:
				if (isClienteInformado()) {
					intent = new Intent(this, ActExtratoProdCliente.class);

					intent.putExtra("cliente", pedido.customer);
					intent.putExtra("configuracao", configuracao);

					startActivityForResult(intent, REQ_EXTRATO);
				}
				return true;
			case R.id.act_cobranca:
				if (isClienteInformado()) {
					intent = new Intent(this, ActCobrancaCliente.class);

					intent.putExtra("cliente", pedido.customer);
					intent.putExtra("configuracao", configuracao);

					startActivity(intent);
				}
				return true;
			case R.id.act_nao_positivacao:
				// Unlike the other per-customer entries, this one opens without checking that a
				// customer is chosen.
				intent = new Intent(this, ActNaoPositivacaoCliente.class);

				intent.putExtra("cliente", pedido.customer);
				intent.putExtra("configuracao", configuracao);

				startActivity(intent);
				return true;
			case R.id.act_calculadora:
				startActivity(new Intent(this, ActCalculadora.class));
				return true;
			case R.id.act_markup:
				startActivity(new Intent(this, ActMarkup.class));
				return true;
			case R.id.act_legenda:
				startActivity(new Intent(this, ActLegenda.class));
				return true;
			case R.id.act_relatorio:
				startActivity(new Intent(this, ActRelatorio.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// The customer pickers leave their choice in the session order
			case REQ_CLIENTE_BUSCA:
			case REQ_CLIENTE:
			case REQ_AUTORIZACAO:
				if (resultCode == RESULT_OK) {
					// The pickers return no customer in the intent; the choice is read from the
					// repository's currentOrder, then the items are repriced for its price table.
					pedido.customer = AppRepository.getOrderDao(this).currentOrder.customer;

					atualizarItens();
					exibirPedido();
				}
				break;
			case REQ_PRODUTO:
				// The chosen products come back in "lista_processada" and are merged by
				// adicionarProdutos.
				if (resultCode == RESULT_OK && data != null) {
					adicionarProdutos((ArrayList) data.getSerializableExtra("lista_processada"));
				}
				break;
			case REQ_CHECKIN:
				// Both OK and 1000 mark the order checked in, but confirmed only with 1000; valueX
				// becomes the latitude and valueY the longitude. Any other result, cancel
				// included, clears both flags.
				if (resultCode == RESULT_OK || resultCode == RESULT_CHECKIN_SENHA) {
					Point2D localizacao = (Point2D) data.getSerializableExtra("localizacao");

					pedido.blocked = true;
					pedido.confirmed = resultCode == RESULT_CHECKIN_SENHA;
					pedido.latitude = localizacao.valueX;
					pedido.longitude = localizacao.valueY;
				} else {
					pedido.blocked = false;
					pedido.confirmed = false;
				}
				break;
			case REQ_EXTRATO:
				if (resultCode == RESULT_EXTRATO && data != null) {
					// The statement list is kept on the customer object, which travels with the
					// order.
					pedido.customer.extrato = (ArrayList<Object>) data.getSerializableExtra("lista");
				}
				break;
			case REQ_CODIGO_BARRA:
				if (resultCode == RESULT_OK && data != null) {
					// The scanned text arrives under "BARCODE_RESULT" and is looked up by
					// procurarCodigoBarra.
					procurarCodigoBarra(data.getStringExtra("BARCODE_RESULT"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Leaving a new or edited order asks first; a viewed order just closes.
	 */
	@Override
	public final void onBackPressed() {
		// Viewing leaves at once with RESULT_CANCELED, without a dialog.
		if (isSomenteLeitura()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.atencao));

		// Not cancelable, so only the buttons close it; "No" goes to KeepOrderListener and the
		// order stays open.
		alert.setMessage(getString(R.string.msg_cancelar_pedido)).setCancelable(false).setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}).setNegativeButton(getString(R.string.nao), new KeepOrderListener());

		alert.create().show();
	}

	/**
	 * One row per item: the product, then the model's win/loss line, red when it loses and blue
	 * when it wins.
	 */
	public final class ItemAdapter extends ArrayAdapter<Bet> {

		public ItemAdapter() {
			// Built on pedido.items itself, not a copy, so the list changes elsewhere in this
			// screen show after notifyDataSetChanged.
			super(ActPedido.this, android.R.layout.simple_list_item_1, pedido.items);
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Reuses the row handed back by the list when there is one; each row is a single
				// TextView.
				view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}

			TextView texto = (TextView) view;
			Bet bet = getItem(position);
			// toString is called once per drawing and its text serves both the row and its color.
			String linha = bet.toString();

			texto.setText(bet.state.toString() + "\r\n" + linha);

			// The "perde" text is tested first, so a line with both strings is red; a line with
			// neither is black.
			if (linha.contains(getString(R.string.perde))) {
				texto.setTextColor(Color.RED);
			} else if (linha.contains(getString(R.string.ganha))) {
				texto.setTextColor(Color.BLUE);
			} else {
				texto.setTextColor(Color.BLACK);
			}

			return view;
		}
	}
}
