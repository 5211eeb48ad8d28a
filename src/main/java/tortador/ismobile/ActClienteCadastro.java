/*
 * Shows a form for registering a customer and fills its city, route, payment-plan and price-table
 * spinners from the repository's lookup tables. On confirm it writes one row into cliente_pda
 * through the client DAO's database. onCreate binds the views and adapters first; the
 * item-selected listeners then keep the four *Pos fields in step with the spinners, and
 * onOptionsItemSelected reads those fields to pick entries from the same lookup lists. The
 * payment-plan and price-table adapters carry one extra leading placeholder, so their positions
 * are shifted by one against the table lists, while city and route positions map directly. The
 * other menu actions only build dialogs and pass this activity to listener classes.
 */
package tortador.ismobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.listener.CancelarCadastroListener;
import app.listener.CancelarEdicaoListener;
import app.listener.FecharCadastroListener;
import app.listener.LimparClientesListener;
import app.listener.ReenviarClienteListener;

import app.sales.AppUtils;
import app.sales.CompanyId;
import app.sales.Customer;
import app.sales.Item;
import app.sales.ItemRef;
import app.sales.Node;
import app.sales.PaymentCondition;
import app.sales.PersonId;

import app.store.ClientDao;
import app.store.LookupTableHelper;

import app.repository.AppRepository;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActClienteCadastro extends Activity {

    public EditText nome;
    public EditText nomeFantasia;
    public EditText endereco;
    public EditText numero;
    public EditText bairro;
    public EditText cep;
    public EditText pontoReferencia;
    public EditText cpfCnpj;
    public EditText rgInscEst;
    public EditText telefone;
    public EditText email;
    public EditText proprietario;
    public EditText representante;
    public Spinner cidadeSpinner;
    public Spinner rotaSpinner;
    public Spinner planoPagtoSpinner;
    public Spinner tabelaPrecoSpinner;

    /**
     * One Customer instance per activity, reused by every confirm; fields set on an earlier
     * confirm stay set unless overwritten, which is why the CPF branch clears contact.cnpj.
     */
    public final Customer cliente = new Customer();
    /**
     * Selected spinner positions, -1 until onCreate sets each to 0; after that they change only
     * through the item-selected listeners below.
     */
    public int cidadePos = -1;
    public int rotaPos = -1;
    public int planoPagtoPos = -1;
    public int tabelaPrecoPos = -1;
    public ArrayAdapter<String> cidadeAdapter;
    public ArrayAdapter<String> rotaAdapter;
    public ArrayAdapter<String> planoPagtoAdapter;
    public ArrayAdapter<String> tabelaPrecoAdapter;

    public ActClienteCadastro() {
        new ItemRef();
        cidadeAdapter = null;
        rotaAdapter = null;
        planoPagtoAdapter = null;
        tabelaPrecoAdapter = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_cadastro);

        nome = findViewById(R.id.edtNome);
        nomeFantasia = findViewById(R.id.edtNomeFantasia);
        endereco = findViewById(R.id.edtEndereco);
        numero = findViewById(R.id.edtNumero);
        bairro = findViewById(R.id.edtBairro);
        cidadeSpinner = findViewById(R.id.cmbCidade);
        cep = findViewById(R.id.edtCep);
        pontoReferencia = findViewById(R.id.edtPontoReferencia);
        cpfCnpj = findViewById(R.id.edtCpfCnpj);
        rgInscEst = findViewById(R.id.edtRgInscEst);
        telefone = findViewById(R.id.edtTelefone);
        email = findViewById(R.id.edtEmail);
        rotaSpinner = findViewById(R.id.cmbRota);
        proprietario = findViewById(R.id.edtProprietario);
        representante = findViewById(R.id.edtRepresentante);
        planoPagtoSpinner = findViewById(R.id.cmbPlanoPagto);
        tabelaPrecoSpinner = findViewById(R.id.cmbTabelaPreco);

        // Área de cidade.
        cidadeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        cidadeAdapter.clear();

        // The city list is rebuilt from SQL each time the screen is created, ordered by name. The
        // helper's item list is emptied first so a re-created activity does not append duplicates.
        // Each row then becomes an Item whose observation holds the cep column and whose unit
        // payload holds the state code.
        LookupTableHelper tbl = AppRepository.getCityTable(this);
        tbl.items.clear();
        Cursor cursor = null;
        try {
            cursor = tbl.db.rawQuery("SELECT codigo, nome, sigla_estado, cep FROM cidade ORDER BY nome", null);
            while (cursor.moveToNext()) {
                Item item = new Item();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                item.unit.payload = cursor.getString(2);
                item.observation = cursor.getString(3);
                tbl.items.add(item);
            }
        }
        finally {
            cursor.close();
        }

        // Adapter entries follow the city list order one to one, so a spinner position is also an
        // index into getItems(); the selection listener and the confirm handler both rely on this.
        for (int i = 0; i < AppRepository.getCityTable(this).getItems().size(); i++)
        {
            Item cidade = (Item) AppRepository.getCityTable(this).getItems().get(i);
            cidadeAdapter.add(cidade.toString());
        }

        if (cidadeAdapter != null)
            cidadeSpinner.setAdapter(cidadeAdapter);

        // Position 0 is recorded before any selection event, so confirming without touching the
        // spinners uses the first city and the first route.
        cidadePos = 0;

        // Área de rota.
        rotaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        rotaAdapter.clear();

        AppRepository.getRouteTable(this).load();
        for (int i = 0; i < AppRepository.getRouteTable(this).getItems().size(); i++)
        {
            ItemRef item = (ItemRef) AppRepository.getRouteTable(this).getItems().get(i);
            rotaAdapter.add(item.toString());
        }

        if (rotaAdapter != null)
            rotaSpinner.setAdapter(rotaAdapter);

        rotaPos = 0;

        // Área de plano de pagto.
        planoPagtoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        planoPagtoAdapter.clear();

        // This adapter gets a placeholder entry ahead of the table items, so adapter position n
        // maps to table index n - 1 and position 0 means no plan chosen.
        AppRepository.getPaymentPlanTable(this).load();

        // The dummy condition with code -1 is never added to the table list; only its text reaches
        // the adapter.
        PaymentCondition plano = new PaymentCondition();
        plano.code = -1;
        plano.description = "Escolha um plano de pagto";
        planoPagtoAdapter.add(plano.toString());

        for (int i = 0; i < AppRepository.getPaymentPlanTable(this).getItems().size(); i++)
        {
            plano = (PaymentCondition) AppRepository.getPaymentPlanTable(this).getItems().get(i);
            planoPagtoAdapter.add(plano.toString());
        }

        if (planoPagtoAdapter != null)
            planoPagtoSpinner.setAdapter(planoPagtoAdapter);

        planoPagtoPos = 0;

        // Área de tabela de preço.
        tabelaPrecoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        tabelaPrecoAdapter.clear();

        AppRepository.getPriceTable(this).load();

        // Same placeholder scheme as the payment plans: the Node with id -1 exists only as the
        // adapter's first entry, shifting every real price table one position down.
        Node node = new Node();
        node.id = -1;
        node.title = "Escolha uma tabela de preço";
        tabelaPrecoAdapter.add(node.toString());

        for (int i = 0; i < AppRepository.getPriceTable(this).getItems().size(); i++)
        {
            node = (Node) AppRepository.getPriceTable(this).getItems().get(i);
            tabelaPrecoAdapter.add(node.toString());
        }

        if (tabelaPrecoAdapter != null)
            tabelaPrecoSpinner.setAdapter(tabelaPrecoAdapter);

        tabelaPrecoPos = 0;

        cidadeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Besides tracking the position, picking a city overwrites the cep field with that
                // city's stored postal code, replacing anything typed there before.
                cidadePos = arg2;
                Item item = (Item) AppRepository.getCityTable(ActClienteCadastro.this).getItems().get(arg2);
                cep.setText(item.observation.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        rotaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                rotaPos = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        planoPagtoSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                planoPagtoPos = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        tabelaPrecoSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                tabelaPrecoPos = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar.
        getMenuInflater().inflate(R.menu.actions_cad_cliente, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        // The first menu item is re-enabled every time the menu is prepared, and returning true
        // lets the menu be shown.
        menu.getItem(0).setEnabled(true);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean camposValidos = true;

        /* Menuitems actions: */
        switch (item.getItemId()) {

            case R.id.act_confirmar_cad_cliente: // Confirmar o cadastro:

                // The document must pass either the CPF or the CNPJ check before the required
                // fields are looked at. When both checks fail, camposValidos becomes false, so the
                // user sees this toast and then the required-fields toast from the else branch
                // below.
                if (!PersonId.isValid(cpfCnpj.getText().toString()) && !CompanyId.isValid(cpfCnpj.getText().toString()))
                {
                    AppUtils.showLongToast(this, getString(R.string.msg_cpf_cnpj_invalido));
                    camposValidos = false;
                }
                else if (nome.getText().length() > 0 && nomeFantasia.getText().length() > 0 &&
                        endereco.getText().length() > 0 && numero.getText().length() > 0 &&
                        bairro.getText().length() > 0 && cep.getText().length() > 0 &&
                        cidadeSpinner.getSelectedItemPosition() >= 0 && cpfCnpj.getText().length() > 0 &&
                        rotaSpinner.getSelectedItemPosition() >= 0)
                {
                    // Every required text field must be non-empty and the city and route spinners
                    // must have a selection; getSelectedItemPosition returns -1 only when a
                    // spinner has no items, so those two checks fail only for an empty city or
                    // route table.
                    camposValidos = true;
                }
                else
                    camposValidos = false;

                if (camposValidos == true) {

                    // Guards the city index; after onCreate the position is at least 0, so this
                    // matters only if confirm runs while the field still holds its initial -1.
                    if (cidadePos == -1)
                        cidadePos = 0;

                    cliente.name = nome.getText().toString();
                    // The trade name is kept in contact.tradeName and written back from there to
                    // nome_fantasia. The two places must change together.
                    cliente.contact.tradeName = nomeFantasia.getText().toString();

                    cliente.identity.street = endereco.getText().toString();
                    cliente.identity.number = numero.getText().toString();
                    cliente.identity.neighborhood = bairro.getText().toString();
                    // The chosen Item object itself is stored, and its id later becomes
                    // codigo_cidade.
                    cliente.identity.city = (Item) AppRepository.getCityTable(this).getItems().get(cidadePos);
                    cliente.identity.zipCode = cep.getText().toString();
                    cliente.identity.landmark = pontoReferencia.getText().toString();

                    // Eleven characters are treated as a CPF; any other length, such as a
                    // 14-character entry, goes to the CNPJ branch.
                    if (cpfCnpj.getText().length() == 11) {

                        if (PersonId.isValid(cpfCnpj.getText().toString())) {
                            cliente.document.cpf = cpfCnpj.getText().toString();
                            // A company saved before on this screen must not lend its CNPJ.
                            cliente.contact.cnpj = null;
                            // A blank RG is stored as the fixed default "0000000".
                            cliente.document.rg = rgInscEst.getText().length() > 0 ? rgInscEst.getText().toString() : "0000000";

                        }
                        else
                            AppUtils.showLongToast(this, getString(R.string.msg_cpf_invalido));
                    }
                    else {
                        if (CompanyId.isValid(cpfCnpj.getText().toString()))
                        {
                            cliente.contact.cnpj = cpfCnpj.getText().toString();
                            // A blank state registration is stored as "ISENTO". Because
                            // contact.cnpj is now non-null, the insert below writes the CNPJ pair
                            // rather than any CPF left from an earlier confirm.
                            cliente.contact.stateRegistration = rgInscEst.getText().length() > 0 ? rgInscEst.getText().toString() : "ISENTO";
                        }
                        else
                            AppUtils.showLongToast(this, getString(R.string.msg_cnpj_invalido));
                    }
                    // The contact fields are kept in Customer fields whose names differ from their
                    // columns: neighborhood carries the e-mail, street the phone, state the owner
                    // and zipCode the representative, and the ContentValues below map each back to
                    // its column.
                    cliente.neighborhood = email.getText().toString();
                    cliente.street = telefone.getText().toString();
                    // The route is taken by direct index because the route adapter has no
                    // placeholder; its index field becomes numero_rota.
                    cliente.payment = (ItemRef) AppRepository.getRouteTable(this).getItems().get(rotaPos);
                    cliente.state = proprietario.getText().toString();
                    cliente.zipCode = representante.getText().toString();

                    // With three plans, adapter position 2 picks table index 1. Position 0, the
                    // placeholder, leaves paymentPlanCode as it was, which on the reused cliente
                    // may be a code from an earlier confirm; the price table below behaves the
                    // same way.
                    if (planoPagtoPos > 0)
                        cliente.paymentPlanCode = ((PaymentCondition) AppRepository.getPaymentPlanTable(this).getItems().get(planoPagtoPos - 1)).code;

                    if (tabelaPrecoPos > 0)
                        cliente.priceTableCode = ((Node) AppRepository.getPriceTable(this).getItems().get(tabelaPrecoPos - 1)).id;

                    // Column names here are the cliente_pda schema, and every value comes from
                    // cliente rather than straight from the views.
                    ClientDao clientDao = AppRepository.getClientDao(this);
                    ContentValues values = new ContentValues();
                    values.put("nome", cliente.name);
                    values.put("nome_fantasia", cliente.contact.tradeName);
                    values.put("endereco", cliente.identity.street);
                    values.put("numero", cliente.identity.number);
                    values.put("bairro", cliente.identity.neighborhood);
                    values.put("complemento", cliente.identity.complement);
                    values.put("codigo_cidade", cliente.identity.city.id);
                    values.put("cep", cliente.identity.zipCode);
                    values.put("ponto_referencia", cliente.identity.landmark);
                    // Pessoa jurídica se houver CNPJ, senão pessoa física.
                    if (cliente.contact.cnpj != null) {
                        values.put("cpf_cnpj", cliente.contact.cnpj);
                        values.put("insc_est_rg", cliente.contact.stateRegistration);
                    }
                    else {
                        values.put("cpf_cnpj", cliente.document.cpf);
                        values.put("insc_est_rg", cliente.document.rg);
                    }
                    values.put("email", cliente.neighborhood);
                    values.put("telefone", cliente.street);
                    values.put("numero_rota", cliente.payment.index);
                    values.put("proprietario", cliente.state);
                    values.put("representante", cliente.zipCode);
                    values.put("cod_plano_pagto", cliente.paymentPlanCode);
                    values.put("cod_tabela_preco", cliente.priceTableCode);
                    // SQLiteDatabase.insert returns -1 on failure; the handler then returns early
                    // without setResult, so the caller never receives RESULT_OK for a failed save.
                    if (clientDao.db.insert("cliente_pda", null, values) == -1) {
                        AppUtils.showLongToast(this, getString(R.string.msg_operacao_nao_executada));
                        return true;
                    }
                    AppUtils.showLongToast(this, getString(R.string.msg_operacao_concluida));

                    // Only the result is set and the activity stays open, so each further confirm
                    // inserts another row built from the same cliente.
                    setResult(RESULT_OK);
                }
                else {

                    // An empty required field or a rejected document ends here with nothing
                    // written.
                    AppUtils.showLongToast(getApplicationContext(), getString(R.string.msg_dados_obrigatorios_nao_preenchidos));
                }

                return true;
            case R.id.act_sair_cad_cliente: // Cancelar a edição e voltar atrás.
            {
                // Leaving is confirmed through a dialog; its yes and no buttons receive this
                // activity through FecharCadastroListener and CancelarEdicaoListener, which hold
                // what each choice does.
                AlertDialog dialogDetails = new AlertDialog.Builder(this).create();
                dialogDetails.setTitle(R.string.titulo_dialog);
                dialogDetails.setMessage(getString(R.string.msg_deseja_sair));

                dialogDetails.setButton(getString(R.string.sim), new FecharCadastroListener(this));
                dialogDetails.setButton2(getString(R.string.nao),new CancelarEdicaoListener(this));

                dialogDetails.show();
            }
            return true;

            case R.id.act_exluir_cad_cliente: // Excluir o cliente.
            {
                // Deletion also waits for a yes/no dialog; the yes button hands this activity to
                // LimparClientesListener and the no button to CancelarCadastroListener.
                AlertDialog dialogDetails = new AlertDialog.Builder(this).create();
                dialogDetails.setTitle(R.string.titulo_dialog);
                dialogDetails.setMessage(getString(R.string.msg_excluir_cliente));

                dialogDetails.setButton(getString(R.string.sim), new LimparClientesListener(this));
                dialogDetails.setButton2(getString(R.string.nao),new CancelarCadastroListener(this));

                dialogDetails.show();
            }
            return true;

            case R.id.act_reenviar_cad_cliente: // Reenviar o cadastro do cliente.
            {
                // Only a positive button is set. The EditText is passed to ReenviarClienteListener
                // so the listener can read the entered document when OK is pressed.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(getString(R.string.msg_informe_documento));

                // Set an EditText view to get user input
                final EditText input = new EditText(this);
                alert.setView(input);

                alert.setPositiveButton(android.R.string.ok, new ReenviarClienteListener(this, input));

                alert.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item); // Activity implementation will handle other cases.
    }
}
