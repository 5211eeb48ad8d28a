/*
 * Lets the user pick a customer for the current order from a list narrowed by city, route, a
 * trade-name option and a today/all choice, then further by a typed customer code or name.
 * onCreate fills the city and route spinners, each headed by a placeholder with code -1, and wires
 * the controls so that spinner and option changes call loadClients, which reloads clients from the
 * customer repository, while text edits call filterClients, which copies the matching clients into
 * filtered. Every list adapter gets a click listener that reads the customer at the clicked
 * position from the list that adapter shows, stores it as the session's current order customer,
 * returns RESULT_OK and finishes.
 */
package tortador.ismobile;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

import app.adapter.ClientProcessAdapter;
import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Item;
import app.sales.ItemRef;
import app.store.LookupTableHelper;

public class ActProcurarClienteBusca extends Activity {

	public Config configuration;
	
	public ListView clientList;
	public EditText searchField;
	public Spinner citySpinner;
	public Spinner routeSpinner;
	public EditText codeField;
	public CheckBox tradeNameCheck;
	public RadioButton todayRadio;
	public RadioButton allRadio;
	/**
	 * Clients matching the typed code or name; emptied and rebuilt by each filterClients call and
	 * shown by the text watchers' adapters, whose click listeners index into it.
	 */
	public final ArrayList filtered = new ArrayList();	
	
	public Item selectedCity;	
	public ItemRef selectedRoute;
	
	/**
	 * Latest result of loadClients; elements are cast to Customer wherever they are read.
	 */
	public ArrayList<Object> clients = new ArrayList<Object>();
	
	public ArrayAdapter<String> cityAdapter = null;
	public ArrayAdapter<String> routeAdapter = null;
	
	// A typed customer code takes precedence over the name search
	public final void filterClients() {
		// Both lengths are read once; each loop compares them with a client's toString length as
		// an early skip. With both fields empty the name branch runs and every client passes,
		// since contains of an empty string is true.
		final int lengthOfCode = this.codeField.getText().length();
        final int lengthOfName = this.searchField.getText().length();
        this.filtered.clear();

        if (lengthOfCode > 0) {
	        for (int x = 0; x < this.clients.size(); x++) {
	        	// A client whose toString is shorter than the typed code is skipped before its id
	        	// is formatted.
	        	if (lengthOfCode > this.clients.get(x).toString().length()) {
	        		continue;
	        	}
	
	        	int id =((Customer)this.clients.get(x)).id;
                String filter;
	        	try {
                    // The first lengthOfCode characters of the formatted id form the prefix to
                    // compare; if the id text is shorter than the code, subSequence throws and the
                    // catch skips the client. For example, if an id formats as "1234", typing "12"
                    // gives prefix "12", while typing "12345" throws and skips it.
                    filter = AppUtils.intToString(id).subSequence(0, lengthOfCode).toString();
                } catch (final Exception e) {
                    continue;
                }

	            // Case-insensitive comparison of the whole typed code with that prefix, so the
	            // code acts as a starts-with match on the id.
	            if (this.codeField.getText().toString().equalsIgnoreCase(filter)) {
	                this.filtered.add(this.clients.get(x));
	            }
	        }
        } else {
        	for (int x = 0; x < this.clients.size(); x++) {
	        	if (lengthOfName > this.clients.get(x).toString().length()) {
	        		continue;
	        	}
	
	            // Only the query is upper-cased; the client's toString is searched as is, so a
	            // match needs that text to hold the query in upper case.
	            if (this.clients.get(x).toString().contains(this.searchField.getText().toString().toUpperCase())) {
	                this.filtered.add(this.clients.get(x));
	            }
	        }
        }
    }
	
	// A code of -1 means no city or route filter
	public final void loadClients(int cityCode, int routeCode) {
		// The repository is queried unless clients is already non-empty, no city is chosen and the
		// repository's customers list is empty; in that one case the previous clients stay. The
		// route code plays no part in this test, only in the query.
		if (this.clients.size() == 0 || cityCode != -1 || (cityCode == -1 && AppRepository.customerRepo(this).customers.size() > 0)) {
			// The trade-name check and the today radio go straight into the query; the all radio
			// has no argument of its own and counts only through todayRadio being unchecked.
			this.clients = AppRepository.customerRepo(this).searchCustomers(cityCode, routeCode, this.tradeNameCheck.isChecked(), this.todayRadio.isChecked());
		}
		
		// A fresh adapter over the full clients list replaces whatever is shown, including a list
		// narrowed by typed text; the text stays in the fields but is not reapplied until the next
		// edit.
		final ClientProcessAdapter adapter =
                new ClientProcessAdapter(ActProcurarClienteBusca.this, ActProcurarClienteBusca.this.clients, ActProcurarClienteBusca.this.configuration);
        adapter.listener = new ClientProcessAdapter.OnItemClickListener() {
            public void onItemClick(final int position) {
                // The position indexes clients, the same list this adapter was built on, so row
                // and customer line up.
                final Customer selected = (Customer)ActProcurarClienteBusca.this.clients.get(position);

                // The choice is handed back through the shared session, not the result Intent; the
                // caller gets only RESULT_OK.
                AppRepository.session(ActProcurarClienteBusca.this).currentOrder.customer = selected;

                ActProcurarClienteBusca.this.setResult(RESULT_OK);
                ActProcurarClienteBusca.this.finish();
            }
        };

        this.clientList.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_procurar_cliente);
		
		// The Config passed under "configuracao" is kept for every ClientProcessAdapter this
		// screen builds.
		this.configuration = (Config)this.getIntent().getSerializableExtra("configuracao");
		
		this.clientList = (ListView)this.findViewById(R.id.lstCliente);
		this.searchField = (EditText)this.findViewById(R.id.edtProcurar);
		this.citySpinner = (Spinner)this.findViewById(R.id.cmbCidade);
		this.routeSpinner = (Spinner)this.findViewById(R.id.cmbRota);
		this.codeField = (EditText)this.findViewById(R.id.edtCodigoCliente);
		this.tradeNameCheck = (CheckBox)this.findViewById(R.id.chkNomeFantasia);
		this.todayRadio = (RadioButton)this.findViewById(R.id.rdbDoDia);
		this.allRadio = (RadioButton)this.findViewById(R.id.rdbTodos); 
		
		this.cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		cityAdapter.clear();
		
		final Item first = new Item();		
		first.id = -1;
		first.name = "Filtrar por cidade";

		final LookupTableHelper cityRepo = AppRepository.cities(this);
        // The shared city list is emptied before refilling, so entries from an earlier onCreate
        // are not duplicated.
        cityRepo.items.clear();
        Cursor data = null;
        try {
            // Only cities with at least one row in cliente are listed, sorted by name; the four
            // columns map to id, name, unit.payload and observation in that order.
            data = cityRepo.database.rawQuery("SELECT codigo, nome, sigla_estado, cep FROM cidade " +
                    " WHERE codigo IN (SELECT DISTINCT codigo_cidade FROM cliente) ORDER BY nome", null);

            while (data.moveToNext()) {
                final Item item = new Item();
                item.id = data.getInt(0);
                item.name = data.getString(1);
                item.unit.payload = data.getString(2);
                item.observation = data.getString(3);
                cityRepo.items.add(item);
            }
        }
        finally {
            data.close();
        }

		// The placeholder at index 0 makes spinner position 0 mean no city filter; the city
		// listener reads getItems() by spinner position, so the adapter must be filled in
		// getItems() order.
		AppRepository.cities(this).getItems().add(0, first);
		
		for(int i = 0; i < AppRepository.cities(this).getItems().size(); i++){
			final Item city = (Item)AppRepository.cities(this).getItems().get(i);
			cityAdapter.add(city.toString());
		}
		
		if (this.cityAdapter != null){
			this.citySpinner.setAdapter(this.cityAdapter);			
		}
		
		this.selectedCity = new Item();
		
		
		this.routeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		routeAdapter.clear();
		
		final ItemRef firstRoute = new ItemRef();		
		firstRoute.index = -1;
		firstRoute.name = "Filtrar por rota";

		// Routes are reloaded and headed by the -1 placeholder, mirroring the city list so spinner
		// positions index getItems() directly.
		AppRepository.routes(this).load();
        AppRepository.routes(this).getItems().add(0, firstRoute);
		
		for(int i = 0; i < AppRepository.routes(this).getItems().size(); i++){
			final ItemRef route = (ItemRef)AppRepository.routes(this).getItems().get(i);
			this.routeAdapter.add(route.toString());
		}
		
		if (this.routeAdapter != null) {
			this.routeSpinner.setAdapter(this.routeAdapter);			
		}
		
		this.selectedRoute = new ItemRef();
		
		// Adapter over the repository's whole customer list; the loadClients call below replaces
		// it straight away.
		final ClientProcessAdapter adapter =
            new ClientProcessAdapter(ActProcurarClienteBusca.this, AppRepository.customerRepo(this).customers, this.configuration);
        adapter.listener = new ClientProcessAdapter.OnItemClickListener() {
            public void onItemClick(final int position) {
                final Customer selected = (Customer)AppRepository.customerRepo(ActProcurarClienteBusca.this).customers.get(position);

                AppRepository.session(ActProcurarClienteBusca.this).currentOrder.customer = selected;

                ActProcurarClienteBusca.this.setResult(RESULT_OK);
                ActProcurarClienteBusca.this.finish();
            }
        };

        this.clientList.setAdapter(adapter);
		
		// The first load uses whatever id and index the new Item and ItemRef hold before any
		// spinner selection.
		this.loadClients(this.selectedCity.id, this.selectedRoute.index);

		// Watchers are attached after the first load, so only later edits to the fields reach
		// them.
		this.searchField.addTextChangedListener(new SearchTextWatcher(this));
		this.codeField.addTextChangedListener(new CodeTextWatcher(this));
		
		this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
	        public void onItemSelected(AdapterView<?> spinner, View parent, int position, long id) { 
	        	ActProcurarClienteBusca.this.selectedCity = (Item)AppRepository.cities(ActProcurarClienteBusca.this).getItems().get(position);
	        	ActProcurarClienteBusca.this.loadClients(
	        			ActProcurarClienteBusca.this.selectedCity.id, 
	        			ActProcurarClienteBusca.this.selectedRoute.index);                       
	        }

	        public void onNothingSelected(AdapterView<?> spinner) {  
	        	// Clears the city filter for the next load without reloading now.
	        	ActProcurarClienteBusca.this.selectedCity.id = -1;
	        }  
	    });
		
		this.routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> spinner, View parent, int position, long id) { 
	        	ActProcurarClienteBusca.this.selectedRoute = (ItemRef)AppRepository.routes(ActProcurarClienteBusca.this).getItems().get(position);
	        	ActProcurarClienteBusca.this.loadClients(
	        			ActProcurarClienteBusca.this.selectedCity.id, 
	        			ActProcurarClienteBusca.this.selectedRoute.index);                       
	        }

	        public void onNothingSelected(AdapterView<?> spinner) {  
	        	// Clears the route filter for the next load without reloading now.
	        	ActProcurarClienteBusca.this.selectedRoute.index = -1;
	        }  
	    });
		
		// The trade-name toggle and both radios rerun the query with the current city and route,
		// because those options are read only inside loadClients.
		this.tradeNameCheck.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
				ActProcurarClienteBusca.this.loadClients(
						ActProcurarClienteBusca.this.selectedCity.id, 
						ActProcurarClienteBusca.this.selectedRoute.index);
			}			
		});
		
		this.todayRadio.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
				ActProcurarClienteBusca.this.loadClients(
						ActProcurarClienteBusca.this.selectedCity.id, 
						ActProcurarClienteBusca.this.selectedRoute.index);
			}			
		});
		
		this.allRadio.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ActProcurarClienteBusca.this.loadClients(
						ActProcurarClienteBusca.this.selectedCity.id, 
						ActProcurarClienteBusca.this.selectedRoute.index);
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
		// Exit closes without setting a result, so the caller sees RESULT_CANCELED, Android's
		// default.
		case R.id.act_sair:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs filterClients after each edit of the search field and shows filtered in a fresh adapter
	 * whose clicks read from filtered.
	 */
	public static final class SearchTextWatcher
		implements android.text.TextWatcher
	{

		public final ActProcurarClienteBusca screen;

		public SearchTextWatcher(ActProcurarClienteBusca screen)
		{
			this.screen = screen;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			// filterClients reads both fields, so a non-empty code still wins even though this
			// watcher fires for the name field.
			screen.filterClients();
			ClientProcessAdapter adapter = new ClientProcessAdapter(screen, screen.filtered, screen.configuration);
			adapter.listener = new SearchResultClickListener(this);
			screen.clientList.setAdapter(adapter);
		}

		/**
		 * Same selection flow as the list click in loadClients, but indexing filtered because that
		 * is the list this adapter shows.
		 */
		public static final class SearchResultClickListener
			implements ClientProcessAdapter.OnItemClickListener
		{

			public final SearchTextWatcher watcher;

			public SearchResultClickListener(SearchTextWatcher watcher)
			{
				this.watcher = watcher;
			}

			public void onItemClick(int position)
			{
				Customer customer = (Customer)watcher.screen.filtered.get(position);
				AppRepository.session(watcher.screen).currentOrder.customer = customer;
				watcher.screen.setResult(Activity.RESULT_OK);
				watcher.screen.finish();
			}
		}
	}

	/**
	 * Mirror of SearchTextWatcher for the code field; since filterClients looks at both fields,
	 * either watcher produces the same list.
	 */
	public static final class CodeTextWatcher
		implements android.text.TextWatcher
	{

		public final ActProcurarClienteBusca screen;

		public CodeTextWatcher(ActProcurarClienteBusca screen)
		{
			this.screen = screen;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			screen.filterClients();
			ClientProcessAdapter adapter = new ClientProcessAdapter(screen, screen.filtered, screen.configuration);
			adapter.listener = new CodeResultClickListener(this);
			screen.clientList.setAdapter(adapter);
		}

		public static final class CodeResultClickListener
			implements ClientProcessAdapter.OnItemClickListener
		{

			public final CodeTextWatcher watcher;

			public CodeResultClickListener(CodeTextWatcher watcher)
			{
				this.watcher = watcher;
			}

			public void onItemClick(int position)
			{
				// The position indexes filtered, the list backing this adapter.
				Customer customer = (Customer)watcher.screen.filtered.get(position);
				AppRepository.session(watcher.screen).currentOrder.customer = customer;
				watcher.screen.setResult(Activity.RESULT_OK);
				watcher.screen.finish();
			}
		}
	}
}
