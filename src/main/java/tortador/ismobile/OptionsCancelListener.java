/*
 * Dialog button handler that only cancels the dialog, leaving the activity open.
 */
package tortador.ismobile;

import android.content.DialogInterface;

public final class OptionsCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
