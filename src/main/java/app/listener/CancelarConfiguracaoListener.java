/*
 * Dialog button handler that records a cancelled result on the configuration screen.
 */
package app.listener;

import android.app.Activity;
import android.content.DialogInterface;

import tortador.ismobile.ActConfiguracao;

public final class CancelarConfiguracaoListener implements DialogInterface.OnClickListener {

	public final ActConfiguracao configuracao;
	
	public CancelarConfiguracaoListener(ActConfiguracao configuracao) {
		this.configuracao = configuracao;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the result is set; the configuration screen stays open until something else
		// finishes it.
		configuracao.setResult(Activity.RESULT_CANCELED);
	}
}
