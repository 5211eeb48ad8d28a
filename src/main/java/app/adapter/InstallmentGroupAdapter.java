/*
 * Builds a two-level list for an Android ExpandableListView, where each group row is a Customer
 * and each child row is one of that customer's Installment objects. The constructor walks the flat
 * installment list once, collecting distinct customers into groups and appending each installment
 * to a customer's own installments list. The view methods then read that list by group and child
 * position. getGroupView summarizes a customer and tints it red when any installment has a
 * negative daysOverdue(). getChildView fills one installment row, adds a summary line, and binds a
 * PaymentLongClickListener that registers a payment against that position.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.Date;

import app.compat.ContextResources;
import app.listener.PaymentLongClickListener;
import app.sales.AppUtils;
import app.sales.Customer;
import app.sales.Installment;
import app.sales.InstallmentDetails;

/**
 * The group and child positions the list passes in index into groups and into each Customer's
 * installments list, and the ids returned are those same positions.
 */
@SuppressLint("NewApi")
public final class InstallmentGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * Flat input list; the constructor casts every element to Installment, so any other element
	 * type fails there with ClassCastException.
	 */
	public final ArrayList<Object> items;
	public final Context context;
	/**
	 * Distinct Customer objects in first-seen order; public so the payment listeners can find the
	 * installment behind a row through groupIndex and childIndex.
	 */
	public final ArrayList<Object> groups = new ArrayList<>();

	public InstallmentGroupAdapter(Context ctx, ArrayList itens) {
		this.context = ctx;
		this.items = itens;
		Customer kh;
		Installment eoq;
		groups.clear();
		int i = 0;
		// groups.contains relies on Customer's equals, so installments whose dueInfo.customer
		// compare equal share one group.
		while (i < items.size()) {
			kh = new Customer();
			eoq = new Installment();
			// verifica se já existe (pai = agrupador)
			kh = ((Installment) items.get(i)).dueInfo.customer;
			eoq = ((Installment) items.get(i));
			if (!groups.contains(kh)) {
				groups.add(kh);
			}
			// adicionar à parte pai.
			if (groups.size() > 0) {
				// The installment goes to the last group in the list, which is kh only when kh was
				// just added or was already last, so installments land under their own customer
				// when items arrive ordered by customer. Because this writes into the Customer
				// objects themselves, the contains check keeps an installment from being added
				// twice, whether it repeats in items or is already there from an earlier adapter
				// built over the same items.
				if (!((Customer) groups.get(groups.size() - 1)).installments.contains(eoq)) {
					((Customer) groups.get(groups.size() - 1)).installments.add(eoq);
				}
			}
			i = i + 1;
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((Customer) groups.get(groupPosition)).installments.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((Customer) groups.get(groupPosition)).installments.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions, which is why hasStableIds reports false: an id no longer names
		// the same customer once groups change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		View v = view;
		// Reuses a recycled row when the list supplies one, so every field below is set again
		// rather than assumed blank.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_linha_grupo, parent, false);
		}
		TextView txtTitulo = v.findViewById(R.id.txt_titulo);
		TextView txtDetalhe = v.findViewById(R.id.txt_detalhe);
		TextView txtInfo = v.findViewById(R.id.txt_info);
		TextView txtValor = v.findViewById(R.id.txt_valor);
		TextView txtContador = v.findViewById(R.id.txt_contador);
		ImageView imgCobranca = v.findViewById(R.id.img_cobranca);
		ImageView imgMensagem = v.findViewById(R.id.img_mensagem);
		ImageView imgAbrir = v.findViewById(R.id.img_abrir);
		imgCobranca.setVisibility(View.VISIBLE);
		imgMensagem.setVisibility(View.GONE);
		imgAbrir.setVisibility(View.VISIBLE);
		txtDetalhe.setVisibility(View.GONE);
		// Colors are reset to azul_suave first so a recycled row that was tinted red for an
		// overdue customer returns to the default.
		txtTitulo.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		txtTitulo.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		txtInfo.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		txtValor.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		txtContador.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		Customer kh = (Customer) groups.get(groupPosition);

		txtTitulo.setText(kh.name + " - " + Integer.toString(kh.id));
		txtInfo.setText(kh.describeContact());
		txtValor.setText(AppUtils.formatCurrency(kh.sumAmounts(), 2));
		txtContador.setText("Item(ns): " + kh.installments.size());
		// Stops at the first installment with negative daysOverdue() by pushing i to the size;
		// with values 3, -2, 5 the flag is set at the second and the third is never checked.
		boolean vencido = false;
		for (int i = 0; i < kh.installments.size(); i++) {
			if (((Installment) kh.installments.get(i)).daysOverdue() < 0) {
				vencido = true;
				i = kh.installments.size();
			}
		}
		if (vencido) {
			txtTitulo.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
			txtValor.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
			// Only the title and value turn red; the counter stays azul_suave even for an overdue
			// customer.
			txtContador.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul_suave));
		}
		// Even group positions (0, 2, ...) get botao_branco and odd ones get botao_azul_suave,
		// giving alternating row backgrounds.
		if (groupPosition % 2 == 0) {
			v.setBackground(ContextResources.DrawableLookup.getDrawable(context, R.drawable.botao_branco));
		} else {
			v.setBackground(ContextResources.DrawableLookup.getDrawable(context, R.drawable.botao_azul_suave));
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, final ViewGroup parent) {
		View v = view;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_linha_grupo_filho, parent, false);
		}
		LinearLayout cabecalho = v.findViewById(R.id.layout_cabecalho);
		TextView cabTextPedido = v.findViewById(R.id.cabTextPedido);
		TextView cabTextData = v.findViewById(R.id.cabTextData);
		TextView cabTextVencimento = v.findViewById(R.id.cabTextVencimento);
		TextView cabTextDiasCorridos = v.findViewById(R.id.cabTextDiasCorridos);
		TextView cabTextAtraso = v.findViewById(R.id.cabTextAtraso);
		TextView cabTextValorPagar = v.findViewById(R.id.cabTextValorPagar);
		TextView cabTextJuros = v.findViewById(R.id.cabTextJuros);
		TextView cabTextTotal = v.findViewById(R.id.cabTextTotal);
		TextView cabTextCobranca = v.findViewById(R.id.cabTextCobranca);
		TextView textPedido = v.findViewById(R.id.TextPedido);
		TextView textData = v.findViewById(R.id.TextData);
		TextView textVencimento = v.findViewById(R.id.TextVencimento);
		TextView textDiasCorridos = v.findViewById(R.id.TextDiasCorridos);
		TextView textAtrasoDiaUtil = v.findViewById(R.id.TextAtrasoDiaUtil);
		TextView textValorPagar = v.findViewById(R.id.TextValorPagar);
		TextView textJuros = v.findViewById(R.id.TextJuros);
		TextView textTotal = v.findViewById(R.id.TextTotal);
		TextView textCobranca = v.findViewById(R.id.TextCobranca);
		LinearLayout layoutTotalizador = v.findViewById(R.id.layout_totalizador);
		TextView textTotalizador = v.findViewById(R.id.TextTotalizador);
		// Texts and sizes are reset on every bind because a recycled row may still carry another
		// installment's values; headers use 12, most values 14, and the three money columns 15.
		textPedido.setText("");
		textData.setText("");
		textVencimento.setText("");
		textDiasCorridos.setText("");
		textAtrasoDiaUtil.setText("");
		textValorPagar.setText("");
		textJuros.setText("");
		textTotal.setText("");
		textCobranca.setText("");
		textTotalizador.setText("");
		cabTextPedido.setTextSize(12);
		cabTextData.setTextSize(12);
		cabTextVencimento.setTextSize(12);
		cabTextDiasCorridos.setTextSize(12);
		cabTextAtraso.setTextSize(12);
		cabTextValorPagar.setTextSize(12);
		cabTextJuros.setTextSize(12);
		cabTextTotal.setTextSize(12);
		cabTextCobranca.setTextSize(12);
		textPedido.setTextSize(14);
		textData.setTextSize(14);
		textVencimento.setTextSize(14);
		textDiasCorridos.setTextSize(14);
		textAtrasoDiaUtil.setTextSize(14);
		textValorPagar.setTextSize(15);
		textJuros.setTextSize(15);
		textTotal.setTextSize(15);
		textCobranca.setTextSize(14);
		textTotalizador.setTextSize(14);
		// Always true for positions the list passes in, since childPosition runs from 0 to
		// getChildrenCount - 1.
		if (childPosition <= getChildrenCount(groupPosition) - 1) {
			// mostrando detalhes
			cabecalho.setVisibility(View.VISIBLE);
			// Paid status wins over lateness: details.days > 0 (PaymentConfirmListener sets it to
			// 1) gives green, otherwise negative daysOverdue() gives red, otherwise azul.
			if (((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.days > 0) {
				// pago
				textPedido.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textData.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textVencimento.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textDiasCorridos.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textAtrasoDiaUtil.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textValorPagar.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textJuros.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textTotal.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
				textCobranca.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.verde_suave));
			} else {
				if (((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).daysOverdue() < 0) {
					textPedido.setTextColor(
							ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textData.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textVencimento.setTextColor(
							ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textDiasCorridos.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textAtrasoDiaUtil.setTextColor(
							ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textValorPagar.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textJuros.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textTotal.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
					textCobranca.setTextColor(
							ContextResources.ColorLookup.getColor(context, R.color.vermelho_suave));
				} else {
					textPedido.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textData.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textVencimento.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textDiasCorridos.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textAtrasoDiaUtil.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textValorPagar.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textJuros.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textTotal.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
					textCobranca.setTextColor(ContextResources.ColorLookup.getColor(context, R.color.azul));
				}
			}
			double value;
			// The order number is order.orderNumber when positive, otherwise visitId. It is
			// formatted with width 8 and followed by the installment number.
			if (((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).dueInfo.order.orderNumber > 0) {
				value = ((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).dueInfo.order.orderNumber;
			} else {
				value = ((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).dueInfo.visitId;
			}
			textPedido.setText(AppUtils.formatWithZeros(value, 8) + "/" +
							   ((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.number);
			textData.setText(AppUtils.formatDateShort(((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).dueInfo.startDate));
			textVencimento.setText(
					AppUtils.formatDateShort(((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.paymentDate));
			// hoje starts as the current time and is replaced just below when endDate is set.
			Date hoje = new Date();
			int atrasoDias = 0;
			Installment installment = (Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition);
			// Elapsed days count from endDate when set, otherwise from the current time.
			if (installment.dueInfo.endDate == null) {

			} else {
				hoje = installment.dueInfo.endDate;
			}
			// validando datas
			InstallmentDetails eoqVencimento = null;
			eoqVencimento = installment.details;
			// verificando se é o mesmo dia
			if (AppUtils.formatDateTime(eoqVencimento.paymentDate)
					.equalsIgnoreCase(AppUtils.formatDateTime(hoje))) {
				atrasoDias = 0;
			} else {

				// The millisecond gap is divided by 86,400,000 ms per day, and the int cast
				// truncates toward zero; a positive result means paymentDate lies after hoje.
				// Non-negative results gain one day: 3.5 days after gives 302,400,000 / 86,400,000
				// = 3, shown as 4, while 1.5 days before gives -1 and stays -1.
				atrasoDias = (int) ((eoqVencimento.paymentDate.getTime() - hoje.getTime()) / (1000 * 60 * 60 * 24));
				if (atrasoDias >= 0) {
					atrasoDias++;
				}
			}
			// atraso
			textDiasCorridos.setText(AppUtils.formatWithZeros(atrasoDias, 4));
			textAtrasoDiaUtil.setText(
					AppUtils.formatWithZeros(((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).daysOverdue(),
											 4));
			// The total column is openAmount() plus details.fine, the same sum
			// PaymentLongClickListener rounds and offers as the payment ceiling.
			textValorPagar.setText(AppUtils.formatCurrency(
					((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).openAmount(), 2));
			textJuros.setText(AppUtils.formatCurrency(
					((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.fine, 2));
			textTotal.setText(AppUtils.formatCurrency(
					((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).openAmount() +
					((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.fine, 2));
			textCobranca.setText(((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).details.schedule.label);
			// Made visible before the branch because a recycled row may have had it hidden by the
			// non-overdue case below.
			layoutTotalizador.setVisibility(View.VISIBLE);
			// pegando outros totais
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				Customer kh = (Customer) groups.get(groupPosition);
				String texto = "Item(ns): " + Integer.toString(kh.installments.size());
				texto = texto + "  >  TOTAL: ";
				double soma = 0;
				for (int i = 0; i < kh.installments.size(); i++) {
					soma = soma + ((Installment) kh.installments.get(i)).details.amount;
				}
				texto = texto + AppUtils.formatCurrency(soma, 2);
				texto = texto + "  (-)  PAGTOS: ";
				soma = 0;
				for (int i = 0; i < kh.installments.size(); i++) {
					soma = soma + ((Installment) kh.installments.get(i)).paidAmount;
				}
				texto = texto + AppUtils.formatCurrency(soma, 2);
				texto = texto + "  (=)  A PAGAR: ";
				soma = 0;
				for (int i = 0; i < kh.installments.size(); i++) {
					soma = soma + ((Installment) kh.installments.get(i)).openAmount();
				}
				texto = texto + AppUtils.formatCurrency(soma, 2);
				texto = texto + "  (+) JUROS: ";
				soma = 0;
				for (int i = 0; i < kh.installments.size(); i++) {
					soma = soma + ((Installment) kh.installments.get(i)).details.fine;
				}
				texto = texto + AppUtils.formatCurrency(soma, 2);
				texto = texto + "  (=) TOTAL: ";
				// The closing figure comes from kh.sumAmounts(), the same value getGroupView shows
				// in txtValor, not from the sums built above.
				soma = kh.sumAmounts();
				texto = texto + AppUtils.formatCurrency(soma, 2);
				textTotalizador.setText(texto);
			} else {
				// Other children keep the footer only when overdue, where it shows the
				// business-day delay; non-overdue rows hide it entirely.
				if (((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).daysOverdue() >= 0) {
					textTotalizador.setText("");
					layoutTotalizador.setVisibility(View.GONE);
				} else {
					textTotalizador.setText("Atraso em dias úteis: " + AppUtils.formatWithZeros(
							((Installment) ((Customer) groups.get(groupPosition)).installments.get(childPosition)).daysOverdue(), 4));
				}
			}


			// A new listener is bound on every bind with the current positions and this row's
			// TextViews, replacing the one left from whatever installment the recycled row showed
			// before.
			textTotal.setOnLongClickListener(new PaymentLongClickListener(this, groupPosition, childPosition,
					textPedido, textData, textVencimento, textDiasCorridos, textAtrasoDiaUtil, textValorPagar,
					textJuros, textTotal, textCobranca));
		}

		// Child backgrounds alternate by position, so even children use branco and odd children
		// use amarelo_suave on both the row and its header.
		if(childPosition%2==0){
			v.setBackgroundColor(
					ContextResources.ColorLookup.getColor(context, R.color.branco));
			cabecalho.setBackground(ContextResources.DrawableLookup.getDrawable(context, R.drawable.branco));
		}else{
			v.setBackgroundColor(
					ContextResources.ColorLookup.getColor(context, R.color.amarelo_suave));
			cabecalho.setBackground(ContextResources.DrawableLookup.getDrawable(context, R.drawable.amarelo_suave));
		}



		return v;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		// Child rows are never selectable; the only interaction this adapter wires for them is the
		// long-press on the total column.
		return false;
	}
}
