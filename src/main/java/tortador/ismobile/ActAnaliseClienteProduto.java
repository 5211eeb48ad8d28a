/*
 * Runs a product analysis download for the order passed in the "pedido" extra. Pressing the sync
 * button checks for a network, shows a progress dialog and starts CarregarAnaliseProduto on a new
 * thread. That task gets this activity, a fresh list and the dialog. Without a network, only a
 * toast is shown. The "configuracao" extra is used only to build the WebServiceClient.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.CarregarAnaliseProduto;
import app.remote.WebServiceClient;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Order;

public class ActAnaliseClienteProduto extends Activity {
    public TextView             progressText;
    public ListView             listView;
    public WebServiceClient     webServiceClient;
    public Order                pedido;
    public Intent               intent;
    public ArrayList<Object>    items;
    public ImageButton          baixarBtn;

    {
        new Handler();
        pedido   = null;
        items    = new ArrayList<Object>();
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.atencao));

        alert.setMessage(getString(R.string.msg_deseja_sair)).setCancelable(false).setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }).setNegativeButton(getString(R.string.nao), new CancelDialogListener());

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_analise_cliente_produto);

        intent       = getIntent();

        pedido       = (Order)intent.getSerializableExtra("pedido");
        Config cnf   = (Config)intent.getSerializableExtra("configuracao");
        webServiceClient = new WebServiceClient(cnf);

        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progresso);

        // The inline progress bar starts hidden and the sync button starts shown; the download
        // reports progress through the progress dialog.
        progressBar.setVisibility(View.GONE);

        baixarBtn   = (ImageButton)findViewById(R.id.btn_sinc);

        baixarBtn.setVisibility(View.VISIBLE);
        baixarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Each press empties items before a new load, and the task gets its own new
                    // list rather than items.
                    items.clear();

                    ArrayList itens = new ArrayList();

                    // The network check comes before the dialog, so nothing is left showing when
                    // the device is offline.
                    if (AppUtils.isNetworkAvailable(ActAnaliseClienteProduto.this)) {
                        ProgressDialog progressDialog = ProgressDialog.show(ActAnaliseClienteProduto.this, ActAnaliseClienteProduto.this.getString(R.string.requisicao_web), ActAnaliseClienteProduto.this.getString(R.string.processando_requisicao));
                        new Thread(new CarregarAnaliseProduto(ActAnaliseClienteProduto.this, itens, progressDialog)).start();
                    } else {
                        AppUtils.showLongToast(ActAnaliseClienteProduto.this, ActAnaliseClienteProduto.this.getString(R.string.msg_falha_internet_off));
                    }
                }
            });

        TextView cabecalho   = (TextView)findViewById(R.id.txt_cabecalho);

        this.progressText 	 = ((TextView)findViewById(R.id.txt_progresso));

        listView = (ListView)findViewById(R.id.list_view);
    }

    /**
     * Closes the dialog and keeps the activity open.
     */
    public static final class CancelDialogListener implements DialogInterface.OnClickListener{
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
