/*
 * Drives the sync screen: the user picks a data category in a spinner and a local or remote
 * connection, then sends pending client, order and related records to a web service, or pulls
 * reference tables from it into the local DAOs. Each network action first checks connectivity and
 * shows a progress dialog. It then runs the exchange on a new background thread through the shared
 * WebServiceClient, and closes the dialog through runOnUiThread at the end. Progress text goes
 * back to the on-screen list through postStatus, which queues work on a Handler created with the
 * activity. The Config read from the intent is handed to the WebServiceClient, and the radio
 * buttons and the receive loop also write to it.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.adapter.SpinnerStatusAdapter;

import app.listener.AppUpdateListener;
import app.listener.CancelClickListener;
import app.listener.DismissDialogListener;
import app.listener.LogMessageTask;
import app.listener.OrderSequenceCheckTask;
import app.listener.SalesHistoryListener;
import app.listener.StatementSyncCancelListener;
import app.listener.StatementSyncListener;
import app.listener.VersionCheckTask;

import app.sales.AppUtils;
import app.sales.Config;
import app.sales.FtpUpdater;
import app.sales.Session;

import app.remote.ListXmlParser;
import app.remote.WebServiceClient;

import app.store.ClientDao;

import app.repository.AppRepository;
import location.LocationHelper;

/**
 * Activity de sincronizacao.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActSincronizacao extends Activity {

    /**
     * Built in onCreate from the intent's Config and reused by every send and fetch; its xml field
     * holds the payload for the next sendRequest, so each step assigns it immediately before
     * sending.
     */
    public WebServiceClient syncClient;
    /**
     * Read from the intent extra "configuracao"; connectionType is 0 for local and 1 for remote
     * and is kept in step with the radio group, and sincronizar sets backupUrl to "" when one of
     * categories 1 to 15 fails.
     */
    public Config config;
    public FtpUpdater ftpUpdater;
    /**
     * Backs the status list, which starts with a single hint line; tapping a row shows its text in
     * a long toast.
     */
    public SpinnerStatusAdapter statusAdapter;
    public ListView listView;
    /**
     * Its selected position chooses what sincronizar runs: 0 runs every category block, and any
     * other index runs only the block with that number.
     */
    public Spinner categorySpinner;
    public RadioGroup modeGroup;
    /**
     * Stays 0 until the user types a number in the extrato-remessa prompt; a value above 0
     * switches that menu item to its confirmation dialog.
     */
    public int nfeNumber = 0;
    /**
     * When not empty, the extrato-remessa menu item opens ActExtratoRemessa with this list as the
     * "lista" extra instead of asking anything.
     */
    public ArrayList<Object> remessaList = new ArrayList<>();

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * work posted to it runs on the UI thread; postStatus relies on this to let background threads
     * update the list.
     */
    public final Handler handler = new Handler();
    public final String[] categories = {"Todos", "Cidade", "Cliente", "Grupo", "SubGrupo", "Fabricante", "Produto",
            "Condicao de pagamento", "Tabela de preco", "Perde/ganha", "Preco de produto",
            "Cobranca", "Mensagens", "Relatorio", "Motivo nao tendimento", "Metas", "Meta pedido",
            "Rota", "Configura\u00e7\u00e3o do vendedor", "Conta", "Analise", "Modelo",
            "Desempenho equipe", "Desempenho vendedor", "Atacado/Varejo", "Empresa", "Produto Analise"};

    /**
     * A value of 0 means no fix yet: onCreate retries the lookup when either coordinate is exactly
     * 0, and EnviarPedido sends whatever values are held here along with the orders.
     */
    public double latitude = 0;
    public double longitude = 0;
    /**
     * Written by the team-performance step of sincronizar and read by the seller-performance step
     * after it; as a field it keeps its last value, so running category 23 alone uses the result
     * of an earlier run, or false if there was none.
     */
    public boolean equipeVazia = false;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacao);

        ftpUpdater = new FtpUpdater();
        config = (Config) getIntent().getSerializableExtra("configuracao");
        syncClient = new WebServiceClient(config);

        statusAdapter = new SpinnerStatusAdapter(this, new ArrayList<String>());
        listView = (ListView) findViewById(R.id.listViewSinc);
        listView.setAdapter(statusAdapter);
        // The hint stays the only row until the first postStatus call.
        statusAdapter.add(getString(R.string.msg_pressione_menu));

        categorySpinner = (Spinner) findViewById(R.id.cmbSincronizar);
        // The spinner positions come straight from categories, so the selected index is the number
        // sincronizar compares against.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categorySpinner.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.showLongToast(ActSincronizacao.this, statusAdapter.getItem(position));
            }
        });

        // The same variable is reused for all three buttons; each button gets its own listener
        // before the variable is reassigned.
        Button btnSalvar = findViewById(R.id.btn_enviar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSincronizacao.this.EnviarPedido(listView);
            }
        });

        btnSalvar = findViewById(R.id.btn_receber);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSincronizacao.this.sincronizar(listView);
            }
        });

        btnSalvar = findViewById(R.id.btn_enviar_cliente);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transmitirCliente(listView);
            }
        });

        modeGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        // Writes straight into config, so the choice applies to requests made after the change;
        // any checked id other than rdbLocal counts as remote (1).
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rdbLocal) {
                    config.connectionType = 0;
                } else {
                    config.connectionType = 1;
                }
            }
        });

        // Checking a button here can fire the listener above, which only writes back the value
        // config already holds, so the radio group and config start out in agreement.
        if (config.connectionType == 0) {
            modeGroup.check(R.id.rdbLocal);
        } else {
            modeGroup.check(R.id.rdbRemota);
        }

        //--Obtendo LatLong
        if ((ContextCompat.checkSelfPermission(this
                , android.Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            //Permission Not Granted, request it!
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        // requestPermissions above only starts the system prompt and returns at once; nothing here
        // waits for the answer, so the location reads below run with whatever permission is
        // already granted.
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, the location settings screen is opened on top, and onCreate still goes on
        // to read a location.
        if (!enabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

        // The constructor provides a first latitude and longitude; a zero in either one is treated
        // as no fix.
        LocationHelper lh = new LocationHelper(this);
        this.latitude = lh.latitude;
        this.longitude = lh.longitude;

        // Example: a first read of (0, -46.6) still counts as missing because latitude is 0, so
        // atualizarLocalizacao runs once and both values are read again; whatever that second read
        // returns is kept, with no further retry.
        if (this.latitude == 0 || this.longitude == 0) {
            lh.atualizarLocalizacao();
            this.latitude = lh.latitude;
            this.longitude = lh.longitude;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions_sincronizacao, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.act_sair_sinc:
                finish();
                return true;
            case R.id.act_atualizar_dados:
                // The receive, send and client-transmit entries call the same methods as the three
                // buttons, passing listView only to fill the View argument.
                sincronizar(listView);
                return true;
            case R.id.act_enviar_pedido:
                EnviarPedido(listView);
                return true;
            case R.id.act_transmitir_cliente:
                transmitirCliente(listView);
                return true;
            case R.id.act_atualizar_config:
                if (AppUtils.isNetworkAvailable(this)) {
                    // The progress dialog is shown before the confirmation dialog, and both the
                    // positive AppUpdateListener and the negative DismissDialogListener are handed
                    // it, so they are the ones left holding it.
                    final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                            getString(R.string.processando_requisicao));

                    AppUtils.createConfirmDialog(this, R.string.titulo_dialog_atencao, R.string.msg_baixa_conf_remota,
                            new AppUpdateListener(this, dialog), new DismissDialogListener(dialog)).show();
                } else {
                    AppUtils.showLongToast(this, getResources().getString(R.string.msg_falha_internet_off));
                }
                return true;
            case R.id.act_verificar_seq_pedido_vend:
                if (AppUtils.isNetworkAvailable(this)) {
                    final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                            getString(R.string.processando_requisicao));
                    // The dialog is handed to the task, which runs on its own thread; nothing in
                    // this method dismisses it.
                    new Thread(new OrderSequenceCheckTask(this, dialog)).start();
                } else {
                    AppUtils.showLongToast(this, getString(R.string.msg_falha_internet_off));
                }
                return true;
            case R.id.act_verificar_versao:
                if (AppUtils.isNetworkAvailable(this)) {
                    final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                            getString(R.string.processando_requisicao));
                    // As with the sequence check, the dialog goes to VersionCheckTask on a new
                    // thread and is not dismissed here.
                    new Thread(new VersionCheckTask(this, dialog)).start();
                } else {
                    AppUtils.showLongToast(this, getResources().getString(R.string.msg_falha_internet_off));
                }
                return true;
            case R.id.act_recuperar_historico_venda:
                // Because of setCancelable(false), the dialog closes only through the Sim or Nao
                // buttons; the history request itself is left to SalesHistoryListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.atencao));
                builder.setMessage(getString(R.string.msg_atualizar_historico_venda))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.sim), new SalesHistoryListener(this))
                        .setNegativeButton(getString(R.string.nao), new CancelClickListener());
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case R.id.act_recuperar_extrato_remessa:
                // Three-way choice: a loaded list opens the statement screen; otherwise a known
                // NF-e number above 0 asks to fetch the statement; otherwise the user is prompted
                // for the number. The prompt only stores the number, so the user picks the item
                // again to reach the second branch.
                if (this.remessaList.size() > 0) {
                    Intent intent = new Intent(this, ActExtratoRemessa.class);
                    intent.putExtra("lista", remessaList);
                    startActivityForResult(intent, RESULT_OK);
                } else if (this.nfeNumber > 0) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(getString(R.string.atencao));
                    alertDialog.setMessage(getString(R.string.msg_atualizar_extrato_remessa));
                    alertDialog.setCancelable(false).setPositiveButton(getString(R.string.sim), new StatementSyncListener(this));
                    alertDialog.setNegativeButton(getString(R.string.nao), new StatementSyncCancelListener());
                    alertDialog.create().show();
                } else {
                    final AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
                    alert2.setTitle(getString(R.string.msg_informe_numero_nfe));
                    alert2.setMessage(getString(R.string.msg_informe_repita));
                    final EditText input = new EditText(this);
                    // The numeric input type limits the keyboard to digits.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert2.setView(input);
                    alert2.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty field leaves nfeNumber unchanged; typing 1234 stores 1234
                            // after the trim, and the next selection of this menu item shows the
                            // confirmation branch.
                            if (input.getText().length() > 0) {
                                ActSincronizacao.this.nfeNumber = AppUtils.parseInt(input.getText().toString().trim());
                            }
                            dialog.dismiss();
                        }
                    });
                    alert2.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Transmite o cadastro do cliente para o servidor.
     */
    public void transmitirCliente(View view) {
        // Sends new client records: loadNewClients fills the DAO's clients list, a getConfiguracao
        // request goes out first, and then the built XML is sent as setClienteParam with the
        // seller code. A numeric reply is taken as success.
        if (AppUtils.isNetworkAvailable(this)) {
            final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                    getString(R.string.processando_requisicao));

            // Network and database work run on this thread; the dialog is closed through
            // runOnUiThread after the try/catch, so it closes both on the normal path and when an
            // Exception is caught.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String ret = "";
                        // The size check below reads clients through another getClientDao call, so
                        // it sees this load only if that call returns the same DAO.
                        AppRepository.getClientDao(ActSincronizacao.this).loadNewClients();

                        if (AppRepository.getClientDao(ActSincronizacao.this).clients.size() > 0) {
                            // The first status of the run passes true for the clear flag.
                            postStatus(ActSincronizacao.this, true, getString(R.string.iniciando_processo));
                            try {
                                // A failure of this first request is only logged, and the client
                                // send is still attempted.
                                syncClient.sendRequest("getConfiguracao", true, true, 0, 0, 0);
                            } catch (Exception ex) {
                                Log.e("EnviarCliente", ex.toString());
                            }
                            postStatus(ActSincronizacao.this, false, getString(R.string.sinc_env_cliente));
                            try {
                                syncClient.xml = AppRepository.getClientDao(ActSincronizacao.this).buildClientXml(config);
                                ret = syncClient.sendRequest("setClienteParam", true, false, syncClient.config.seller.code, 0, 0);
                            } catch (Exception ex) {
                                Log.e("EnviarCliente", ex.toString());
                                // null marks a failed send; just below it becomes the connection
                                // error text, so the status line always has a message.
                                ret = null;
                            }
                            if (ret == null) ret = getString(R.string.erro_conexao_nao_iniciada);
                            // Example: a reply of "4512" is numeric, so every row of cliente_pda
                            // gets enviado = 1 (null where clause) and the status reads "CODIGO DO
                            // NOVO CLIENTE: 4512"; any other reply text is shown unchanged and no
                            // row is marked.
                            if (AppUtils.isNumeric(ret)) {
                                // Marca os clientes cadastrados no aparelho como enviados
                                ClientDao clientDao = AppRepository.getClientDao(ActSincronizacao.this);
                                ContentValues values = new ContentValues();
                                values.put("enviado", Integer.valueOf(1));
                                clientDao.database.update("cliente_pda", values, null, null);
                                ret = "CODIGO DO NOVO CLIENTE: " + ret;
                            }
                            postStatus(ActSincronizacao.this, false, ret);

                        } else {
                            // With no new clients, no request is made at all.
                            postStatus(ActSincronizacao.this, true, getString(R.string.erro_nao_existe_cadastro));
                        }
                        // Posted on both branches; only an exception that reaches the outer catch
                        // replaces it with the exception text.
                        postStatus(ActSincronizacao.this, false, getString(R.string.conexao_concluida));
                    } catch (Exception ex) {
                        postStatus(ActSincronizacao.this, false, ex.toString());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            AppUtils.showLongToast(this, getResources().getString(R.string.msg_falha_internet_off));
        }
    }

    /**
     * Envia os pedidos e dados referentes ao cliente para o servidor.
     */
    public void EnviarPedido(View view) {
        // Four independent uploads run in a fixed order on one background thread: orders,
        // non-positivação records, seller preferences and receivable baixas. A failed step is
        // posted to the list and the next step still runs. Local data is marked or cleared only
        // after that step's own success reply.
        if (AppUtils.isNetworkAvailable(this)) {
            final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                    getString(R.string.processando_requisicao));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String ret = "";
                    try {
                        // loadOrders fills the DAO's orders list, which the order step reads back
                        // through another getOrderDao call; the flags are config.skipBlockedOrders
                        // and a fixed true.
                        AppRepository.getOrderDao(ActSincronizacao.this).loadOrders(config.skipBlockedOrders, true);
                        postStatus(ActSincronizacao.this, true, getString(R.string.iniciando_processo));
                        try {
                            syncClient.sendRequest("getConfiguracao", true, true, 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("EnviarPedido", ex.toString());
                            // The exception text is shown with the XmlPullParserException class
                            // prefix removed.
                            postStatus(ActSincronizacao.this, false, ex.toString().replaceAll("org.xmlpull.v1.XmlPullParserException:", ""));
                        }

                        //--Pedidos
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_env_pedido));
                        // No request is sent when there are no orders; ret then stays "" and
                        // nothing is posted for this step.
                        if (AppRepository.getOrderDao(ActSincronizacao.this).orders.size() > 0) {
                            try {
                                syncClient.xml = AppRepository.getOrderDao(ActSincronizacao.this).buildOrdersXml(config, latitude, longitude, getResources().getString(R.string.versao));
                                ret = syncClient.sendRequest("inserir", true, false, 0, 0, 0);
                            } catch (Exception ex) {
                                Log.e("EnviarPedido", ex.toString());
                                ret = null;
                            }
                            if (ret == null) ret = getString(R.string.erro_conexao_nao_iniciada);
                            // An empty reply is neither marked nor posted. Success here is a
                            // case-sensitive prefix: "Ok" or "Ok 3 pedidos" marks the orders sent,
                            // while "OK" or "ok" is posted as an error; the later steps compare
                            // with equalsIgnoreCase instead.
                            if (!ret.isEmpty()) {
                                if (ret.startsWith("Ok")) {
                                    AppRepository.getOrderDao(ActSincronizacao.this).markAsSent();
                                } else {
                                    postStatus(ActSincronizacao.this, false, ret);
                                }
                            }
                        }

                        //--Não Positivação
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_env_cli_nao_pos));
                        // Unlike orders, this step has no size check, so the request goes out even
                        // when the loaded list is empty.
                        ArrayList lista = AppRepository.getClientDao(ActSincronizacao.this).loadNaoPositivacao();
                        try {
                            syncClient.xml = AppRepository.getClientDao(ActSincronizacao.this).buildNaoPositivacaoXml(config, lista);
                            ret = syncClient.sendRequest("inserirNaoPositivacao", true, false, 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("EnviarNaoPositivacao", ex.toString());
                            // Resetting ret matters because all four steps share it: if the orders
                            // reply was "Ok" and this send threw without the reset, the
                            // equalsIgnoreCase test below would still see "Ok" and delete the
                            // local records.
                            ret = null;
                        }
                        if (ret == null) ret = getString(R.string.erro_conexao_nao_iniciada);
                        if (ret.equalsIgnoreCase("Ok")) {
                            // deleteNaoPositivacao runs only on an "Ok" reply in any letter case;
                            // any other text, including the connection error, is posted and the
                            // delete is skipped.
                            AppRepository.getClientDao(ActSincronizacao.this).deleteNaoPositivacao(null);
                        } else {
                            postStatus(ActSincronizacao.this, false, ret);
                        }

                        //--ENVIANDO CONFIGURACAO PREFERENCIA
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_env_configuracao));
                        try {
                            // Errors while building the XML are caught together with send errors,
                            // so both end up as the connection error text.
                            syncClient.xml = AppRepository.getSellerConfigurationDao(ActSincronizacao.this).getSettings().toXml();
                            ret = syncClient.sendRequest("enviarConfiguracaoVendedor", true, false, 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("EnviarConfiguracao", ex.toString());
                            ret = null;
                        }
                        if (ret == null) ret = getString(R.string.erro_conexao_nao_iniciada);
                        // Nothing local changes for this step; only a reply other than "Ok" is
                        // posted.
                        if (!ret.equalsIgnoreCase("Ok")) {
                            postStatus(ActSincronizacao.this, false, ret);
                        }

                        //--ENVIANDO BAIXAS
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_env_baixas));
                        //--ENVIANDO CONTAS RECEBER
                        ArrayList<Object> lstContaReceber = AppRepository.getReceivableDao(ActSincronizacao.this).getBaixas();
                        try {
                            syncClient.xml = AppRepository.getReceivableDao(ActSincronizacao.this).buildXml(config, lstContaReceber);
                            ret = syncClient.sendRequest("enviarBaixaContaReceber", true, false, 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("EnviarBaixas", ex.toString());
                            ret = null;
                        }
                        if (ret == null) ret = getString(R.string.erro_conexao_nao_iniciada);
                        if (ret.equalsIgnoreCase("Ok")) {
                            // An "Ok" reply in any case deletes every row of baixa_parcela (null
                            // where clause); any other reply is posted and the table is left as it
                            // is.
                            AppRepository.getReceivableDao(ActSincronizacao.this).database.delete("baixa_parcela", null, null);
                        } else {
                            postStatus(ActSincronizacao.this, false, ret);
                        }

                        // Not reached when an exception leaves the outer try; the exception text
                        // is posted instead.
                        postStatus(ActSincronizacao.this, false, getString(R.string.conexao_concluida));
                    } catch (Exception ex) {
                        postStatus(ActSincronizacao.this, false, ex.toString());
                    }
                    // Queued after the try/catch, so the progress dialog closes whether the run
                    // finished or an Exception was caught.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            AppUtils.showLongToast(this, getResources().getString(R.string.msg_falha_internet_off));
        }
    }

    /**
     * Gerencia o recebimento de dados do servidor.
     */
    public void sincronizar(View view) {
        // The category is read on the UI thread before the worker starts, so the whole run uses
        // the selection made at tap time even if the spinner changes meanwhile.
        final int position = categorySpinner.getSelectedItemPosition();

        if (AppUtils.isNetworkAvailable(this)) {
            final ProgressDialog dialog = ProgressDialog.show(ActSincronizacao.this, getString(R.string.requisicao_web),
                    getString(R.string.processando_requisicao));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    postStatus(ActSincronizacao.this, true, getString(R.string.iniciando_processo));
                    postStatus(ActSincronizacao.this, false, getString(R.string.sinc_configuracao));
                    // requestConfiguration runs before any category, and its backupUrl is shown as
                    // a status line; a null value shows the connection error text instead.
                    syncClient.requestConfiguration();

                    String ret = syncClient.config.backupUrl;
                    postStatus(ActSincronizacao.this, false, ret == null ? getString(R.string.erro_conexao_nao_iniciada) : ret);

                    // Each block below follows one pattern: it runs when position is 0 or its own
                    // index, fetches a list with a new ListXmlParser, and saves it together with
                    // syncClient.count as read after the fetch. Blocks run in index order, and a
                    // failure is logged without stopping the later blocks.
                    if (position == 0 || position == 1) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_cidade));
                        try {
                            ArrayList<Object> list = syncClient.fetchCities(new ListXmlParser());
                            AppRepository.getCityDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            // Categories 1 to 15 clear config.backupUrl on failure; categories 16
                            // to 26 only log.
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 2) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_cliente));
                        ret = "";
                        try {
                            ArrayList<Object> list = syncClient.fetchClients(new ListXmlParser());
                            // saveAllClients returns text that is posted when it differs from the
                            // literal assigned above; a failed fetch leaves that literal in place,
                            // so nothing is posted.
                            ret = AppRepository.getClientDao(ActSincronizacao.this).saveAllClients(list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                        // This compares references, not contents. The only literal "" this can
                        // match is the one assigned above.
                        if (ret != "") {
                            postStatus(ActSincronizacao.this, false, ret);
                        }
                    }

                    if (position == 0 || position == 3) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_grupo));
                        try {
                            ArrayList<Object> list = syncClient.fetchGroups(new ListXmlParser());
                            AppRepository.getGroupDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 4) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_subgrupo));
                        try {
                            ArrayList<Object> list = syncClient.fetchSubGroups(new ListXmlParser());
                            AppRepository.getSubGroupDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 5) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_fabricante));
                        try {
                            ArrayList<Object> list = syncClient.fetchManufacturers(new ListXmlParser());
                            AppRepository.getManufacturerDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 6) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_produto));
                        try {
                            ArrayList<Object> list = syncClient.fetchProducts(new ListXmlParser());
                            AppRepository.getProductDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 7) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_cond_pagto));
                        try {
                            ArrayList<Object> list = syncClient.fetchPaymentConditions(new ListXmlParser());
                            AppRepository.getPaymentConditionDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 8) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_tabela_preco));
                        try {
                            ArrayList<Object> list = syncClient.fetchPriceTables(new ListXmlParser());
                            AppRepository.getPriceTableDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 9) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_perde_ganha));
                        try {
                            ArrayList<Object> list = syncClient.fetchLostWonPriceTables(new ListXmlParser());
                            AppRepository.getLostWonDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 10) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_preco_prod));
                        try {
                            ArrayList<Object> list = syncClient.fetchPriceList(new ListXmlParser());
                            AppRepository.getProductPriceDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 11) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_cobranca));
                        try {
                            ArrayList<Object> list = syncClient.fetchCollections(new ListXmlParser());
                            // Cobranca data is saved through the receivable DAO, the same DAO
                            // EnviarPedido reads baixas from.
                            AppRepository.getReceivableDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 12) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_mensagem));
                        try {
                            ArrayList<Object> list = syncClient.fetchMessages(new ListXmlParser());
                            AppRepository.getMessageDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 13) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_relatorio));
                        try {
                            ArrayList<Object> list = syncClient.fetchSellerReport(new ListXmlParser());
                            AppRepository.getReportDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 14) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_motivo));
                        try {
                            ArrayList<Object> list = syncClient.fetchNonServiceReasons(new ListXmlParser());
                            AppRepository.getNonServiceReasonDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 15) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_metas));
                        try {
                            ArrayList<Object> list = syncClient.fetchGoals(new ListXmlParser());
                            AppRepository.getGoalDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                            config.backupUrl = "";
                        }
                    }

                    if (position == 0 || position == 16) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_meta_pedido));
                        try {
                            ArrayList<Object> list = syncClient.fetchOrderGoals(new ListXmlParser());
                            AppRepository.getOrderGoalDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 17) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_rota));
                        try {
                            ArrayList<Object> list = syncClient.fetchRoutes(new ListXmlParser());
                            AppRepository.getRouteDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 18) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_configuracao));
                        try {
                            ArrayList<Object> list = syncClient.fetchConfiguration(new ListXmlParser());
                            // The second argument is true when Session.getInstance().loggedIn is
                            // false.
                            AppRepository.getSellerConfigurationDao(ActSincronizacao.this).saveConfiguration(list, !Session.getInstance().loggedIn);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 19) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_conta));
                        try {
                            ArrayList<Object> list = syncClient.fetchAccounts(new ListXmlParser());
                            AppRepository.getAccountDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 20) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_analise));
                        try {
                            ArrayList<Object> list = syncClient.fetchClientProductAnalysisList(new ListXmlParser());
                            // Category 20 saves through ProductDao.saveAnalysis, while category 26
                            // uses saveProductAnalysis on the same DAO.
                            AppRepository.getProductDao(ActSincronizacao.this).saveAnalysis(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 21) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_modelo));
                        try {
                            ArrayList<Object> list = syncClient.fetchModels(new ListXmlParser());
                            AppRepository.getModelDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 22) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_desempenho_equipe));
                        // Declared outside the try so the test after the catch can tell a failed
                        // fetch (null) from an empty reply.
                        ArrayList<Object> list = null;
                        try {
                            list = syncClient.fetchTeamPerformance(new ListXmlParser());
                            // Team rows are saved with the flag fixed to true.
                            AppRepository.getPerformanceDao(ActSincronizacao.this).savePerformance(list, true, syncClient.count);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                        // Example: an empty list gives true, 5 rows give false, and a thrown fetch
                        // leaves list null and gives false. Category 23 reads this value, so this
                        // block must stay before it.
                        equipeVazia = list != null && list.size() == 0;
                    }

                    if (position == 0 || position == 23) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_desempenho_vendedor));
                        try {
                            ArrayList<Object> list = syncClient.fetchSellerTeamPerformance(new ListXmlParser());
                            // Seller rows pass equipeVazia as the flag, so they are saved with
                            // true only when the team fetch just returned, or last returned, an
                            // empty list.
                            AppRepository.getPerformanceDao(ActSincronizacao.this).savePerformance(list, equipeVazia, syncClient.count);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 24) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_atacado_varejo));
                        try {
                            ArrayList<Object> list = syncClient.fetchWholesaleRetail(new ListXmlParser());
                            AppRepository.getWholesaleRetailDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 25) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_empresa));
                        try {
                            ArrayList<Object> list = syncClient.fetchCompanies(new ListXmlParser());
                            AppRepository.getCompanyDao(ActSincronizacao.this).save(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }

                    if (position == 0 || position == 26) {
                        postStatus(ActSincronizacao.this, false, getString(R.string.sinc_produto_analise));
                        try {
                            ArrayList<Object> list = syncClient.fetchProductAnalysis(new ListXmlParser());
                            AppRepository.getProductDao(ActSincronizacao.this).saveProductAnalysis(syncClient.count, list);
                        } catch (Exception ex) {
                            Log.e("From XML", ex.toString());
                        }
                    }


                    // Posted after all selected blocks, whether each one succeeded or not.
                    postStatus(ActSincronizacao.this, false, getString(R.string.conexao_concluida));
                    // The dialog closes only after every selected category has been attempted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }).start();
        } else {
            AppUtils.showLongToast(this, getResources().getString(R.string.msg_falha_internet_off));
        }
    }

    /**
     * Agenda a exibicao de uma mensagem de status na lista da tela.
     */
    public static void postStatus(ActSincronizacao activity, boolean clear, String message) {
        // Static, so the background Runnables call it with the activity passed in. The message is
        // wrapped in a LogMessageTask and queued 100 ms ahead on the main-thread handler, so
        // background threads never touch the adapter directly. Calls made from one thread with
        // this same delay run in the order they were posted.
        activity.handler.postDelayed(new LogMessageTask(activity, clear, message), 100L);
    }
}
