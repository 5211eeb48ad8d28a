/*
 * Background task that downloads a client's statement, then on the UI thread shows it in the
 * statement list and stores it on the client. Status text goes through show(), and every failure
 * is caught and shown. The dialog is therefore dismissed and the list rebuilt even after an error,
 * using whatever itens held before.
 */
package app.listener;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.adapter.ExtratoClienteAdapter;
import app.remote.ListXmlParser;
import app.sales.AppUtils;
import app.sales.ItemCode;
import tortador.ismobile.ActExtratoProdCliente;
import tortador.ismobile.R;

public final class CarregarExtratoProdCliente implements Runnable {

	public final ActExtratoProdCliente activity;
	public final ProgressDialog progresso;
	
	public CarregarExtratoProdCliente(ActExtratoProdCliente activity, ProgressDialog progresso) {
		this.activity = activity;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(activity.getString(R.string.iniciando_processo));
			try {
				activity.webServiceClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoDetalheComissao", e.toString());
			}
			show(activity.getString(R.string.verificando_info_serv));
			try {
				show(activity.getString(R.string.sinc_autorizacao));
				try {
					// On success the fetched list replaces the screen's itens; on failure itens is
					// left as it was.
					activity.itens = activity.webServiceClient.fetchClientStatement(
							new ListXmlParser(), activity.cliente);
					show("");
				} catch (Exception e) {
					show(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				show(e.toString());
				Log.e("RecuperandoDetalheComissao", e.toString());
			}
		} catch (Exception e) {
			show(e.toString());
			Log.e("RecuperandoDetalheComissao", e.toString());
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
				ArrayAdapter<Object> adapter = new ExtratoClienteAdapter(activity);
				// When the configuration hides stock, each entry's amount is zeroed before
				// display, e.g. 15.0 becomes 0.0; the entries themselves change, and they are the
				// ones stored on the client below.
				if (activity.configuracao.hideStock) {
					for (int i=0; i<activity.itens.size(); i++) {
						ItemCode code = (ItemCode) activity.itens.get(i);
						code.amount = 0.0d;
					}
				}
				adapter.clear();
				adapter.addAll(activity.itens);
				// After a failed refresh itens may be the statement itself, which must not be emptied.
				if (activity.cliente.extrato != activity.itens) activity.cliente.extrato.clear();
				activity.cliente.extrato = activity.itens;
				activity.listaExtrato.setAdapter(adapter);
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(activity, activity.txtProcesso, text);
	}
}
