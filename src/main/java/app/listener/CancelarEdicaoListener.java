/*
 * Dialog button handler that records a cancelled result on the client registration screen when an
 * edit is abandoned.
 */
package app.listener;

import android.app.Activity;
import android.content.DialogInterface;

import tortador.ismobile.ActClienteCadastro;

public final class CancelarEdicaoListener implements DialogInterface.OnClickListener {

	public final ActClienteCadastro cadastro;
	
	public CancelarEdicaoListener(ActClienteCadastro cadastro) {
		this.cadastro = cadastro;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the result is set; the screen is not finished here.
		cadastro.setResult(Activity.RESULT_CANCELED);
	}
}
