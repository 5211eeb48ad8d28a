package tortador.ismobile.aba;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tortador.ismobile.R;

/**
 * Shows a fixed list of names that are added in code, not loaded from the repository.
 */
public class ListaPedido extends Activity {

    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);

        setContentView(R.layout.activity_lista_pedido);

        // instancia um adaptador para inserir nomes
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1);

        // busca referência para o ListView no arquivo xml
        listView = (ListView) findViewById(R.id.listViewPedido);

        // insere nomes
        adapter.add("Carlos Pereira");
        // Rows appear in the order of the add calls.
        adapter.add("Empresa Exemplo");
        adapter.add("Frigorifico Modelo");
        adapter.add("Cliente Balcao");
        adapter.add("Joana Silva");
        adapter.add("Atacado Exemplo");

        // associa o adapter no list view
        listView.setAdapter(adapter);
    }
}
