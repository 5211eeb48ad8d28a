/*
 * Background task that fetches a customer's product analysis from the web service and turns each
 * returned entry into a Product. Each Product gets its local description and a flag for whether
 * the current order already holds it. The screen's list is then filled on the UI thread. Progress
 * text is posted through show() at each step, and every failure is caught and shown as text, so
 * the list step and the dialog dismissal still run after an error.
 */
package app.listener;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;
import android.widget.ArrayAdapter;

import app.adapter.ItemAnalysisAdapter;
import app.remote.ListXmlParser;
import app.sales.AppUtils;
import app.repository.AppRepository;
import app.sales.Bet;
import app.sales.ClientProduct;
import app.sales.Product;
import app.store.AppDataStore;
import tortador.ismobile.ActAnaliseClienteProduto;
import tortador.ismobile.R;

import java.util.ArrayList;

public final class CarregarAnaliseProduto implements Runnable {

	public final ActAnaliseClienteProduto activity;
	/**
	 * Filled by run() with one Product per analysis entry; the caller's list is appended to, not
	 * cleared.
	 */
	public final ArrayList itens;
	public final ProgressDialog progresso;
	
	public CarregarAnaliseProduto(ActAnaliseClienteProduto activity, ArrayList itens, ProgressDialog progresso) {
		this.activity = activity;
		this.itens = itens;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(activity.getString(R.string.iniciando_processo));
			try {
				// A failed configuration request is only logged; the analysis fetch is still
				// attempted.
				activity.webServiceClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoAutorizacao", e.toString());
			}
			show(activity.getString(R.string.verificando_info_serv));
			try {
				show(activity.getString(R.string.sinc_analise));
				try {
					ListXmlParser parser = new ListXmlParser();
					int codigoCliente = activity.pedido.customer.id;
					activity.webServiceClient.count = 0;
					// count gets the number of entries the parser read from the response, and the
					// parser's items become the screen's items; if this throws, items keep their
					// previous value.
					activity.webServiceClient.count = parser.parseClientProducts(activity.webServiceClient.getClientProductAnalysis(codigoCliente));
					activity.items = parser.items;
					show("");
				} catch (Exception e) {
					show(e.toString());
					Log.e("From XML", e.toString());
				}
			} catch (Exception e) {
				show(e.toString());
				Log.e("RecuperandoAutorizacao", e.toString());
			}
		} catch (Exception e) {
			show(e.toString());
			Log.e("RecuperandoAutorizacao", e.toString());
		}
		if (activity.items.size() == 0) {
			show(activity.getString(R.string.informacao_nao_encontrada));
		}
		for (Object o : activity.items) {
			ClientProduct ir = (ClientProduct) o;
			Product p = new Product();
			p.code = ir.productId;
			p.flagged = false;
			AppDataStore dataStore = AppRepository.dataStore(activity);
			int productCode = p.code;
			Cursor cr = dataStore.database.rawQuery(
					"SELECT descricao FROM produto WHERE codigo = "+productCode, null);
			try {
				// Fallback text used when the product code has no row in the local produto table.
				String desc = "Descrição não encontrada";
				if (cr.moveToNext()) {
					desc = cr.getString(0);
				}
				p.description = desc;
			} finally {
				cr.close();
			}
			// Flags the product when any item already in the current order carries the same code,
			// e.g. code 42 present in the order gives flagged = true.
			for (Object o2 : activity.pedido.items) {
				Bet b = (Bet) o2;
				if (p.code == b.state.code) {
					p.flagged = true;
					break;
				}
			}
			itens.add(p);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
				ArrayAdapter adapter = new ItemAnalysisAdapter(activity);
				adapter.clear();
				adapter.addAll(itens);
				activity.listView.setAdapter(adapter);
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(activity, activity.progressText, text);
	}
}
