/*
 * Shows a list of Summary entries received as the serializable "lista" extra. onCreate attaches an
 * empty RemessaAdapter; a background thread then sends one empty message to the handler, which
 * builds a fresh adapter over itens, adds each entry of lista and attaches it.
 */
package tortador.ismobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.adapter.RemessaAdapter;

import app.sales.Summary;

public class ActExtratoRemessa extends ListActivity {
	public Runnable carregador;
	public RemessaAdapter adapter;
	public List lista;
	public final ArrayList<Summary> itens = new ArrayList<Summary>();
	/**
	 * Created along with the other field initializers on the main thread, so handleMessage runs
	 * there and may touch the list view.
	 */
	public final Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			adapter = new RemessaAdapter(ActExtratoRemessa.this, itens);

			for (int i = 0; i < lista.size(); i++) {
				// Each element has to be a Summary, or the cast throws.
				adapter.add((Summary) lista.get(i));
			}

			setListAdapter(adapter);
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_extrato_remessa);

		Intent intent = getIntent();

		// Extrair os itens
		this.lista = (List) intent.getSerializableExtra("lista");
		this.adapter = new RemessaAdapter(ActExtratoRemessa.this, itens);

		setListAdapter(this.adapter);

		carregador = new Runnable() {

			@Override
			public final void run() {
				handler.sendEmptyMessage(0);
			}
		};

		// The thread only posts the message; the list is filled on the handler's thread.
		Thread thread = new Thread(null, carregador, "MagentoBackground");

		thread.start();
	}
}
