/*
 * Shows the activity_legenda layout with one menu action, act_sair, which finishes the activity.
 * Any other menu item falls through to the default Activity handling.
 */
package tortador.ismobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

public class ActLegenda extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legenda);
		// The image comes from the layout itself, and onCreate sets nothing on it.
		ImageView imageView = (ImageView) findViewById(R.id.imageView);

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
