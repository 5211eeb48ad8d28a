/*
 * Lists the strings passed under the intent extra "mensagem" in a plain list titled as the groups
 * not yet positivated (Grupo(s) não positivado(s)), and offers a single menu item that closes the
 * screen.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActConfirmacao extends Activity {
	public ListView listMensagem;
	public ArrayList<String> mensagens;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmacao);
		
		// The caller must put an ArrayList<String> under the key "mensagem". The cast is
		// unchecked, so any other serializable type fails only when the list is rendered.
		mensagens = (ArrayList<String>) getIntent().getSerializableExtra("mensagem");
		listMensagem = (ListView) findViewById(R.id.lstMensagem);
		setTitle("Grupo(s) não positivado(s):");
		// Each message string fills the text1 view of one simple_list_item_1 row, in list order.
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mensagens);
		listMensagem.setAdapter(adaptador);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_sair, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The exit item just finishes without setting a result.
		case R.id.act_sair:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
