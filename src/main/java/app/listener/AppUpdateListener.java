/*
 * Downloads an application update on a background thread once the dialog button is pressed,
 * posting progress lines to the sync screen and closing the shared progress dialog at the end. The
 * first status call passes true and the later ones pass false.
 */
package app.listener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

// ATUALIZAR ARQUIVO DO APLICATIVO
public final class AppUpdateListener implements DialogInterface.OnClickListener {
	public final ActSincronizacao syncActivity;
	public final ProgressDialog progressDialog;

	public AppUpdateListener(ActSincronizacao syncActivity,
			ProgressDialog progressDialog) {
		super();
		this.syncActivity = syncActivity;
		this.progressDialog = progressDialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The clicked dialog closes at once, while the progress dialog passed in stays open until
		// the worker finishes.
		dialog.dismiss();
		new Thread(new Runnable() {
			public final void run() {
				try {
					ActSincronizacao.postStatus(syncActivity, true, 
							syncActivity.getString(R.string.iniciando_processo));
					ActSincronizacao.postStatus(syncActivity, true,
							syncActivity.ftpUpdater.downloadUpdate(syncActivity) ? syncActivity
									.getString(R.string.arquivo_atualizado)
									: syncActivity
											.getString(R.string.erro_falha_baixar_arq));
				} catch (Exception e) {
					ActSincronizacao.postStatus(syncActivity, false, e.toString());
					Log.e(syncActivity.getString(R.string.atualizando_versao),
							e.toString());
				}
				ActSincronizacao.postStatus(syncActivity, false,
						syncActivity.getString(R.string.fim_requisicao));
				Runnable endTask = new Runnable() {
					public final void run() {
						progressDialog.dismiss();
					}
				};
				// The end message and the dismissal run on success and failure alike, and
				// dismissal goes through runOnUiThread because dialogs must be touched on the UI
				// thread.
				syncActivity.runOnUiThread(endTask);
			}
		}).start();
	}
}
