package tortador.ismobile;

import android.content.DialogInterface;

/**
 * "No" to cancelling the order: cancels the dialog, firing its cancel listener.
 */
public final class KeepOrderListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
	}
}
