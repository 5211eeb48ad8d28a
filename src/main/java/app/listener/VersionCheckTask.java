/*
 * Reads the available app version from the update server and posts a status line comparing it with
 * the R.string.versao resource. It then posts the end message and closes the progress dialog on
 * the UI thread.
 */
package app.listener;

import android.app.ProgressDialog;
import android.util.Log;

import tortador.ismobile.ActSincronizacao;
import tortador.ismobile.R;

// VERIFICAR ATUALIZACAO DO ARQUIVO DO APLICATIVO
public final class VersionCheckTask implements Runnable {
	public final ActSincronizacao syncActivity;
	public final ProgressDialog progressDialog;
	
	public VersionCheckTask(ActSincronizacao syncActivity,
			ProgressDialog progressDialog) {
		super();
		this.syncActivity = syncActivity;
		this.progressDialog = progressDialog;
	}

	public final void run() {
		try {
			// updateConfig must run before fetchVersion can fill version.
			syncActivity.ftpUpdater.updateConfig(syncActivity);
			syncActivity.ftpUpdater.fetchVersion();
			// The first status call, the one passing true, comes after both server calls, so a
			// failure in those calls skips it and goes straight to the catch.
			ActSincronizacao.postStatus(syncActivity, true, 
				syncActivity.getString(R.string.iniciando_processo));
			String statusMessage;
			// The comparison ignores case. A match posts atualizando_versao with the version,
			// while a mismatch posts versao_mais_recente with the version and then the Play Store
			// hint.
			if (syncActivity.ftpUpdater.version.text.equalsIgnoreCase(
					syncActivity.getResources().getString(R.string.versao))) {
				statusMessage = syncActivity.getString(R.string.atualizando_versao)
						+ syncActivity.ftpUpdater.version.text;
			} else {
				ActSincronizacao.postStatus(syncActivity, false,
						syncActivity.getString(R.string.versao_mais_recente)
								+ syncActivity.ftpUpdater.version.text);
				statusMessage = syncActivity.getString(R.string.atualize_versao_na_play_store);
			}
			ActSincronizacao.postStatus(syncActivity, false, statusMessage);
		} catch (Exception e) {
			// Any failure, including a missing version, is posted to the status list. The end
			// message still follows.
			ActSincronizacao.postStatus(syncActivity, false, e.toString());
			Log.e("Atualizando versao", e.toString());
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
