/*
 * Dialog handler that checks an entered release key against a resource string and records the
 * outcome on the help screen's confirmed flag.
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.AppUtils;
import tortador.ismobile.ActAjuda;
import tortador.ismobile.R;

public final class LiberacaoChaveListener implements DialogInterface.OnClickListener {

	public final ActAjuda ajuda;
	public final EditText campoChave;
	
	public LiberacaoChaveListener(ActAjuda ajuda, EditText campoChave) {
		this.ajuda = ajuda;
		this.campoChave = campoChave;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty field leaves confirmed unchanged; the dialog is still dismissed below.
		if (campoChave.getText().length() > 0) {
			String chave = campoChave.getText().toString().trim();
			// The comparison ignores case and surrounding spaces.
			if (chave.equalsIgnoreCase(ajuda.getString(R.string.chave_liberacao))) {
				ajuda.confirmed = true;
			} else {
				AppUtils.showLongToast(ajuda, ajuda.getString(R.string.chave_invalida));
				ajuda.confirmed = false;
			}
		}
		dialog.dismiss();
	}
}
