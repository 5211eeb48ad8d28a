/*
 * Records a client together with a chosen reason and two check-in flags: the user picks both from
 * spinners, may run a check-in through ActCheckin, and Adicionar inserts a row into
 * nao_positivacao_cliente. Both spinners are filled from the shared DAO lists after a placeholder
 * is put at index 0. A spinner position is therefore also the index into that list, and position 0
 * means nothing chosen. Saved rows are listed through CheckinAdapter, and a long press deletes
 * one.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import app.sales.AppUtils;
import app.sales.CodeDescription;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Occurrence;

import app.adapter.CheckinAdapter;

import app.store.ClientDao;

import app.repository.AppRepository;

public class ActNaoPositivacaoCliente extends Activity implements View.OnClickListener {

	/**
	 * Optional client from the "cliente" extra. When present, it is preselected by its index in
	 * the DAO list, which relies on Customer's equals.
	 */
	public Customer selectedClient = null;
	public Spinner clientSpinner = null;
	/**
	 * Comes from the "configuracao" extra. atualizarCheckin reads its blockLocation, so it must be
	 * assigned before the first refreshList.
	 */
	public Config settings = null;
	public Spinner reasonSpinner = null;
	public ArrayAdapter<String> clientAdapter = null;
	public ArrayAdapter<String> reasonAdapter = null;
	public ListView listView = null;
	public Button addButton = null;
	public Button checkinButton = null;
	public CheckBox checkinCheckBox = null;
	public CheckBox checkinPasswordCheckBox = null;
	/**
	 * Spinner index of the placeholder entry in both lists; only positions above it are real
	 * clients or reasons.
	 */
	public static final int DEFAULT_SELECTION = 0;
	public Intent intent;
	
	public void refreshList() {
		listView.setAdapter(new CheckinAdapter(this, AppRepository.clientDao(this).loadNaoPositivacao()));
		// The chosen client stays (a preselected one too); after a save the add button resets it.
		atualizarCheckin(false);
	}
	
	/**
	 * Clears both check-in boxes, and with primeiro set also returns the client spinner to the
	 * placeholder. When blockLocation is false, the check-in box is forced on. The check-in
	 * button is enabled only for a real client with neither box checked.
	 */
	public void atualizarCheckin(boolean primeiro) {
		checkinPasswordCheckBox.setChecked(false);
		checkinCheckBox.setChecked(false);
		if (primeiro)
			clientSpinner.setSelection(DEFAULT_SELECTION);
		if (settings.blockLocation) {
			checkinCheckBox.setChecked(false);
			checkinPasswordCheckBox.setChecked(false);
		}
		else
			checkinCheckBox.setChecked(true);
		// With blockLocation false the check-in box was just forced on, so the button always ends
		// disabled. With it true, a client at position 3 enables the button and position 0
		// disables it.
		boolean checkinsAllowed = clientSpinner.getSelectedItemPosition() > DEFAULT_SELECTION && !checkinCheckBox.isChecked() && !checkinPasswordCheckBox.isChecked();
		checkinButton.setClickable(checkinsAllowed);
		checkinButton.setEnabled(checkinsAllowed);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 1000: check-in confirmed with password
		if (resultCode == RESULT_OK || resultCode == ActPedido.RESULT_CHECKIN_SENHA) {
			super.onActivityResult(requestCode, resultCode, intent);
			
			checkinButton.setEnabled(false);
			checkinButton.setClickable(false);
			checkinCheckBox.setChecked(true);
			checkinPasswordCheckBox.setChecked(resultCode == ActPedido.RESULT_CHECKIN_SENHA);
		}
		else {
			// Any other result, such as a cancelled check-in, re-enables the button and clears
			// both flags.
			checkinButton.setEnabled(true);
			checkinButton.setClickable(true);
			checkinCheckBox.setChecked(false);
			checkinPasswordCheckBox.setChecked(false);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nao_positivacao_cliente);
		listView = (ListView) findViewById(R.id.listViewPositCliente);
		clientSpinner = (Spinner) findViewById(R.id.cmbCliente);
		reasonSpinner = (Spinner) findViewById(R.id.cmbMotivo);				
		addButton = (Button) findViewById(R.id.btnAdicionar);
		TextView infoTextView = (TextView) findViewById(R.id.txtInformacao);
		checkinCheckBox = (CheckBox) findViewById(R.id.checkBoxCheckin);
		checkinPasswordCheckBox = (CheckBox) findViewById(R.id.checkBoxCheckinSenha);
		checkinButton = (Button) findViewById(R.id.btnCheckin);
		clientAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		clientAdapter.clear();
		// The placeholder client, with id -1, goes to index 0 of the DAO's own clients list, which
		// the click handlers later index by spinner position.
		Customer customer = new Customer();
		customer.id = -1;
		customer.name = "Escolha um cliente";
		AppRepository.clientDao(this).loadAllClients();
		AppRepository.clientDao(this).clients.add(0, customer);
		for (int i = 0; i < AppRepository.clientDao(this).clients.size(); i++) {
			Customer client = (Customer) AppRepository.clientDao(this).clients.get(i);
			clientAdapter.add(client.toString());
		}
		if (clientAdapter != null) {
			clientSpinner.setAdapter(clientAdapter);
		}
		reasonAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		reasonAdapter.clear();
		// Reasons use the same placeholder scheme, with code -1 at index 0 of the DAO's reason
		// list.
		CodeDescription occurrence = new CodeDescription();
		occurrence.code = -1;
		occurrence.description = "Escolha um motivo";
		AppRepository.reasonDao(this).load();
		AppRepository.reasonDao(this).getReasons().add(0, occurrence);
		for (int i = 0; i < AppRepository.reasonDao(this).getReasons().size(); i++) {
			CodeDescription code = (CodeDescription) AppRepository.reasonDao(this).getReasons().get(i);
			reasonAdapter.add(code.toString());
		}
		if (reasonAdapter != null) {
			reasonSpinner.setAdapter(reasonAdapter);
		}
		intent = getIntent();
		this.selectedClient = (Customer) intent.getSerializableExtra("cliente");
		this.settings = (Config) intent.getSerializableExtra("configuracao");
		if(selectedClient != null){
			clientSpinner.setSelection(AppRepository.clientDao(this).clients.indexOf(selectedClient), true); 
		}
		refreshList();
		checkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clientSpinner.getSelectedItemPosition() > DEFAULT_SELECTION) {
					Intent intent = new Intent(ActNaoPositivacaoCliente.this, ActCheckin.class);
					// ActCheckin receives the chosen client's identity value as the "endereco"
					// extra.
					intent.putExtra("endereco", ((Customer) AppRepository.clientDao(ActNaoPositivacaoCliente.this).clients.get(clientSpinner.getSelectedItemPosition())).identity);
					startActivityForResult(intent, 0);
				}
				else {
					checkinButton.setEnabled(true);
					checkinButton.setClickable(true);
				}
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving needs both a real client and a real reason; otherwise a required-data
				// toast is shown and nothing is written.
				if (clientSpinner.getSelectedItemPosition() > DEFAULT_SELECTION && reasonSpinner.getSelectedItemPosition() > DEFAULT_SELECTION) {
					Customer client = (Customer) AppRepository.clientDao(ActNaoPositivacaoCliente.this).clients.get(clientSpinner.getSelectedItemPosition());
						CodeDescription code = (CodeDescription) AppRepository.reasonDao(ActNaoPositivacaoCliente.this).getReasons().get(reasonSpinner.getSelectedItemPosition());
						ClientDao clientDao = AppRepository.clientDao(ActNaoPositivacaoCliente.this);
						boolean checkin = checkinCheckBox.isChecked();
						boolean checkinSenha = checkinPasswordCheckBox.isChecked();
						ContentValues values = new ContentValues();
						// Row values are the client's id, a fixed seller code of -1, the current
						// date-time formatted by AppUtils, the reason code, and both check-in
						// flags converted to integers by AppUtils.toInt.
						values.put("codigo_cliente", Integer.valueOf(client.id));
						values.put("codigo_vendedor", Integer.valueOf(-1));
						values.put("data", AppUtils.formatDateTime(new Date()));
						values.put("codigo_motivo", Integer.valueOf(code.code));
						values.put("checkin", Integer.valueOf(AppUtils.toInt(Boolean.valueOf(checkin))));
						values.put("checkin_senha", Integer.valueOf(AppUtils.toInt(Boolean.valueOf(checkinSenha))));
						// The row is inserted straight through the client DAO's database handle.
						clientDao.database.insert("nao_positivacao_cliente", null, values);
						// Both spinners return to the placeholder, then refreshList reloads the
						// rows and clears the check-in boxes for the next entry.
						clientSpinner.setSelection(DEFAULT_SELECTION);
						reasonSpinner.setSelection(DEFAULT_SELECTION);
						refreshList();
				}
				else
					AppUtils.showLongToast(ActNaoPositivacaoCliente.this, getString(R.string.msg_dados_obrigatorios_nao_preenchidos));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
				// The pressed row is deleted. Any exception shows the "operation not executed"
				// message instead.
				if (listView.getItemAtPosition(position) != null) {
					
						// The list's items must be Occurrence objects for this cast.
						AppRepository.clientDao(ActNaoPositivacaoCliente.this).deleteNaoPositivacao((Occurrence) listView.getItemAtPosition(position));
						refreshList();
						AppUtils.showShortToast(ActNaoPositivacaoCliente.this, getString(R.string.msg_item_removido));
					}
				}
				catch (Exception ex) {
					AppUtils.showShortToast(ActNaoPositivacaoCliente.this, getString(R.string.msg_operacao_nao_executada));
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		clientSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> parent, View view, int position, long id) {
						// Clears both check-in boxes, so a check-in taken for one client is not
						// carried over to another.
						atualizarCheckin(false);
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				}
		);




	}

	/**
	 * No view is given this activity as its listener, because the buttons use their own anonymous
	 * listeners, so this handler does nothing.
	 */
	@Override
	public void onClick(View view) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_sair, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.act_sair:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
