/*
 * Runs the order search on a worker thread. It refreshes the service configuration and reports
 * each stage through ActPedidoPesquisa.postStatus. When a backup URL is set, it sends a
 * getListaPedidos request for the typed id and stores the parsed items in results. The last status
 * is always posted with the enable flag true, whether or not the request succeeded.
 */
package tortador.ismobile;

import android.util.Log;

import app.remote.ListXmlParser;

public final class SearchRunnable implements Runnable {

	public SearchRunnable(SearchClickListener listener) {
		
		this.listener = listener;
	}
	public final SearchClickListener listener;

	@Override
	public final void run() {
		
		ActPedidoPesquisa activity = listener.activity;
		activity.postStatus(activity, "Pesquisar Iniciar...", false);
		activity.pedidoService.requestConfiguration();

		if (activity.pedidoService.config.backupUrl != null) {
			activity.postStatus(activity, activity.pedidoService.config.backupUrl, false);
		} else {
			activity.postStatus(activity, "Pesquisar Erro de conexao!", false);
		}
		if (activity.pedidoService.config.backupUrl != null) {
			activity.postStatus(activity, "Pesquisar pedido...", false);

			try	{
				ListXmlParser parser = new ListXmlParser();
				// A non-numeric or out-of-range id throws here. The exception is only logged,
				// results keep their previous contents, and the "Pesquisar Ok" status still
				// follows.
				int idPedido = Integer.parseInt(activity.editIdPesquisa.getText().toString());
				// The count is reset first, so a failed request leaves it at zero rather than at
				// the previous search's value.
				activity.pedidoService.count = 0;
				activity.pedidoService.count = parser.parseOrders(activity.pedidoService.sendRequest("getListaPedidos", false, false,activity.pedidoService.config.seller.code, idPedido, 0), false);
				activity.results = parser.items;
			} catch (Exception e) {
				Log.e("From XML", e.toString());
			}
			ActPedidoPesquisa.postStatus(activity, "Pesquisar Ok", true);
		} else {
			ActPedidoPesquisa.postStatus(activity, "Pesquisar Erro", true);
		}
	}
}
