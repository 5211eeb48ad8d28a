/*
 * Fetches the shipment statement for the activity's nfeNumber and stores it in remessaList when
 * the dialog button is pressed. With a network, a progress dialog opens, a worker thread makes the
 * request, and the dialog is dismissed through runOnUiThread. Without a network, only a toast
 * appears.
 */
package app.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import app.remote.ListXmlParser;
import app.sales.AppUtils;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

// SINCRONIZAR EXTRATO DE REMESSAS
public final class StatementSyncListener implements DialogInterface.OnClickListener {
	public final ActSincronizacao syncActivity;

	public StatementSyncListener(ActSincronizacao syncActivity) {
		super();
		this.syncActivity = syncActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final Context context = syncActivity;
		if (AppUtils.isNetworkAvailable(context)) {
			final ProgressDialog progress = ProgressDialog.show(context,
					context.getString(R.string.requisicao_web),
					context.getString(R.string.processando_requisicao));
			new Thread(new Runnable() {
				public final void run() {
					try {
						ActSincronizacao.postStatus(syncActivity, true,
								syncActivity.getString(R.string.iniciando_processo));
						try {
							// A failed configuration request is only logged, so the statement
							// request still runs.
							syncActivity.syncClient.requestConfiguration();
						} catch (Exception e) {
							Log.e("RecuperandoExtrato", e.toString());
						}
						ActSincronizacao.postStatus(syncActivity, false,
								syncActivity.getString(R.string.verificando_info_serv));
						try {
							ActSincronizacao.postStatus(
									syncActivity,
									false,
									syncActivity.getString(R.string.sinc_extrato_remessa));
							try {
								ListXmlParser handler = new ListXmlParser();
								// remessaList is written from the worker thread. If the fetch
								// throws, the previous list stays and the error is only logged.
								syncActivity.remessaList = syncActivity.syncClient
										.fetchShipmentStatement(handler, syncActivity.nfeNumber);
							} catch (Exception e) {
								Log.e("From XML", e.toString());
							}
						} catch (Exception e) {
							Log.e("RecuperandoExtrato", e.toString());
						}
					} catch (Exception e) {
						ActSincronizacao
								.postStatus(syncActivity, false, e.toString());
						Log.e("RecuperandoExtrato", e.toString());
					}

					// No end message is posted here, unlike the other sync tasks, so the dismissal
					// alone marks completion on success or failure.
					Runnable endTask = new Runnable() {
						public final void run() {
							progress.dismiss();
						}
					};
					syncActivity.runOnUiThread(endTask);
				}
			}).start();
		} else {
			AppUtils.showLongToast(context,
					context.getString(R.string.msg_falha_internet_off));
		}
	}
}
