/*
 * Dialog handler that looks up a locally registered client by the entered code and, when it is
 * found, resets its enviado flag to 0, reporting the outcome in a short toast.
 */
package app.listener;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.repository.AppRepository;
import app.sales.AppUtils;
import app.store.ClientDao;
import tortador.ismobile.ActClienteCadastro;
import tortador.ismobile.R;

public final class ReenviarClienteListener implements DialogInterface.OnClickListener {

	public final ActClienteCadastro cadastro;
	public final EditText campoCodigo;
	
	public ReenviarClienteListener(ActClienteCadastro cadastro, EditText campoCodigo) {
		this.cadastro = cadastro;
		this.campoCodigo = campoCodigo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Context ctx = cadastro;
		// Empty input skips the lookup and only closes the dialog.
		if (campoCodigo.getText().length() > 0) {
			String c = campoCodigo.getText().toString().trim();
			try {
				int clientCode = AppRepository.clientDao(ctx).findPdaClientCode(c);
				String msg;
				// A code of 0 or below from the lookup is treated as not found.
				if (clientCode > 0) {
					ClientDao dao = AppRepository.clientDao(ctx);
					ContentValues values = new ContentValues();
					values.put("enviado", Integer.valueOf(0));
					String[] args = {String.valueOf(clientCode)};
					dao.database.update("cliente_pda", values, "codigo = ?", args);
					msg = ctx.getString(R.string.msg_pode_reenviar_cliente);
				} else {
					msg = ctx.getString(R.string.msg_informacao_nao_encontrada);
				}
				AppUtils.showShortToast(ctx, msg);
			} catch (Exception e) {
				// Lookup or update errors are shown as the exception text instead of being thrown
				// from the click.
				AppUtils.showShortToast(ctx, e.toString());
			}
		}
		dialog.dismiss();
	}
}
