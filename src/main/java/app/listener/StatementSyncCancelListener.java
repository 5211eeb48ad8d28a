/*
 * Cancels the clicked dialog and does nothing else when its button is pressed.
 */
package app.listener;

import android.content.DialogInterface;

public final class StatementSyncCancelListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
