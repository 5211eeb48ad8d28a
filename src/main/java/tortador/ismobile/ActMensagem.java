/*
 * Reuses the custom-billing layout to show the messages read through the repository's message DAO
 * in an expandable list. It hides the layout's search button, search field and button row. load()
 * runs before getMessages() so the adapter receives the freshly read list. The exit menu item
 * finishes the activity.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.adapter.MessageExpandableAdapter;

import app.repository.AppRepository;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActMensagem extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cobranca_personalizada);
		
		ExpandableListView el = (ExpandableListView) findViewById(R.id.expandableListView1);
        // The group indicator is drawn between 0 and 20 pixels from the left edge of each group
        // row.
        el.setIndicatorBounds(0, 20);
        Button btnPesquisar = (Button)findViewById(R.id.btnPesquisar);
        btnPesquisar.setVisibility(View.GONE);
        EditText edtPesquisar = (EditText)findViewById(R.id.edtProcurar);
        // The search field is INVISIBLE, so it still takes its layout space, while the button and
        // the button row use GONE and collapse.
        edtPesquisar.setVisibility(View.INVISIBLE);
        LinearLayout ll = (LinearLayout)findViewById(R.id.layout_button);
        ll.setVisibility(View.GONE);
        
		AppRepository.messageDao(this).load();
		MessageExpandableAdapter ada = new MessageExpandableAdapter(this, AppRepository.messageDao(this).getMessages());
        el.setAdapter(ada);
		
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
