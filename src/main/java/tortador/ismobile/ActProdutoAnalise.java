/*
 * Shows, for the customer passed under "cliente", the products the repository's productsFor
 * returns, in a two-column list under a header labelled as a not-sold analysis with the row count
 * appended.
 */
package tortador.ismobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.TwoColumnAdapter;

import app.repository.AppRepository;

import app.sales.Customer;

public class ActProdutoAnalise extends Activity {
	
	public ListView listView;
	
	public View headerView;
	public TextView headerText;
	
	public Customer client;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista);
		
		this.listView = (ListView) findViewById(R.id.listView);

		this.headerView = this.getLayoutInflater().inflate(R.layout.row_controle_pedido_cabecalho, null);
		this.headerText = (TextView) this.headerView.findViewById(R.id.txtHeader);
		
		this.headerText.setText("Análise (não vende)");
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		this.listView.addHeaderView(this.headerView);
		
		// Read before the adapter is filled because productsFor takes this customer.
		this.client = (Customer)this.getIntent().getSerializableExtra("cliente");	
		
		final TwoColumnAdapter adapter = new TwoColumnAdapter(this);
        adapter.clear();

        adapter.addAll(AppRepository.products(this).productsFor(this.client));
		this.listView.setAdapter(adapter);

		// getCount is the adapter's own count, so the header row is not included.
		this.headerText.setText("Análise (não vende) " + adapter.getCount());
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
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onContextItemSelected(item); 
	}
}
