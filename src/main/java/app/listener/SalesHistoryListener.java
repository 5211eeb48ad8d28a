/*
 * Fetches the seller's order history from the web service and saves it to the local database when
 * the dialog button is pressed. With a network, a progress dialog opens on the UI thread, a worker
 * thread does the request, parse and save, and the dialog is dismissed through runOnUiThread.
 * Without a network, only a toast appears.
 */
package app.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import app.repository.AppRepository;
import app.remote.ListXmlParser;
import app.remote.WebServiceClient;
import app.sales.AppUtils;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

import java.util.ArrayList;

// RECUPERAR HISTORICO DE VENDA
public final class SalesHistoryListener implements DialogInterface.OnClickListener {
	public final ActSincronizacao syncActivity;

	public SalesHistoryListener(ActSincronizacao syncActivity) {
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
							// A failed configuration request is only logged, and the history
							// request below still runs with the current config.
							syncActivity.syncClient.requestConfiguration();
						} catch (Exception e) {
							Log.e("RecuperandoHistVenda",
									e.toString());
						}
						ActSincronizacao.postStatus(syncActivity, false,
								syncActivity.getString(R.string.verificando_info_serv));
						try {
							ActSincronizacao.postStatus(
									syncActivity,
									false,
									syncActivity.getString(R.string.sinc_historico_venda));
							try {
								WebServiceClient client = syncActivity.syncClient;
								ListXmlParser handler = new ListXmlParser();
								// count is reset first, so a request or parse that throws
								// leaves it at 0 rather than a stale value.
								client.count = 0;
								// parseOrders returns the count that is stored in client.count,
								// and the parsed orders are then read from handler.items.
								client.count = handler.parseOrders(client.sendRequest(
										"getListaPedidosHistorico", false, false,
										client.config.seller.code, 0, 0), true);
								ArrayList<Object> list = handler.items;

								AppRepository.getDao(syncActivity).saveOrders(list);
								// The end message is posted only after a successful save. Any
								// failure in the request, parse or save is logged under From XML
								// and shows no end line.
								ActSincronizacao.postStatus(syncActivity, false,
										syncActivity.getString(R.string.fim_requisicao));
							} catch (Exception e) {
								Log.e("From XML", e.toString());
							}
						} catch (Exception e) {
							Log.e("RecuperandoHistVenda", e.toString());
						}
						
					} catch (Exception e) {
						ActSincronizacao
								.postStatus(syncActivity, false, e.toString());
						Log.e("RecuperandoHistVenda", e.toString());
					}

					// The progress dialog is dismissed on every path, success or failure.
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
