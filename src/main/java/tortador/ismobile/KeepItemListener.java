package tortador.ismobile;

import android.content.DialogInterface;

/**
 * "No" to removing an order item: dismisses the dialog; any cancel listener is not triggered.
 */
public final class KeepItemListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		
		dialogInterface.dismiss();
	}
}
