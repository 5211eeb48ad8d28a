/*
 * Dialog button handler that cancels the dialog, which also triggers any cancel listener.
 */
package tortador.ismobile;

import android.content.DialogInterface;

public final class CancelDialogListenerThree implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.cancel();
    }
}
