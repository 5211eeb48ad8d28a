/*
 * Lists every stored client with up to ten of its latest sent orders and lets the user search
 * clients, open, repeat or resend an order. onCreate fills the client DAO's cache from the
 * database, then attaches each client's orders to it before handing the cache to a
 * GroupedListAdapter. The search box rebuilds the `clientes` list and swaps in a new adapter on
 * each edit. The buttons and the options menu call the same four actions. The context menu works
 * on an order chosen by list position. Resending is a chain of dialogs through
 * ReenviarPedidoListener and ConfirmarReenvioListener.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.util.ArrayList;

import app.adapter.GroupedListAdapter;
import app.sales.AppUtils;
import app.sales.CreditCheck;
import app.sales.Config;
import app.sales.Order;
import app.store.ClientDao;
import app.store.OrderDao;

import app.repository.AppRepository;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActClientePedido extends Activity
{
    public static final int FLAG_NONE = 0;
    /**
     * Built with null customer and config in onCreate; repetirPedido replaces it with a check for
     * the loaded order's customer before deciding whether the repeat may be inserted.
     */
    public CreditCheck resumoClienteStatus;
    /**
     * Read from the launching intent's "configuracao" extra; repetirPedido reads its
     * blockLateCustomers flag.
     */
    public Config configuracao = null;
    /**
     * Filtered clients backing the list once the search text has changed; the unfiltered list uses
     * the DAO cache directly.
     */
    public final ArrayList<Object> clientes = new ArrayList<>();
    public EditText edtProcurar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ActCobranca uses the same layout; this screen hides the search button and shows the
        // order-action button bar, which is the reverse of what that screen does.
        setContentView(R.layout.activity_cobranca_personalizada);

        // Configura lista principal
        ExpandableListView lstLista = (ExpandableListView) findViewById(R.id.expandableListView1);
        lstLista.setIndicatorBounds(0, 20);

        //Sumindo do activity cobrança
        Button btnPesquisar = (Button) findViewById (R.id.btnPesquisar);
        btnPesquisar.setVisibility (View.GONE);

        configuracao = (Config) getIntent ().getSerializableExtra ("configuracao");

        //Status
        resumoClienteStatus = new CreditCheck (null,null);

        final LinearLayout layout_button = (LinearLayout) findViewById (R.id.layout_button);
        layout_button.setVisibility (View.VISIBLE);

        // Popula lista de clientes
        ClientDao clientDao = AppRepository.getClientDao (this);
        // The inner join on codigo_cidade keeps only clients whose city code has a matching cidade
        // row; rows come sorted by name, then visit day.
        Cursor cursor = clientDao.db.rawQuery ("SELECT c.codigo, c.nome, c.endereco, c.numero, c.complemento, c.bairro, cid.nome cidade, cid.sigla_estado, c.ponto_referencia, c.cpf_cnpj, c.rg, c.insc_estadual, c.nome_fantasia, c.email, c.cep, c.nao_eh_carteira, c.credito, c.cod_plano_pagto, c.telefone, c.positivado, c.dia_visita, c.telefone2, c.telefone3, c.cat_codigo, c.cat_nome, c.data_ult_pedido, c.responsavel, c.cod_tabela_preco, c.numero_rota, c.tem_ped_nao_fat, c.negativado, c.empresa, c.referencia, c.latitude, c.longitude, c.valor_minimo, c.observacao FROM   cliente c, cidade cid WHERE  c.codigo_cidade = cid.codigo ORDER BY c.nome, c.dia_visita",
                null);
        try
        {
            ClientDao.readClients (cursor, clientDao.cache);
        }
        catch (Throwable e)
        {
            // On failure the cursor is closed here before the error is rethrown; the success path
            // closes it right after the try.
            if (cursor != null)
                cursor.close ();
            throw e;
        }
        cursor.close ();

        // Runs one order query per cached client, so load time grows with the number of clients.
        for (int i = 0; i < AppRepository.getClientDao(this).cache.size(); i++)
        {
            int clieCodigo = (AppRepository.getClientDao(this).cache.get (i)).id;

            //Lista os pedidos realizados com o codigo do cliente passado
            OrderDao orderDao = AppRepository.getOrderDao(this);
            // The DAO's orders list is reused as a buffer for every client and must start empty,
            // or one client's orders would leak into the next.
            orderDao.orders.clear ();
            // Only orders with enviado set are read, newest first by number, at most ten per
            // client; the getInt/getString indices below depend on this exact column order.
            String sql = "SELECT p.numero, p.data, c.codigo, c.nome, p.codigo_condicao_pagamento,        p.frios, p.retirado, p.negociacao, cp.nome, p.consignado, p.tipo_dfe, p.checkin, p.checkin_senha FROM pedido p, cliente c, condicao_pagamento cp WHERE p.codigo_cliente = c.codigo AND p.enviado IS NOT NULL AND p.codigo_condicao_pagamento = cp.codigo AND p.codigo_cliente = "
                    + clieCodigo + " ORDER BY p.numero DESC LIMIT 10";
            Cursor cursorPedidos = orderDao.db.rawQuery (sql, null);
            try
            {
                while (cursorPedidos.moveToNext ())
                {
                    Order pedido = new Order ();
                    pedido.orderNumber = cursorPedidos.getInt (0);
                    pedido.orderDate = AppUtils.parseDateTime (cursorPedidos.getString (1));
                    pedido.customer.id = cursorPedidos.getInt (2);
                    pedido.customer.name = cursorPedidos.getString (3);
                    pedido.paymentCondition.code = cursorPedidos.getInt (4);
                    pedido.exported = cursorPedidos.getInt (5) == 1;
                    pedido.imported = cursorPedidos.getInt (6) == 1;
                    pedido.sent = cursorPedidos.getInt (7) == 1;
                    // Index 8 is cp.nome, the payment condition's name from the joined
                    // condicao_pagamento row.
                    pedido.paymentCondition.description = cursorPedidos.getString (8);
                    pedido.finalized = cursorPedidos.getInt (9) == 1;
                    pedido.printCopies = cursorPedidos.getInt (10);
                    pedido.blocked = cursorPedidos.getInt (11) == 1;
                    pedido.confirmed = cursorPedidos.getInt (12) == 1;
                    orderDao.orders.add (pedido);
                }
            }
            finally
            {
                // Closed in finally so a parse failure on one row still releases the cursor.
                cursorPedidos.close ();
            }

            // Each client gets its own copy of the buffer; without the clone every client would
            // hold the same list, which ends up holding only the last client's orders.
            AppRepository.getClientDao(this).cache.get (i).orders = (ArrayList<Order>) AppRepository.getOrderDao(this).orders.clone();
        }

        // The first adapter is built over the cache itself, not over `clientes`.
        GroupedListAdapter adapter = new GroupedListAdapter (this, AppRepository.getClientDao (this).cache);
        lstLista.setAdapter (adapter);

        // Configura filtro de pesquisa
        edtProcurar = (EditText) findViewById (R.id.edtProcurar);
        edtProcurar.addTextChangedListener (new TextWatcher ()
        {
            // Rebuilds clientes on every edit and swaps in a new adapter over it.
            public void afterTextChanged (Editable s)
            {
                // With text present a client is kept only if its name contains the upper-cased
                // query. Example: typing "sil" becomes "SIL", which matches a name stored as
                // "SILVA" but not "Silva", because contains is case-sensitive.
                if (edtProcurar.getText ().length () > 0)
                {
                    clientes.clear ();

                    for (int i = 0; i < AppRepository.getClientDao(ActClientePedido.this).cache.size (); i++)
                    {
                        // Skips clients whose toString is shorter than the query, since such a
                        // client can't contain the query there.
                        if (edtProcurar.getText ().length () <= (AppRepository.getClientDao (ActClientePedido.this).cache.get (i)).toString ().length ())
                        {
                            if ((AppRepository.getClientDao (ActClientePedido.this).cache.get (i)).name.toString ().contains (edtProcurar.getText ().toString ().toUpperCase ()))
                                clientes.add (AppRepository.getClientDao (ActClientePedido.this).cache.get (i));
                        }
                    }
                }
                else
                {
                    clientes.clear ();
                    // Empty text restores the full cache, so clearing the box shows every client
                    // again.
                    clientes.addAll (0, AppRepository.getClientDao (ActClientePedido.this).cache);
                }

                // A new adapter is created on every edit rather than refreshing the old one.
                GroupedListAdapter adapter = new GroupedListAdapter (ActClientePedido.this, clientes);
                lstLista.setAdapter (adapter);
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
            }
        });

        // botao novo
        Button btnNovo = (Button) findViewById(R.id.btn_novo);

        // The four buttons call the same methods as the matching options-menu items.
        btnNovo.setOnClickListener (new View.OnClickListener()
        {
           public void onClick( View v ){
               actionNovoCliente();
           }
        });
        // botao consultar
        Button btnConsultar = (Button) findViewById(R.id.btn_consultar);

        btnConsultar.setOnClickListener (new View.OnClickListener()
        {
            public void onClick(View v){
                consultarPedido();
            }
        });

        // botao repetir
        Button btnRepetir = (Button) findViewById(R.id.btn_repetir);

        btnRepetir.setOnClickListener (new View.OnClickListener()
        {
            public void onClick(View v){
                repetirPedido();
            }
        });

        // botao reenviar
        Button btnReeviar = (Button) findViewById(R.id.btn_reenviar);

        btnReeviar.setOnClickListener (new View.OnClickListener()
        {
            public void onClick(View v){
                reenviarPedido();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate (R.menu.actions_cliente, menu);

        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Each handled item returns true to mark it consumed; exit only finishes the activity.
        switch (item.getItemId ())
        {
            case R.id.act_novo_cliente:
                actionNovoCliente();
                return true;
            case R.id.act_consultar_pedido:
                consultarPedido();
                return true;
            case R.id.act_repetir_pedido:
                repetirPedido();
                return true;
            case R.id.act_reenviar_pedido:
                reenviarPedido();
                return true;
            case R.id.act_sair_cliente:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected (item);
        }
    }

    @Override
    public boolean onContextItemSelected (MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo ();
        // The position is used as an index into the order DAO's shared orders list, which onCreate
        // last filled while loading the final client in the cache.
        final Order pedidoSelecionado = AppRepository.getOrderDao(this).orders.get (menuInfo.position);

        switch (item.getItemId ())
        {
            case 100: //repetir pedido
                // Inserts the selected order object as it is; unlike repetirPedido, no number
                // reset and no credit check happen here.
                AppRepository.getOrderDao(this).insertOrder (pedidoSelecionado);

                AppUtils.showLongToast (this, getString (R.string.msg_pedido_incluido));
                break;

            case 101: //visualizar pedido
                try
                {
                    // A ParseException is ignored, and the order screen opens with whatever was
                    // loaded.
                    AppRepository.getOrderDao(this).loadOrder (pedidoSelecionado);
                }
                catch (ParseException e)
                {}

                Intent itVisualizarPedido = new Intent (this, ActPedido.class);
                itVisualizarPedido.putExtra ("pedido", pedidoSelecionado);
                // Status 100 is passed to ActPedido as in consultarPedido, with a freshly built
                // Config rather than this screen's configuracao.
                itVisualizarPedido.putExtra ("status", 100);
                itVisualizarPedido.putExtra ("configuracao", new Config());

                // A negative request code means no result is delivered back to this activity, so
                // this works like startActivity.
                startActivityForResult (itVisualizarPedido, -1);
                break;

            case 102: //reenviar pedido
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

                alertDialog.setTitle (R.string.titulo_dialog);
                alertDialog.setMessage (getString (R.string.msg_reenviar_pedido));
                alertDialog.setButton(getString (R.string.sim),new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, final int i)
                    {
                        // Moves the order back to unsent and reports RESULT_OK to whoever started
                        // this screen.
                        AppRepository.getOrderDao(ActClientePedido.this).markUnsent (pedidoSelecionado);

                        setResult (Activity.RESULT_OK);

                        AppUtils.showLongToast (ActClientePedido.this, getString (R.string.msg_pedido_voltou));
                    }
                });
                alertDialog.setButton2 (getString (R.string.nao),new DialogInterface.OnClickListener()
                {
                    public void onClick (DialogInterface dialog, int i)
                    {
                        setResult (Activity.RESULT_CANCELED);
                    }
                });

                alertDialog.show ();
                break;

            default:
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    //ACTIONS POP UP
    private void actionNovoCliente()
    {
        Intent itMapa = new Intent (ActClientePedido.this, ActClienteCadastro.class);
        startActivity(itMapa);
    }

    /**
     * Asks for an order number, loads that order and opens it in ActPedido with status 100; a
     * blank entry only closes the dialog.
     */
    public final void consultarPedido()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder (this);

        alert.setMessage (getString (R.string.informe_numero_pedido));

        final EditText editText = new EditText (this);

        alert.setView (editText);

        alert.setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface dialog, int whichButton)
            {
                if (editText.getText ().length () > 0)
                {
                    String numero = editText.getText ().toString ().trim ();

                    final Order pedido = new Order ();
                    pedido.orderNumber = AppUtils.parseInt (numero);

                    try
                    {
                        // If loading throws ParseException the trace is printed and no screen
                        // opens.
                        AppRepository.getOrderDao(ActClientePedido.this).loadOrder (pedido);

                        Intent itVisualizarRota = new Intent (ActClientePedido.this, ActPedido.class);

                        itVisualizarRota.putExtra ("pedido", pedido);
                        itVisualizarRota.putExtra ("status", 100);
                        itVisualizarRota.putExtra ("configuracao", new Config ());

                        startActivityForResult (itVisualizarRota, -1);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace ();
                    }
                }

                dialog.dismiss ();
            }
        });

        alert.show ();
    }

    /**
     * Asks for confirmation first; "yes" opens a second dialog for the order number through
     * ReenviarPedidoListener, whose own listener does the resend.
     */
    public final void reenviarPedido()
    {
        AlertDialog alertDialog = new AlertDialog.Builder (this).create ();

        alertDialog.setTitle (R.string.titulo_dialog);
        alertDialog.setMessage (getString (R.string.msg_reenviar_pedido));
        alertDialog.setButton (getString (R.string.sim), new ReenviarPedidoListener (this));
        alertDialog.setButton2 (getString (R.string.nao), new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface dialog, int i)
            {
                setResult (Activity.RESULT_CANCELED);
            }
        });

        alertDialog.show ();
    }

    /**
     * Loads an order by number, runs a credit check on its customer, and, if allowed, inserts a
     * copy of it as a new order.
     */
    public final void repetirPedido()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder (this);

        alert.setMessage (getString (R.string.informe_numero_pedido));

        final EditText editText = new EditText (this);

        alert.setView (editText);

        alert.setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener ()
        {
            public void onClick (DialogInterface dialog, int whichButton)
            {
                if (editText.getText ().length () > 0)
                {
                    final String idPedido = editText.getText ().toString ().trim ();
                    final Order pedido = new Order ();

                    pedido.orderNumber = AppUtils.parseInt (idPedido);
                    try
                    {
                        AppRepository.getOrderDao(ActClientePedido.this).loadOrder (pedido);

                        // Installments are loaded into the customer before the CreditCheck is built
                        // from that customer.
                        AppRepository.getClientDao(ActClientePedido.this).loadInstallments (pedido.customer);

                        // Needs configuracao from the intent; the check is built only after the
                        // customer's installments were loaded.
                        resumoClienteStatus = new CreditCheck (pedido.customer, configuracao);

                        boolean insereRepetir = false;

                        // Example: debt flagged, limit exceeded and blockLateCustomers false gives
                        // a printable copy inserted with the late-customer toast; with
                        // blockLateCustomers true the alert shows and nothing is inserted; no debt
                        // flag inserts a non-printable copy.
                        if (resumoClienteStatus.hasZeroBalanceDebt ())
                        {
                            pedido.printable = true;

                            if (resumoClienteStatus.hasLimitExceeded () &&
                                    configuracao.blockLateCustomers)
                            {
                                insereRepetir = false;

                                AppUtils.showMessageDialog (ActClientePedido.this, getString (R.string.msg_alerta),
                                        getString (R.string.msg_cliente_em_debito));
                            }
                            else
                            {
                                insereRepetir = true;

                                AppUtils.showShortToast (ActClientePedido.this, getString (R.string.msg_cliente_em_atraso));
                            }
                        }
                        else
                        {
                            pedido.printable = false;
                            insereRepetir = true;
                        }

                        if (insereRepetir)
                        {
                            // The loaded order is reused as the copy, so its number is set to -1
                            // and its date cleared before insertOrder to keep the source's values
                            // off the new record.
                            pedido.orderNumber = -1;
                            pedido.orderDate = null;
                            AppRepository.getOrderDao(ActClientePedido.this).insertOrder (pedido);

                            AppUtils.showLongToast (ActClientePedido.this, getString (R.string.msg_pedido_incluido));
                        }
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace ();
                    }
                }

                dialog.dismiss ();
            }
        });

        alert.show ();
    }


}
