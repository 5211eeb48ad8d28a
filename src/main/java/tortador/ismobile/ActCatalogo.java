/*
 * Lists products in a catalog with a search box and an entry-date filter. applyEntryFilter loads
 * the products for the spinner's chosen period from the product DAO and loads the details of each
 * one. It then builds a ProductAdapter with config. Each change in the search box is passed to
 * that adapter's filter. onCreate must set listView and config before the first applyEntryFilter
 * call, which builds the adapter.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import app.adapter.ProductAdapter;
import app.sales.Config;
import app.sales.Product;

import app.repository.AppRepository;

public class ActCatalogo extends Activity {

    public List<Object>      produtos;

    public Intent            intent;
    public Config            config;

    public ListView          listView;
    public Spinner           spinner;
    /**
     * The spinner passes the index of the chosen entry as the period. Index 0 is the blank entry,
     * which passes 0, not -1.
     */
    public final String[]    filterEntries = {" ", "ENTROU HOJE", "ENTROU ATÉ 3 DIAS", "ENTROU ATÉ 7 DIAS", "ENTROU ATÉ 30 DIAS", "ENTROU ATÉ 60 DIAS"};

    public ProductAdapter    adapter;

    public final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable arg0) {}

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public final void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // The adapter is filtered again on every keystroke.
            // With no products loaded there is no adapter to filter.
            if (ActCatalogo.this.adapter != null)
                ActCatalogo.this.adapter.getFilter().filter(s);
        }
    };

    /**
     * With -1 the current produtos list is kept; any other value reloads recent products for that
     * period. An empty or null result falls back to loadRecentProducts(-1). For example, choosing
     * index 1 with no matching products shows that fallback list.
     */
    public final void applyEntryFilter(int period)
    {
        if (period != -1){
            AppRepository.getProductDao(ActCatalogo.this).loadRecentProducts(period);
            produtos  		  = AppRepository.getProductDao(ActCatalogo.this).getItems();
        }

        if (produtos == null || produtos.size() == 0) {
            AppRepository.getProductDao(ActCatalogo.this).loadRecentProducts(-1);
            produtos  		  = AppRepository.getProductDao(ActCatalogo.this).getItems();
        }

        // Details are loaded for every product before the adapter is built.
        for (int i = 0; i < produtos.size(); i++)
            AppRepository.getProductDao(ActCatalogo.this).loadDetails((Product)produtos.get(i), null, null);

        // A new adapter is set only when products exist; otherwise the list keeps its previous
        // adapter.
        if (ActCatalogo.this.produtos != null &&
                ActCatalogo.this.produtos.size() > 0) {
            ActCatalogo.this.adapter = new ProductAdapter(ActCatalogo.this, ActCatalogo.this.produtos, ActCatalogo.this.config);
            ActCatalogo.this.listView.setAdapter(ActCatalogo.this.adapter);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalago);

        listView           = (ListView)       findViewById(R.id.list);

        // Gives the action bar a fixed dark background.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1b1b1b")));

        ((EditText) findViewById(R.id.edt_procurar)).addTextChangedListener(this.searchWatcher);

        spinner = (Spinner)findViewById(R.id.cmbDataEntrada);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, filterEntries);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               applyEntryFilter(i);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        intent             = getIntent();

        // Used as it is by the first applyEntryFilter(-1); when it is missing or empty, the DAO
        // fallback list is shown.
        produtos  		   = (List<Object>)intent.getSerializableExtra("lstProduto");

        this.config        = (Config)intent.getSerializableExtra("configuracao");

        applyEntryFilter(-1);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sair, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.act_sair:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
