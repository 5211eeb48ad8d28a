/*
 * Dialog button handler that dismisses the dialog; a cancel listener, if set, is not called.
 */
package tortador.ismobile;

import android.content.DialogInterface;

public final class DismissDialogListenerThree implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        dialogInterface.dismiss();
    }
}
