/*
 * Lets the user pick one data set to erase, applies the choice when Confirmar is pressed, then
 * closes the screen whatever was chosen. Typed clients are removed only where enviado = 0, while
 * orders with their items and all goals are emptied entirely.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import app.sales.AppUtils;

import app.repository.AppRepository;

public class ActOpcao extends Activity {

	public RadioGroup opcoes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opcao);
		opcoes = (RadioGroup) findViewById(R.id.radio_group);
		Button btnConfirmar = (Button) findViewById(R.id.btnConfirmar);

		btnConfirmar.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				// With no radio button checked the id is -1, no case matches, and the activity
				// finishes without a message.
				switch (opcoes.getCheckedRadioButtonId()) {
				case R.id.rdb_cliente:
					AppRepository.clientDao(ActOpcao.this).database.delete("cliente_pda", "enviado = 0", null);
					AppUtils.showLongToast(ActOpcao.this, "Clientes digitados foram apagados com sucesso.");
					break;
				case R.id.rdb_pedido:
					SQLiteDatabase database = AppRepository.orderDao(ActOpcao.this).database;
					// Order items are deleted before the orders, and each table is cleared without
					// a filter.
					database.delete("item_pedido", null, null);
					database.delete("pedido", null, null);
					AppUtils.showLongToast(ActOpcao.this, "Histórico de pedidos apagado com sucesso.");
					break;
				case R.id.rdb_meta:
					AppRepository.goalDao(ActOpcao.this).database.delete("meta", null, null);
					AppUtils.showLongToast(ActOpcao.this, "As Metas foram apagadas com sucesso.");
					break;
				case R.id.rdb_nenhum:
					AppUtils.showShortToast(ActOpcao.this, "Nada foi alterado.");
					break;
				}
				ActOpcao.this.finish();
			}
		});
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
