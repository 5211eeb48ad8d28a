package tortador.ismobile;

import android.content.DialogInterface;

/**
 * Dismisses the dialog; any cancel listener is not triggered.
 */
public final class DismissDialogListenerTwo implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		
		dialogInterface.dismiss();
	}
}
