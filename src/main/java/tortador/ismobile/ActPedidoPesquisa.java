/*
 * Lets the user look up an order by its id. The search button is enabled only while the id field
 * holds text. A click goes to SearchClickListener, which starts SearchRunnable on a worker thread
 * to query WebServiceClient. Progress and status are posted back through postStatus onto this
 * activity's handler. The service is built from the Config passed in the "configuracao" extra, and
 * the item list shows two lines per row from the "ProdutoId" and "ProdutoDados" keys of each map
 * in resultItems.
 */
package tortador.ismobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

import app.listener.OrderSearchRefresh;

import app.remote.WebServiceClient;

import app.sales.Config;

public class ActPedidoPesquisa extends Activity {

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and
	 * runnables posted from the worker thread run there.
	 */
	public final Handler handler = new Handler();
	public WebServiceClient pedidoService;
	public EditText editIdPesquisa;
	public Button searchButton;
	public ProgressBar progressBar;
	/**
	 * Replaced wholesale by SearchRunnable from the worker thread with the parser's items.
	 */
	public ArrayList<Object> results = new ArrayList<>();
	public EditText edtId;
	public EditText edtIdPda;
	public EditText edtData;
	public EditText edtCondicaoPagto;
	public EditText edtCliente;
	public EditText edtVendedor;
	public EditText edtTotais;
	public ListView listaItens;
	/**
	 * Backing list of the SimpleAdapter. Its entries must be maps holding the two keys above, and
	 * the list shows changes only after the adapter is notified.
	 */
	public final ArrayList resultItems = new ArrayList();

	/**
	 * Schedules an OrderSearchRefresh, built from the message and flag, on the handler 100 ms
	 * later. This lets calls from the worker thread run on the handler's thread.
	 */
	public static void postStatus(ActPedidoPesquisa activity, String message, boolean enableSearch) {
		
		activity.handler.postDelayed(new OrderSearchRefresh(activity, message, enableSearch), 100);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pedido_pesquisa);
		editIdPesquisa      = findViewById(R.id.edtIdPesquisa);
		searchButton        = findViewById(R.id.btnPesquisar);
		// Stays disabled until the text watcher sees at least one character.
		searchButton.setEnabled(false);
		progressBar         = findViewById(R.id.progresso);
		progressBar.setVisibility(View.INVISIBLE);
		edtId               = findViewById(R.id.edtId);
		edtIdPda            = findViewById(R.id.edtIdPda);
		edtData             = findViewById(R.id.edtData);
		edtCondicaoPagto    = findViewById(R.id.edtCondicaoPagto);
		edtCliente          = findViewById(R.id.edtCliente);
		edtVendedor         = findViewById(R.id.edtVendedor);
		edtTotais           = findViewById(R.id.edtTotais);
		listaItens          = findViewById(R.id.listaItens);
		Config config       = (Config)getIntent().getSerializableExtra("configuracao");
		pedidoService       = new WebServiceClient(config);
		final SimpleAdapter localListAdapter = new SimpleAdapter(this, this.resultItems, android.R.layout.simple_list_item_2,new String[] {"ProdutoId", "ProdutoDados"},new int[] {android.R.id.text1, android.R.id.text2});
		listaItens.setAdapter(localListAdapter);
		searchButton.setOnClickListener(new SearchClickListener(this));

		editIdPesquisa.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Sempre que houver modificações
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Enables search for any non-empty text, numeric or not. SearchRunnable catches
				// the parse failure that non-numeric text causes.
				ActPedidoPesquisa.this.searchButton.setEnabled(ActPedidoPesquisa.this.editIdPesquisa.getText().toString().length() > 0);
			}
		});
	}
}
