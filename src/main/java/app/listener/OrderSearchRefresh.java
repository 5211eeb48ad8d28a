/*
 * Refreshes the order search screen. It sets the search button text to the message, and when
 * showResults is true it fills the header fields and item list from the last order in the
 * activity's results, or shows a toast if there are none. It reads and writes views, so it must
 * run on the UI thread.
 */
package app.listener;

import android.util.Log;
import android.view.View;

import app.text.TextBuilder;

import app.adapter.OrderItemAdapter;
import app.sales.AppUtils;
import app.sales.Bet;
import app.sales.Order;

import tortador.ismobile.ActPedidoPesquisa;
import tortador.ismobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderSearchRefresh implements Runnable {
	public final ActPedidoPesquisa activity;
	public final String message;
	public final boolean showResults;

	public OrderSearchRefresh(ActPedidoPesquisa activity, String message,
			boolean showResults) {
		super();
		this.activity = activity;
		this.message = message;
		this.showResults = showResults;
	}

	public final void run() {
		activity.searchButton.setText(message);
		if (showResults) {
			if (activity.results.size() > 0) {
				// Only the last entry of results is shown, so when there are several results the
				// earlier ones are ignored here.
				Order order = (Order) activity.results.get(activity.results
						.size() - 1);
				activity.edtId.setText(AppUtils.intToString(order.orderNumber));
				activity.edtIdPda.setText(AppUtils.intToString(order.sellerId));
				activity.edtData.setText(AppUtils.formatDateTime(order.orderDate));
				activity.edtCondicaoPagto
						.setText(order.paymentCondition.toString());
				activity.edtCliente.setText(order.customer.toString());
				activity.edtVendedor.setText(order.seller.toString());
				activity.edtTotais
						.setText("Total: "
								+ AppUtils.formatCurrency(order.totalValue(),
										2).trim() + " - Item(ns): "
								+ AppUtils.intToString(order.items.size())
								+ " - Qtd.Total: "
								+ AppUtils.formatCurrency(
										order.totalQuantity(), 2).trim());

				// Row 0 is a header built from string resources, so the adapter always has at
				// least one row, even for an order with no items.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				/* Header */
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("ProdutoId", activity
						.getString(R.string.cabecalho_item_id_produto));
				item.put("ProdutoDados", activity
						.getString(R.string.cabecalho_item_dados));
				list.add(item);
				/* Dados */
				for (Bet det : order.items) {
					item = new HashMap<String, String>();
					if (AppUtils.isLargeScreen(activity)) {
						item.put("ProdutoId", det.state.describe());
					} else {
						boolean isGreater = false;
						try {
							if (det.state.describe().length() > 25)
								isGreater = true;
						} catch (Exception e) {
							isGreater = false;
						}
						// On narrow screens a description over 25 characters is cut to its first
						// 25, so 30 characters become 25. An exception while measuring leaves the
						// description uncut.
						if (isGreater) {
							item.put("ProdutoId", det.state.describe()
									.substring(0, 25));
						} else {
							item.put("ProdutoId", det.state.describe());
						}
					}
					// The second line reads as the amount text, then perDay with two decimals,
					// then " = " and the computed total.
					StringBuilder builder = new StringBuilder();
					TextBuilder.appendAmount(det.base, 1, builder, " x ");
					item.put("ProdutoDados", builder
							.append(AppUtils.formatCurrency(det.perDay, 2))
							.append(" = ").append(det.computeTotal())
							.toString());

					list.add(item);
				}

				OrderItemAdapter adapter = new OrderItemAdapter(
						activity, activity, list,
						new String[] { "ProdutoId", "ProdutoDados" },
						new int[] { android.R.id.text1,
								android.R.id.text2 });
				activity.listaItens.setAdapter(adapter);
			} else {
				AppUtils.showLongToast(activity,
						activity.getString(R.string.msg_informacao_nao_encontrada));
			}
			// The progress bar is hidden only when results were requested, whether or not any were
			// found.
			activity.progressBar.setVisibility(View.INVISIBLE);
		}
		Log.i("Sincronizacao", message);
	}
}
