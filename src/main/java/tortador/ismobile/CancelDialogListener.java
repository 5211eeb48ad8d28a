/*
 * Dialog button handler that cancels the dialog, which also fires its cancel listener.
 */
package tortador.ismobile;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
	}
}
