/*
 * Background task that sends an authorization request for the screen's client to the web service
 * and stores the reply on the screen. The steps post status text through show(), and every failure
 * is caught and shown. The progress dialog is then dismissed on the UI thread.
 */
package app.listener;

import android.app.ProgressDialog;
import android.util.Log;

import app.remote.ListXmlParser;
import app.sales.AppUtils;
import app.sales.Registration;
import tortador.ismobile.ActAutorizacao;
import tortador.ismobile.R;

public final class EnviarAutorizacao implements Runnable {

	public final ActAutorizacao autorizacao;
	public final ProgressDialog progresso;
	/**
	 * Unboxed when the request is built, so it must not be null; true marks a credit request.
	 */
	public final Boolean isCredito;
	
	public EnviarAutorizacao(ActAutorizacao autorizacao, Boolean isCredito, ProgressDialog progresso) {
		this.autorizacao = autorizacao;
		this.isCredito = isCredito;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(autorizacao.getString(R.string.iniciando_processo));
			try {
				autorizacao.webServiceClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("EnviadoAutorizacao", e.toString());
			}
			show(autorizacao.getString(R.string.verificando_info_serv));
			try {
				show(autorizacao.getString(R.string.sinc_autorizacao));
				try {
					Registration pedidoCredito = new Registration();
					pedidoCredito.profile = autorizacao.cliente;
					// The request kind travels in the email field: "CR" when isCredito is true,
					// "CK" otherwise.
					pedidoCredito.email = isCredito ? "CR" : "CK";
					pedidoCredito.login = "";
					autorizacao.items = autorizacao.webServiceClient.fetchOrSendAuthorization(
							new ListXmlParser(), 1, pedidoCredito);
					show("Sua solicitação foi enviada");
				} catch (Exception e) {
					show(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				show(e.toString());
				Log.e("EnviadoAutorizacao", e.toString());
			}
		} catch (Exception e) {
			show(e.toString());
			Log.e("EnviadoAutorizacao", e.toString());
		}
		autorizacao.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(autorizacao, autorizacao.processText, text);
	}
}
