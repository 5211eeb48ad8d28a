/*
 * Hosts two tabs, customer data and sent orders, each backed by its own activity started through
 * an Intent. Tab changes are only logged, and the options menu adds two items. Only the item with
 * ID 1 is handled here: it finishes the activity, and every other item falls through to the
 * default handling.
 */
package tortador.ismobile;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import tortador.ismobile.aba.DadosCliente;
import tortador.ismobile.aba.ListaPedido;

public class ActClienteAba extends TabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	@Override
    public final void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
      
      TabHost tabHost = getTabHost();
      // The activity itself gets tab-change callbacks, which only log the tab ID.
      tabHost.setOnTabChangedListener(this);
      
      TabHost.TabSpec spec;
      Intent intent;
      
      // Each tab's tag and label are the same text, and that tag is what onTabChanged receives.
      intent = new Intent(this, DadosCliente.class);      
      spec = tabHost.newTabSpec("Dados do cliente");
      spec.setIndicator("Dados do cliente");
      spec.setContent(intent);
      tabHost.addTab(spec);
      
      intent = new Intent(this, ListaPedido.class);      
      spec = tabHost.newTabSpec("Pedidos enviados");
      spec.setIndicator("Pedidos enviados");
      spec.setContent(intent);
      tabHost.addTab(spec);
    }
	
	@Override
	public final View createTabContent(String tag) 
	{
		
		// Builds a plain TextView that names the requested tag.
		TextView textView = new TextView(this);
	    textView.setText("IS-Mobile, estou na aba ; " + tag); 
	    
	    return textView;		
	}
	
	@Override
	public final void onTabChanged(String tabId) 
	{
		Log.i("Clicou na aba","Clicou na aba ..:"+ tabId);
		
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) 
	{
		// The method returns the result of the first super call, and the two added items get IDs 2
		// and 1.
		boolean result = super.onCreateOptionsMenu(menu);
		super.onCreateOptionsMenu(menu);
		menu.add(0,  0x00000002, 0, "Repetir pedido");
		menu.add(0,  0x00000001, 0, "Sair");
		
		return result;  

	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)   
	{
		switch(item.getItemId())   
	    {   
		   case 0x00000001:   
			   finish();   
			   break;
	    }
		
		return super.onOptionsItemSelected(item);   
	}


}
