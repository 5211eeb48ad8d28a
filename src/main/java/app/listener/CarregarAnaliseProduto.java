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
import app.sales.IntRange;
import app.sales.Product;
import app.store.AppDataStore;
import tortador.ismobile.ActAnaliseClienteProduto;
import tortador.ismobile.R;

import java.util.ArrayList;

public final class CarregarAnaliseProduto implements Runnable {

	public final ActAnaliseClienteProduto produto;
	public final ArrayList itens;
	public final ProgressDialog progresso;
	
	public CarregarAnaliseProduto(ActAnaliseClienteProduto produto, ArrayList itens, ProgressDialog progresso) {
		this.produto = produto;
		this.itens = itens;
		this.progresso = progresso;
	}

	@Override
	public void run() {
		try {
			show(produto.getString(R.string.iniciando_processo));
			try {
				produto.webServiceClient.requestConfiguration();
			} catch (Exception e) {
				Log.e("RecuperandoAutorizacao", e.toString());
			}
			show(produto.getString(R.string.verificando_info_serv));
			try {
				show(produto.getString(R.string.sinc_analise));
				try {
					ListXmlParser parser = new ListXmlParser();
					int codigoCliente = produto.pedido.customer.id;
					produto.webServiceClient.count = 0;
					produto.webServiceClient.count = parser.parseClientProducts(produto.webServiceClient.getClientProductAnalysis(codigoCliente));
					produto.items = parser.items;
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
		if (produto.items.size() == 0) {
			show(produto.getString(R.string.informacao_nao_encontrada));
		}
		for (Object o : produto.items) {
			IntRange ir = (IntRange) o;
			Product p = new Product();
			p.code = ir.start;
			p.flagged = false;
			AppDataStore dataStore = AppRepository.dataStore(produto);
			int productCode = p.code;
			Cursor cr = dataStore.database.rawQuery(
					"SELECT descricao FROM produto WHERE codigo = "+productCode, null);
			try {
				String desc = "Descrição não encontrada";
				if (cr.moveToNext()) {
					desc = cr.getString(0);
				}
				p.description = desc;
			} finally {
				cr.close();
			}
			for (Object o2 : produto.pedido.items) {
				Bet b = (Bet) o2;
				if (p.code == b.state.code) {
					p.flagged = true;
					break;
				}
			}
			itens.add(p);
		}
		produto.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progresso.dismiss();
				ArrayAdapter adapter = new ItemAnalysisAdapter(produto);
				adapter.clear();
				adapter.addAll(itens);
				produto.listView.setAdapter(adapter);
			}
		});
	}

	/** Shows the text in the screen's process line, on the UI thread, as views must be touched there. */
	private void show(final String text) {
		AppUtils.setTextOnUiThread(produto, produto.progressText, text);
	}
}
