package app.listener;

import android.app.ProgressDialog;
import android.util.Log;

import app.remote.ListXmlParser;
import app.sales.Registration;
import tortador.ismobile.ActAutorizacao;
import tortador.ismobile.R;

public final class EnviarAutorizacao implements Runnable {

	public final ActAutorizacao autorizacao;
	public final ProgressDialog progresso;
	public final Boolean isCredito;
	
	public EnviarAutorizacao(ActAutorizacao autorizacao, Boolean isCredito, ProgressDialog progresso) {
		this.autorizacao = autorizacao;
		this.isCredito = isCredito;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			autorizacao.processText.setText(autorizacao.getString(R.string.iniciando_processo));
			try {
				autorizacao.calculoAdapter.requestConfiguration();
			} catch (Exception e) {
				Log.e("EnviadoAutorizacao", e.toString());
			}
			autorizacao.processText.setText(autorizacao.getString(R.string.verificando_info_serv));
			try {
				autorizacao.processText.setText(autorizacao.getString(R.string.sinc_autorizacao));
				try {
					Registration pedidoCredito = new Registration();
					pedidoCredito.profile = autorizacao.cliente;
					pedidoCredito.email = isCredito ? "CR" : "CK";
					pedidoCredito.login = "";
					autorizacao.items = autorizacao.calculoAdapter.fetchOrSendAuthorization(
							new ListXmlParser(), 1, pedidoCredito);
					autorizacao.processText.setText("Sua solicitação foi enviada");
				} catch (Exception e) {
					autorizacao.processText.setText(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				autorizacao.processText.setText(e.toString());
				Log.e("EnviadoAutorizacao", e.toString());
			}
		} catch (Exception e) {
			autorizacao.processText.setText(e.toString());
			Log.e("EnviadoAutorizacao", e.toString());
		}
		autorizacao.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
			}
		});
	}
}
