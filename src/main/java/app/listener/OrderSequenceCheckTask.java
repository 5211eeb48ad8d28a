/*
 * Asks the server for the last order number it received for this seller and moves the local SQLite
 * autoincrement counter of the pedido table past it. It posts progress lines and finally closes
 * the progress dialog on the UI thread. A failed configuration request is only logged, so the
 * request still runs with whatever config holds.
 */
package app.listener;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.util.Log;

import app.repository.AppRepository;
import app.store.OrderDao;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

// VERIFICAR SEQUENCIAL DO PEDIDO
public final class OrderSequenceCheckTask implements Runnable {
	public final ActSincronizacao syncActivity;
	public final ProgressDialog progressDialog;
	
	public OrderSequenceCheckTask(ActSincronizacao syncActivity,
		ProgressDialog progressDialog) {
		super();
		this.syncActivity = syncActivity;
		this.progressDialog = progressDialog;
	}

	public final void run() {
		try {
			ActSincronizacao.postStatus(syncActivity, true,
				syncActivity.getString(R.string.iniciando_processo));
			try {
				syncActivity.syncClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("VerificarSeqPedido", e.toString());
			}
			ActSincronizacao.postStatus(syncActivity, false,
				syncActivity.getString(R.string.verificando_info_serv));
			try {
				ActSincronizacao.postStatus(syncActivity, false,
					syncActivity.syncClient.config.backupUrl.toString());
				// A response that does not parse as an integer throws NumberFormatException into
				// the catch below, which only logs it, so no error line reaches the status list.
				String request = syncActivity.syncClient.sendRequest(
					"VerificarUltimoPedidoVendedor", false, false,
					syncActivity.syncClient.config.seller.code, 0, 0);
				ActSincronizacao.postStatus(syncActivity, false,
					syncActivity.getString(R.string.ultimo_pedido_recebido)
						+ request);
				// A response of " 41 " trims to 41, passes the check, and seq is set to 42. A
				// response of 0 or less posts an error line and leaves the counter unchanged.
				if (Integer.parseInt(request.trim()) > 0) {
					OrderDao orderDao = AppRepository.getDao(syncActivity);
					int nextSequence = Integer.parseInt(request.trim()) + 1;
					// Next local order id continues after the last one the server received
					ContentValues values = new ContentValues();
					values.put("seq", Integer.valueOf(nextSequence));
					orderDao.database.update("SQLITE_SEQUENCE", values,
						"name = ?", new String[] { "pedido" });
				} else {
					ActSincronizacao.postStatus(syncActivity, false,
						syncActivity.getString(R.string.erro_seq_maior_zero));
				}
			} catch (Exception e) {
				Log.e("VerificarSeqPedido", e.toString());
			}
		} catch (Exception e) {
			ActSincronizacao.postStatus(syncActivity, false, e.toString());
			Log.e("VerificarSeqPedido", e.toString());
		}
		ActSincronizacao.postStatus(syncActivity, false,
			syncActivity.getString(R.string.fim_requisicao));
		Runnable endTask = new Runnable() {
			public final void run() {
				progressDialog.dismiss();
			}
		};
		syncActivity.runOnUiThread(endTask);
	}
}
