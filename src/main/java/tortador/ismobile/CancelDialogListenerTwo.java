package tortador.ismobile;

import android.content.DialogInterface;

/**
 * Button handler that cancels the dialog, firing its cancel listener.
 */
public final class CancelDialogListenerTwo implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		dialog.cancel();
	}
}
