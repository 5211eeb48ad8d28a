/*
 * Loads receivable installments, each joined with its customer and city, into a shared store and
 * shows them in an expandable list, limited to one customer when the intent's customer id is above
 * -1. onCreate clears the store's items, fills them from a single SQL query and then builds an
 * InstallmentGroupAdapter from the store's getItems(). Each edit of the search field rebuilds
 * filteredItems from those items and swaps in a new adapter. The search button opens
 * ActPedidoPesquisa with the configuration, and the menu only closes the screen.
 */
package tortador.ismobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.adapter.InstallmentGroupAdapter;

import app.sales.AppUtils;
import app.sales.CodeEntry;
import app.sales.Config;
import app.sales.Customer;
import app.sales.Installment;
import app.sales.InstallmentDetails;
import app.sales.Order;
import app.sales.Visit;

import app.store.SyncStore;

import app.repository.AppRepository;

public class ActCobrancaCliente extends Activity {
    public Intent intent;
    public EditText searchField;
    public Customer cliente;

    public Config configuracao;
    public Button searchButton;
    /**
     * Reused across keystrokes: it is cleared on every edit and refilled, and each new adapter
     * receives this same list instance.
     */
    public final ArrayList filteredItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cobranca_personalizada);

        ExpandableListView expandableList = findViewById(R.id.expandableListView1);
        expandableList.setIndicatorBounds(0, 20);

        searchField = findViewById(R.id.edtProcurar);
        searchButton = findViewById(R.id.btnPesquisar);

        intent = getIntent();
        // The intent must carry a Customer under "cliente", because its id is read without a check
        // when the query is built.
        cliente = (Customer) intent.getSerializableExtra("cliente");
        configuracao = (Config) intent.getSerializableExtra("configuracao");

        LinearLayout btn = findViewById(R.id.layout_button);
        btn.setVisibility(View.GONE);

        SyncStore store = AppRepository.getStore(this);
        // The store is shared through AppRepository, so clearing it first stops rows from an
        // earlier load from appearing twice.
        store.items.clear();

        String filtroCodigo = "SELECT c.numero, c.numero_pedido, c.numero_doc, c.tipo_cobranca, " +
                "c.nome_subconta, c.vencimento, c.numero_conta_receber, cl.codigo_cidade, ci.nome, " +
                "c.codigo_cliente, cl.nome as cliente, cl.credito, cl.telefone, c.data, c.valor_parcela, " +
                "c.valor_pagto_parcial, c.numero_parcela_conta_receber, c.juros, c.liberado, c.data_serv, " +
                "c.tolerancia FROM  cobranca c, cliente cl, cidade ci WHERE c.codigo_cliente = cl.codigo AND " +
                "cl.codigo_cidade = ci.codigo";

        // An id of -1 or lower lists every customer; an id of 15 appends " AND  c.codigo_cliente =
        // 15".
        if (cliente.id > -1) {
            filtroCodigo += " AND  c.codigo_cliente = " + cliente.id;
        }

        // Sorting by customer name, then code, then due date keeps each customer's installments
        // together and in due-date order.
        filtroCodigo += " ORDER BY cliente, c.codigo_cliente, vencimento";
        Cursor cursor = store.database.rawQuery(filtroCodigo, null);

        try {
            while (cursor.moveToNext()) {
                Installment cob = new Installment();

                InstallmentDetails installmentDetails = cob.details;
                Visit attendance = cob.dueInfo;
                // Each index below follows the position in the SELECT list, so adding or removing
                // a column means renumbering every getter after it.
                cursor.getInt(0);
                Order orderTotals = attendance.order;
                Customer customer = attendance.customer;

                orderTotals.orderNumber = cursor.getInt(1);
                installmentDetails.description = cursor.getString(2);
                CodeEntry scheduleEntry = installmentDetails.schedule;
                scheduleEntry.code = cursor.getInt(3);
                scheduleEntry.label = cursor.getString(4);
                // Columns 5, 13 and 19 hold dates as text and are parsed with
                // AppUtils.parseDateTime.
                installmentDetails.paymentDate = AppUtils.parseDateTime(cursor.getString(5));
                attendance.visitId = cursor.getInt(6);
                customer.identity.city.id = cursor.getInt(7);
                customer.identity.city.name = cursor.getString(8);
                customer.id = cursor.getInt(9);
                customer.name = cursor.getString(10);
                // Index 11 is cl.credito and index 12 is cl.telefone, stored into total and street
                // respectively.
                customer.total = cursor.getFloat(11);
                customer.street = cursor.getString(12);
                attendance.startDate = AppUtils.parseDateTime(cursor.getString(13));
                installmentDetails.amount = cursor.getFloat(14);
                cob.paidAmount = cursor.getFloat(15);
                installmentDetails.number = cursor.getInt(16);
                installmentDetails.fine = cursor.getDouble(17);
                installmentDetails.days = cursor.getInt(18);
                attendance.endDate = AppUtils.parseDateTime(cursor.getString(19));
                attendance.status = cursor.getInt(20);
                store.items.add(cob);
            }
        } finally {
            // The finally block closes the cursor even when a getter or a date parse throws
            // partway through the rows.
            cursor.close();
        }

        expandableList.setAdapter(new InstallmentGroupAdapter(this, AppRepository.getStore(this).getItems()));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filtered list is rebuilt from scratch on every change rather than narrowed
                // from the previous result.
                int textLength = searchField.getText().length();
                filteredItems.clear();
                if (textLength > 0) {
                    for (int i = 0; i < AppRepository.getStore(ActCobrancaCliente.this).getItems().size(); i++) {
                        // Only items whose toString() is at least as long as the typed text are
                        // tested against the name.
                        if (textLength <= AppRepository.getStore(ActCobrancaCliente.this).getItems().get(i).toString().length()) {
                            // The typed text is uppercased and then matched as a case-sensitive
                            // substring of the customer name, so typing "sil" becomes "SIL" and
                            // matches "JOAO SILVA" but not "Joao Silva".
                            if (((Installment) AppRepository.getStore(ActCobrancaCliente.this).getItems().get(i)).dueInfo.customer.name
                                    .contains(searchField.getText().toString().toUpperCase())) {

                                // The contains check keeps the same installment object from being
                                // added twice.
                                if (!filteredItems.contains(AppRepository.getStore(ActCobrancaCliente.this).getItems().get(i))) {
                                    filteredItems.add(AppRepository.getStore(ActCobrancaCliente.this).getItems().get(i));
                                }

                            }
                        }
                    }
                } else {
                    // When the field is empty, the full store list is restored.
                    filteredItems.addAll(0, AppRepository.getStore(ActCobrancaCliente.this).getItems());
                }

                // A new adapter is set on every keystroke instead of refreshing the existing one.
                InstallmentGroupAdapter adapter = new InstallmentGroupAdapter(ActCobrancaCliente.this, filteredItems);
                expandableList.setAdapter(adapter);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActCobrancaCliente.this, ActPedidoPesquisa.class);
                intent.putExtra("configuracao", configuracao);
                // The search screen is started with request code 0 and receives the same
                // configuration object this screen was given.
                startActivityForResult(intent, 0);

            }

        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sair, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.act_sair:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
