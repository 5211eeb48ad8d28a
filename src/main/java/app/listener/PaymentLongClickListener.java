/*
 * Opens a payment dialog when the total column of an installment row is long-pressed. The adapter
 * creates one instance per bound child row, passing in its group and child positions and the row's
 * TextViews. Those are handed on to PaymentConfirmListener, which uses them to record the payment
 * and recolor the row. The dialog offers the installment's rounded open amount plus fine, along
 * with a spinner of labels from the repository's label store.
 */
package app.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import tortador.ismobile.R;

import app.adapter.InstallmentGroupAdapter;
import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Customer;
import app.sales.Installment;

public final class PaymentLongClickListener implements View.OnLongClickListener {

	/**
	 * The adapter whose groups list is indexed by groupIndex and childIndex each time the listener
	 * fires, so the installment is read as it stands at click time.
	 */
	public final InstallmentGroupAdapter owner;
	public final int groupIndex;
	public final int childIndex;

	public final TextView textPedido;
	public final TextView textData;
	public final TextView textVencimento;
	public final TextView textDiasCorridos;
	public final TextView textAtrasoDiaUtil;
	public final TextView textValorPagar;
	public final TextView textJuros;
	public final TextView textTotal;
	public final TextView textCobranca;

	public PaymentLongClickListener(InstallmentGroupAdapter owner, int groupIndex, int childIndex, TextView textPedido,
									TextView textData, TextView textVencimento, TextView textDiasCorridos,
									TextView textAtrasoDiaUtil, TextView textValorPagar, TextView textJuros,
									TextView textTotal, TextView textCobranca) {
		this.owner = owner;
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		this.textPedido = textPedido;
		this.textData = textData;
		this.textVencimento = textVencimento;
		this.textDiasCorridos = textDiasCorridos;
		this.textAtrasoDiaUtil = textAtrasoDiaUtil;
		this.textValorPagar = textValorPagar;
		this.textJuros = textJuros;
		this.textTotal = textTotal;
		this.textCobranca = textCobranca;
	}

	@Override
	public boolean onLongClick(View v) {
		// Only days equal to exactly 1, the value PaymentConfirmListener writes after a payment,
		// suppresses the dialog.
		if (((Installment) ((Customer) owner.groups.get(groupIndex)).installments.get(childIndex)).details.days == 1) {
			// pago
		} else {

			AlertDialog.Builder dialog = new AlertDialog.Builder(owner.context);
			ViewGroup viewGroup = null;
			LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the AlertDialog supplies the container through
			// setView.
			View dialogView = inflater.inflate(R.layout.dialog_confirmar_pagamento, viewGroup);

			final Spinner dialog_spinner = dialogView.findViewById(R.id.dialog_spinner);
			// Open amount plus fine, rounded to 2 decimals; it is prefilled in the input and
			// passed on as the ceiling the confirm listener checks.
			final double valorParcela =
					AppUtils.roundScale(((Installment) ((Customer) owner.groups.get(groupIndex)).installments.get(childIndex)).openAmount() +
										((Installment) ((Customer) owner.groups.get(groupIndex)).installments.get(childIndex)).details.fine, 2);
			final EditText dialog_valor = dialogView.findViewById(R.id.dialog_valor);
			dialog_valor.setText(AppUtils.formatCurrency(valorParcela, 2));

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(owner.context,
					android.R.layout.simple_spinner_dropdown_item);
			dialog_spinner.setAdapter(spinnerAdapter);
			spinnerAdapter.clear();

			// Loads the labels on first use so the spinner is not left empty.
			if (AppRepository.getLabelStore(owner.context).getLabels().size() == 0) {
				AppRepository.getLabelStore(owner.context).loadLabels();
			}

			// Spinner entries are added in getLabels() order, which lets PaymentConfirmListener
			// map the selected position straight back to that list.
			for (int i = 0; i < AppRepository.getLabelStore(owner.context).getLabels().size(); i++) {
				spinnerAdapter.add(AppRepository.getLabelStore(owner.context).getLabels().get(i).toString());
			}

			dialog_spinner.setAdapter(spinnerAdapter);

			dialog.setView(dialogView);

			// operação confirmada
			dialog.setPositiveButton("Confirmar", new PaymentConfirmListener(this, dialog_valor, valorParcela, dialog_spinner));

			dialog.show();

		}
		// Returning false leaves the long click unconsumed, so other handling of the same event
		// can still run.
		return false;
	}
}
