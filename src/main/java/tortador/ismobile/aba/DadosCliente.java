/*
 * Shows the repository's customers in a list and, when one is tapped, writes that customer's
 * details into a gray text field. onCreate loads the AppRepository singleton and adds each
 * customer's toString text to the adapter in list order. The click listener later maps the tapped
 * row position back to the same index in the repository's customers list, so the rows and that
 * list must stay in the same order.
 */
package tortador.ismobile.aba;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.repository.AppRepository;

import tortador.ismobile.R;

import app.sales.Customer;

public class DadosCliente extends Activity {

    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);
        setContentView(R.layout.activity_cliente);

        // instancia um adaptador para inserir nomes
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);

        // busca referência para o ListView no arquivo xml
        this.listView = this.findViewById(R.id.listViewCliente);

        // limpa o adapter e insere nomes
        adapter.clear();

        AppRepository r = AppRepository.getInstance(this);
        // load runs before the loop so that the customers list read below is filled; the loop then
        // adds one adapter row per customer, index for index.
        r.load();

        for(int i = 0; i < AppRepository.getInstance(this).customers.size(); i++) {
            adapter.add(AppRepository.getInstance(this).customers.get(i).toString());
        }

        // associa o adapter no list view
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String valor;
                Context context = DadosCliente.this;

                EditText text = DadosCliente.this.findViewById(R.id.memDados);
                text.setBackgroundColor(Color.LTGRAY);

                // position is the adapter row, which equals the customers index because the rows
                // were added in list order.
                Customer client = AppRepository.getInstance(context).customers.get(position);
                valor = ("COD.: " + client.id + "\r\n" +
                        "TEL.: " + client.street + "\r\n" +
                        (client.identity.toString()));

                // When hasValidDocument is true the last line shows the document; otherwise the
                // contact's text takes its place.
                if(client.hasValidDocument()) {
                    valor += "\r\n" + "DADOS DOC.: " + client.document.toString();
                } else {
                    valor += "\r\n" + "DADOS DOC.: " + client.contact.toString();
                }

                text.setText(valor);
            }
        });
    }
}
