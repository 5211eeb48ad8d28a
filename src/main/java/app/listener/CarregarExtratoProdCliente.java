package app.listener;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.adapter.ExtratoClienteAdapter;
import app.remote.ListXmlParser;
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
			cliente.txtProcesso.setText(cliente.getString(R.string.iniciando_processo));
			try {
				cliente.extratoController.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoDetalheComissao", e.toString());
			}
			cliente.txtProcesso.setText(cliente.getString(R.string.verificando_info_serv));
			try {
				cliente.txtProcesso.setText(cliente.getString(R.string.sinc_autorizacao));
				try {
					cliente.itens = cliente.extratoController.fetchClientStatement(
							new ListXmlParser(), cliente.cliente);
					cliente.txtProcesso.setText("");
				} catch (Exception e) {
					cliente.txtProcesso.setText(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				cliente.txtProcesso.setText(e.toString());
				Log.e("RecuperandoDetalheComissao", e.toString());
			}
		} catch (Exception e) {
			cliente.txtProcesso.setText(e.toString());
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
				cliente.cliente.extrato.clear();
				cliente.cliente.extrato = cliente.itens;
				cliente.listaExtrato.setAdapter(adapter);
			}
		});
	}
}
