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

	public final ActExtratoProdCliente cliente;
	public final ProgressDialog progresso;
	
	public CarregarExtratoProdCliente(ActExtratoProdCliente cliente, ProgressDialog progresso) {
		this.cliente = cliente;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(cliente.getString(R.string.iniciando_processo));
			try {
				cliente.extratoController.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoDetalheComissao", e.toString());
			}
			show(cliente.getString(R.string.verificando_info_serv));
			try {
				show(cliente.getString(R.string.sinc_autorizacao));
				try {
					cliente.itens = cliente.extratoController.fetchClientStatement(
							new ListXmlParser(), cliente.cliente);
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
		cliente.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
				ArrayAdapter<Object> adapter = new ExtratoClienteAdapter(cliente);
				if (cliente.configuracao.hideStock) {
					for (int i=0; i<cliente.itens.size(); i++) {
						ItemCode code = (ItemCode) cliente.itens.get(i);
						code.amount = 0.0d;
					}
				}
				adapter.clear();
				adapter.addAll(cliente.itens);
				// After a failed refresh itens may be the statement itself, which must not be emptied.
				if (cliente.cliente.extrato != cliente.itens) cliente.cliente.extrato.clear();
				cliente.cliente.extrato = cliente.itens;
				cliente.listaExtrato.setAdapter(adapter);
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(cliente, cliente.txtProcesso, text);
	}
}
