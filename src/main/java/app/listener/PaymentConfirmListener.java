/*
 * Handles the confirm button of the payment dialog opened by PaymentLongClickListener. It checks
 * the typed amount against the offered total and records the payment as a row in the baixa_parcela
 * table. It then marks the installment as paid in memory, repaints its row green, and reports the
 * outcome in a message dialog. The installment is looked up again through the adapter's groups
 * using the stored group and child indexes.
 */
package app.listener;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import tortador.ismobile.R;

import app.compat.ContextResources;
import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.CodeLabel2;
import app.sales.Customer;
import app.sales.Installment;
import app.store.SyncStore;

public final class PaymentConfirmListener implements DialogInterface.OnClickListener {

	/**
	 * The long-click listener that opened the dialog; it supplies the adapter, the row positions
	 * and the row's TextViews.
	 */
	public final PaymentLongClickListener outer;
	public final EditText input;
	/**
	 * Rounded open amount plus fine, the highest amount accepted.
	 */
	public final double total;
	public final Spinner spinner;

	public PaymentConfirmListener(PaymentLongClickListener outer, EditText input, double total, Spinner spinner) {
		this.outer = outer;
		this.input = input;
		this.total = total;
		this.spinner = spinner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String titulo = "";
		String texto = "";

		double valor = AppUtils.parseDouble(input.getText().toString());
		// Accepts amounts above 0 up to total inclusive: with total 120.50, both 120.50 and 10
		// pass, while 0 and 120.51 get the invalid-value message.
		if (valor > 0 && AppUtils.parseDouble(input.getText().toString()) <= total) {

			SyncStore syncStore = AppRepository.getSyncStore(outer.owner.context);
			Installment ParcelaAberta = (Installment) ((Customer) outer.owner.groups.get(outer.groupIndex)).installments.get(outer.childIndex);
			// The spinner position indexes getLabels() directly, which lines up because
			// PaymentLongClickListener fills the spinner from that list in the same order.
			int conta_caixa_id = ((CodeLabel2) AppRepository.getLabelStore(outer.owner.context).getLabels()
					.get(spinner.getSelectedItemPosition()))
					.code;
			// registrando a baixa da parcela
			if (ParcelaAberta != null) {
				ContentValues values = new ContentValues();
				values.put("numero_conta_receber", Integer.valueOf(ParcelaAberta.dueInfo.visitId));
				values.put("numero_parcela", Integer.valueOf(ParcelaAberta.details.number));
				values.put("conta_caixa", Integer.valueOf(conta_caixa_id));
				values.put("valor", Double.valueOf(AppUtils.parseDouble(input.getText().toString())));
				syncStore.database.insert("baixa_parcela", null, values);
			}
			((Installment) ((Customer) outer.owner.groups.get(outer.groupIndex)).installments.get(outer.childIndex)).details.days = 1;
			// Recolors the bound TextViews directly so the row turns green without the list being
			// redrawn.
			outer.textPedido.setTextColor(
					ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textData.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textVencimento.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textDiasCorridos.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textAtrasoDiaUtil.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textValorPagar.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textJuros.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textTotal.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			outer.textCobranca.setTextColor(ContextResources.ColorLookup.getColor(outer.owner.context, R.color.verde_suave));
			titulo = outer.owner.context.getString(R.string.titulo_dialog);
			texto = outer.owner.context.getString(R.string.msg_operacao_concluida);
		} else {
			titulo = outer.owner.context.getString(R.string.titulo_dialog);
			texto = outer.owner.context.getString(R.string.msg_valor_invalido);
		}

		AppUtils.showMessageDialog(outer.owner.context, titulo, texto);
	}
}
