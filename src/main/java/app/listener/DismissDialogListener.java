/*
 * Closes both the clicked dialog and the progress dialog given at construction, in that order,
 * from one button press.
 */
package app.listener;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
	public final ProgressDialog progressDialog;

	public DismissDialogListener(ProgressDialog progressDialog) {
		super();
		this.progressDialog = progressDialog;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		progressDialog.dismiss();
	}
}
