package tortador.ismobile;

import android.app.ProgressDialog;
import android.util.Log;

import app.adapter.RelatorioPedidoAdapter;
import app.remote.ListXmlParser;
import app.sales.AppUtils;

/**
 * Fetches the list for the holder's seller code into holder.items. The status texts (through show),
 * dismissing the dialog and setting the adapter are posted through runOnUiThread.
 */
public final class ExtratoLoadRunnable implements Runnable {
    public final ProgressDialog dialogo;
    public final ActRelatorioPedido.SupervisorHolder holder;

    public ExtratoLoadRunnable(ActRelatorioPedido.SupervisorHolder holder, ProgressDialog progressDialog) {
        this.holder = holder;
        this.dialogo = progressDialog;
    }

    /** Posts text to processText on the UI thread, since run() works on a background thread. */
    public final void show(final String text) {
        AppUtils.setTextOnUiThread(this.holder.owner, this.holder.processText, text);
    }

    @Override
    public final void run() {
        try {
            show(this.holder.owner.getString(R.string.iniciando_processo));
            try {
                // A failed service check is only logged, and the fetch is still attempted.
                this.holder.owner.remoteApi.requestConfiguration();
            } catch (Exception exWSVerify) {
                Log.e("RecuperandoExtrato", exWSVerify.toString());
            }
            show(this.holder.owner.getString(R.string.verificando_info_serv));
            try {
                show(this.holder.owner.getString(R.string.sinc_autorizacao));
                try {
                    // On failure, items keeps its previous value and the exception text is shown
                    // in processText.
                    this.holder.items = this.holder.owner.remoteApi.fetchSalesSummary(new ListXmlParser(), this.holder.seller.code);
                    // Cleared only after a successful fetch.
                    show("");
                } catch (Exception exXMLList) {
                    show(exXMLList.toString());
                    Log.e("From XML", exXMLList.toString());
                }
            } catch (Exception scanWex) {
                show(scanWex.toString());
                Log.e("RecuperandoExtrato", scanWex.toString());
            }
        } catch (Exception ex) {
            show(ex.toString());
            Log.e("RecuperandoExtrato", ex.toString());
        }
        // Runs whether or not the fetch succeeded, so the dialog is always dismissed and the
        // adapter gets whatever items holds.
        this.holder.owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExtratoLoadRunnable.this.dialogo.dismiss();
                RelatorioPedidoAdapter adapter = new RelatorioPedidoAdapter(holder.owner, holder.items);
                holder.recyclerView.setAdapter(adapter);
                // notify the adapter's observers that the data changed
                adapter.notifyDataSetChanged();
            }
        });
    }
}
