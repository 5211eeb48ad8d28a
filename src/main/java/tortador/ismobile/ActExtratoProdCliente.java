/*
 * Shows a customer's purchase statement for the last 30 days, taken from the serialized Customer
 * in the intent, and lets the user refresh it over the network. The refresh button runs
 * CarregarExtratoProdCliente on a new thread, handing it this activity and a progress dialog.
 * Leaving the screen returns cliente.extrato under "lista" with result code 6000.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter.ExtratoClienteAdapter;

import app.listener.CarregarExtratoProdCliente;

import app.remote.WebServiceClient;

import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Customer;

public class ActExtratoProdCliente extends Activity {
	public ListView listaExtrato;
	public Customer cliente;
	public Intent intent;
	public View cabecalhoView;
	public WebServiceClient webServiceClient;
	public Config configuracao;
	public TextView txtProcesso;
	public ArrayList<Object> itens = new ArrayList<Object>();

	@Override
	public final void onBackPressed() {
		Intent data = new Intent();

		data.putExtra("lista", this.cliente.extrato);
		this.setResult(6000, data);

		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_extrato_prod_cliente);
		this.listaExtrato = (ListView) findViewById(R.id.listView);

		// Cabecalho
		LayoutInflater inflater = getLayoutInflater();
		TextView textView;
		this.cabecalhoView = inflater.inflate(R.layout.row_controle_pedido_cabecalho, null);
		textView = (TextView) this.cabecalhoView.findViewById(R.id.txtHeader);
		textView.setText("Extrato compra - \u00faltimos 30 dias");
		listaExtrato.addHeaderView(this.cabecalhoView);

		// Extrair o cliente e a configuracao da intent
		this.intent = getIntent();
		this.cliente = (Customer) this.intent.getSerializableExtra("cliente");
		this.configuracao = (Config) intent.getSerializableExtra("configuracao");

		((TextView) findViewById(R.id.txt_cliente)).setText(this.cliente.toString());
		((Button) findViewById(R.id.btn_atualizar)).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Without a network, only a toast appears and no thread is started.
				if (AppUtils.isNetworkAvailable(ActExtratoProdCliente.this)) {
					ProgressDialog progressDialog = ProgressDialog.show(ActExtratoProdCliente.this, getString(R.string.requisicao_web), getString(R.string.processando_requisicao));

					(new Thread(new CarregarExtratoProdCliente(ActExtratoProdCliente.this, progressDialog))).start();
				} else {
					AppUtils.showLongToast(ActExtratoProdCliente.this, getString(R.string.msg_falha_internet_off));
				}

			}
		});

		webServiceClient = new WebServiceClient(this.configuracao);

		txtProcesso = (TextView) findViewById(R.id.txt_processo);
		txtProcesso.setText("");

		// The adapter is attached only when the statement has entries; an empty statement leaves
		// the list showing just the header.
		if (this.cliente.extrato.size() > 0) {
			ArrayAdapter<Object> arrayAdapter = new ExtratoClienteAdapter(this);

			arrayAdapter.clear();

			arrayAdapter.addAll(this.cliente.extrato);

			listaExtrato.setAdapter(arrayAdapter);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_sair, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.act_sair:
				// onBackPressed then calls setResult with 6000, which replaces this
				// RESULT_CANCELED.
				this.setResult(Activity.RESULT_CANCELED);
				this.onBackPressed();
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}
}
