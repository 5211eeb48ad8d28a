/*
 * Background task that fetches the pending authorization list from the web service and shows it in
 * the screen's list on the UI thread. Progress text goes through show(), and every failure is
 * caught and shown as text. The dialog dismissal and list rebuild therefore still run afterwards,
 * using whatever items the screen already held.
 */
package app.listener;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.adapter.AuthorizationAdapter;
import app.remote.ListXmlParser;
import app.sales.AppUtils;
import app.sales.Registration;
import tortador.ismobile.ActAutorizacao;
import tortador.ismobile.R;

public final class SincronizarAutorizacao implements Runnable {

	public final ActAutorizacao autorizacao;
	public final ProgressDialog progresso;
	
	public SincronizarAutorizacao(ActAutorizacao autorizacao, ProgressDialog progresso) {
		this.autorizacao = autorizacao;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(autorizacao.getString(R.string.iniciando_processo));
			try {
				// A failed configuration request is only logged, and the fetch still runs.
				autorizacao.webServiceClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoAutorizacao", e.toString());
			}
			show(autorizacao.getString(R.string.verificando_info_serv));
			try {
				show(autorizacao.getString(R.string.sinc_autorizacao));
				try {
					autorizacao.items = autorizacao.webServiceClient.fetchOrSendAuthorization(
							new ListXmlParser(), 3, new Registration());
					show("");
				} catch (Exception e) {
					show(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				show(e.toString());
				Log.e("RecuperandoAutorizacao", e.toString());
			}
		} catch (Exception e) {
			show(e.toString());
			Log.e("RecuperandoAutorizacao", e.toString());
		}
		autorizacao.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
				ArrayAdapter<Object> adapter = new AuthorizationAdapter(autorizacao);
				// A new adapter is built on each run, so the list shows only these items.
				adapter.clear();
				adapter.addAll(autorizacao.items);
				autorizacao.listView.setAdapter(adapter);
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(autorizacao, autorizacao.processText, text);
	}
}
