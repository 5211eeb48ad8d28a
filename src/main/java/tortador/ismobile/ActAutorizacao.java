/*
 * Requests and lists authorizations for the customer in the "cliente" extra. The send button reads
 * the radio group and calls requestAuthorization, which runs EnviarAutorizacao on a thread behind
 * a progress dialog. The refresh button does the same with SincronizarAutorizacao. Both need a
 * network, and both tasks receive this activity. Long-pressing a Registration whose login is "OK"
 * makes its customer the current order's customer in the session and finishes with -1.
 */
package tortador.ismobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.listener.EnviarAutorizacao;
import app.listener.SincronizarAutorizacao;
import app.remote.WebServiceClient;
import app.repository.AppRepository;
import app.sales.AppUtils;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Registration;

public class ActAutorizacao extends Activity {
    public ListView               listView;
    public View                   headerView;
    public Intent                 intent;
    public Config                 config;
    public RadioGroup             radioGroup;
    public Customer               cliente;
    public ArrayList<Object>      items             = new ArrayList<Object>();
    public WebServiceClient       webServiceClient;
    public TextView               processText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizacao);

        listView 	   = (ListView)findViewById(R.id.listView);

        // The header is added to the list, so it takes position 0 and every entry's position is
        // one higher.
        headerView = getLayoutInflater().inflate(R.layout.row_controle_pedido_cabecalho, null);

        TextView header = (TextView)this.headerView.findViewById(R.id.txtHeader);

        header.setText("Solicitar Autorização");

        this.listView.addHeaderView(this.headerView);

        this.intent    = getIntent();

        cliente        = (Customer)this.intent.getSerializableExtra("cliente");
        config         = (Config)intent.getSerializableExtra("configuracao");

        TextView       txtCliente = (TextView)findViewById(R.id.txt_cliente);

        txtCliente.setText(cliente.toString());

        radioGroup    = (RadioGroup)findViewById(R.id.radio_group);

        Button        btnConfirmar     = (Button)findViewById(R.id.btn_enviar);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // With no radio button checked, the id matches neither case and nothing is sent.
                int selectedId = ActAutorizacao.this.radioGroup.getCheckedRadioButtonId();

                switch (selectedId){
                    case(R.id.rdb_checkin):{
                        // Check-in sends credit FALSE; collection (rdb_cobranca) sends TRUE.
                        requestAuthorization(ActAutorizacao.this, Boolean.FALSE);

                        break;
                    }
                    case(R.id.rdb_cobranca):{
                        requestAuthorization(ActAutorizacao.this, Boolean.TRUE);

                        break;
                    }
                }
            }
        });

        Button        btnAtualizar     = (Button)findViewById(R.id.btn_atualizar);

        btnAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            if (AppUtils.isNetworkAvailable(ActAutorizacao.this)) {
                ProgressDialog progressDialog = ProgressDialog.show(ActAutorizacao.this, ActAutorizacao.this
                        .getString(R.string.requisicao_web), ActAutorizacao.this
                        .getString(R.string.processando_requisicao));
                new Thread(new SincronizarAutorizacao(ActAutorizacao.this, progressDialog)).start();
            } else {
                AppUtils.showLongToast(ActAutorizacao.this, ActAutorizacao.this.getString(R.string.msg_falha_internet_off));
            }
            }
        });

        // The client is ready before any click can arrive, because clicks are handled only after
        // onCreate returns.
        webServiceClient = new WebServiceClient(config);

        processText = ((TextView)findViewById(R.id.txt_processo));

        processText.setText("");

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 	{
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) return false; // the header row holds no entry
                // The login check ignores case, so "ok" passes as well as "OK".
                if (position >= 0 &&
                        (((Registration)parent.getItemAtPosition(position)).login.equalsIgnoreCase("OK"))) {
                    Customer cliente = ((Registration)parent.getItemAtPosition(position)).profile;
                    // The profile is replaced by the customer record stored through the DAO. The
                    // registration's email is then copied onto that record before it goes into the
                    // session.
                    cliente = AppRepository.getCustomerDao(ActAutorizacao.this).find(cliente);
                    cliente.emailAddress = ((Registration)parent.getItemAtPosition(position)).email;

                    AppRepository.getSession(ActAutorizacao.this).currentOrder.customer = cliente;

                    ActAutorizacao.this.setResult(-1);
                    ActAutorizacao.this.finish();
                } else {
                    AppUtils.showLongToast(ActAutorizacao.this, ActAutorizacao.this.getString(R.string.msg_nao_autorizado));
                    // 0 is RESULT_CANCELED. The activity stays open, so another entry can still be
                    // chosen.
                    ActAutorizacao.this.setResult(0);
                    } return false; }
        });
    }

    /**
     * Static and given the activity explicitly. Without a network it shows a toast and does not
     * create the dialog or the thread.
     */
    public static void requestAuthorization(ActAutorizacao activity, Boolean credit) {
        if (AppUtils.isNetworkAvailable(activity)) {
            ProgressDialog progressDialog = ProgressDialog.show(activity, activity.getString
                    (R.string.requisicao_web), activity.getString
                    (R.string.processando_requisicao));
            new Thread(new EnviarAutorizacao(activity, credit, progressDialog)).start();
        } else {
            AppUtils.showLongToast(activity, activity.getString(R.string
                    .msg_falha_internet_off));
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sair, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The exit item finishes with RESULT_CANCELED.
            case R.id.act_sair:
                this.setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }


        return super.onContextItemSelected(item);
    }
}
