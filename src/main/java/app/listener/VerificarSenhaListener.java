/*
 * Dialog handler that checks an entered password against two resource strings to decide which
 * configuration fields become editable.
 */
package app.listener;

import android.content.DialogInterface;
import android.widget.EditText;

import app.sales.AppUtils;
import tortador.ismobile.ActConfiguracao;
import tortador.ismobile.R;

public final class VerificarSenhaListener implements DialogInterface.OnClickListener {

	public final ActConfiguracao configuracao;
	public final EditText campoSenha;
	
	public VerificarSenhaListener(ActConfiguracao configuracao, EditText campoSenha) {
		this.configuracao = configuracao;
		this.campoSenha = campoSenha;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String senha = campoSenha.getText().toString().trim();
		// Both checks ignore case and surrounding spaces. The first password enables every field
		// through setFieldsEnabled; the second enables only the local and remote address fields
		// and the host suffix spinner.
		if (senha.equalsIgnoreCase(configuracao.getString(R.string.senha_admin))) {
			configuracao.setFieldsEnabled(true);
		} else if (senha.equalsIgnoreCase(configuracao.getString(R.string.senha_secundaria))) {
			configuracao.edtUrlLocal.setEnabled(true);
			configuracao.edtUrlRemota.setEnabled(true);
			configuracao.spinnerSufixoHost.setEnabled(true);
		} else {
			// Any other text, empty included, disables the fields and shows an invalid-password
			// toast.
			configuracao.setFieldsEnabled(false);
			AppUtils.showLongToast(configuracao, configuracao.getString(R.string.senha_invalida));
		}
		dialog.dismiss();
	}
}
