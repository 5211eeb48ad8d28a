/*
 * Loads a list from the web service in the background and shows it through an OrderListAdapter.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground builds the service
 * URL from the configuration and calls the service. onPostExecute closes the dialog, parses the
 * XML reply into the adapter and refreshes it.
 */
package app.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedHashMap;
import java.util.Map;

import app.adapter.OrderListAdapter;

import app.sales.Config;

public final class RemoteListTask extends AsyncTask<Void, Void, String> {

    public ProgressDialog progressDialog;

    public final Context context;
    public final OrderListAdapter adapter;
    public final WebServiceClient api;
    public final int code;

    public RemoteListTask(Context context, OrderListAdapter adapter, WebServiceClient service, int code) {
        this.context = context;
        this.adapter = adapter;
        this.api = service;
        this.code = code;
    }

    @Override
    protected String doInBackground(Void... params) {

        api.requestConfiguration();
        Config settings = api.config;
        try {
            Map<String, Object> args = new LinkedHashMap<String, Object>();
            String serviceUrl;
            try {
                String address = null;
                // A connectionType of 0 selects localUrl and 1 selects remoteUrl, while any other
                // value leaves address null.
                switch (settings.connectionType) {
                    case 0: address = settings.localUrl; break;
                    case 1: address = settings.remoteUrl; break;
                }
                serviceUrl = address + settings.port + settings.updateServicePath;
                // A code of 0 sends no codigo argument.
                if (this.code != 0){
                    args.put("codigo",this.code);
                }
                settings.backupUrl = WebServiceClient.invokeService("getListaRecuperarPedidoCliente", serviceUrl, args, false);
            } catch (Exception inner) {
                // A failed call hands back null, never the reply of an earlier call.
                settings.backupUrl = null;
            }
        } catch (Exception outer) {
        }

        return settings.backupUrl;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // AsyncTask runs onPreExecute first, so progressDialog is already set here.
        progressDialog.dismiss();

        try{
            // If parsing fails, the adapter keeps its previous items, and the list is still
            // refreshed below.
            adapter.items = api.parseSalesOrders(new ListXmlParser(),result);
        } catch(Exception e2) { }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage("Carregando dados...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
}
