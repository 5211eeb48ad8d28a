/*
 * Dialog button handler that dismisses the dialog without triggering any cancel listener.
 */
package tortador.ismobile;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		
		dialogInterface.dismiss();
	}
}
