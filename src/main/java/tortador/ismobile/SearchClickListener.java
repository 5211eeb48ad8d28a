/*
 * Handles the search button. It shows the progress bar and hides the soft keyboard for the id
 * field. It then starts a new thread running SearchRunnable, so the web request stays off the UI
 * thread; each click starts another thread.
 */
package tortador.ismobile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SearchClickListener implements View.OnClickListener {
	
	public SearchClickListener(ActPedidoPesquisa activity) {
		
		this.activity = activity;
	}
	public final ActPedidoPesquisa activity;

	@Override
	public final void onClick(View view) {
		
		activity.progressBar.setVisibility(View.VISIBLE);
		((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.editIdPesquisa.getWindowToken(), 0);
		new Thread(new SearchRunnable(this)).start();
	}
}
