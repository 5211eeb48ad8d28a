/*
 * Dialog button handler that closes the client registration screen; unlike the cancel handlers, it
 * sets no result before finishing.
 */
package app.listener;

import android.content.DialogInterface;

import tortador.ismobile.ActClienteCadastro;

public final class FecharCadastroListener implements DialogInterface.OnClickListener {

	public final ActClienteCadastro cadastro;
	
	public FecharCadastroListener(ActClienteCadastro cadastro) {
		this.cadastro = cadastro;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		cadastro.finish();
	}
}
