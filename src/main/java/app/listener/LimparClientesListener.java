/*
 * Dialog handler that deletes every locally registered client row whose enviado flag is 0, then
 * reports completion.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;

import app.repository.AppRepository;
import app.sales.AppUtils;
import tortador.ismobile.ActClienteCadastro;
import tortador.ismobile.R;

public final class LimparClientesListener implements DialogInterface.OnClickListener {

	public final ActClienteCadastro cadastro;
	
	public LimparClientesListener(ActClienteCadastro cadastro) {
		this.cadastro = cadastro;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Context ctx = cadastro;
		AppRepository.clientDao(ctx).database.delete("cliente_pda", "enviado = 0", null);
		// The toast appears whatever number of rows was deleted, zero included.
		AppUtils.showLongToast(ctx, ctx.getString(R.string.msg_operacao_concluida));
	}
}
