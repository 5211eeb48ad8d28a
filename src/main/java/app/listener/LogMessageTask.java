/*
 * Appends one message to the sync screen's status adapter, first emptying the adapter when
 * clearBefore is true, and copies the message to the log. It changes an adapter, so it belongs on
 * the UI thread.
 */
package app.listener;

import android.util.Log;

import tortador.ismobile.ActSincronizacao;

public final class LogMessageTask implements Runnable {
	public final ActSincronizacao syncActivity;
	public final boolean clearBefore;
	public final String message;
	
	public LogMessageTask(ActSincronizacao syncActivity,
			boolean clearBefore, String message) {
		super();
		this.syncActivity = syncActivity;
		this.clearBefore = clearBefore;
		this.message = message;
	}

	public final void run() {
		if (clearBefore) {
			syncActivity.statusAdapter.clear();
		}
		syncActivity.statusAdapter.add(message);
		Log.i("Sincronizacao", message);
	}
}
