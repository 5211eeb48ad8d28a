/*
 * Shows a fixed list of ten strings, and tapping one copies its text into the memDados field and
 * turns that field light gray. The adapter, the list and its click handler are all wired up once
 * in onCreate.
 */
package tortador.ismobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ActCliente extends Activity{
    public ListView clientList;
    /**
     * The only source of list rows; its order is the order shown on screen.
     */
    public final static  String[] cities = new String[] {
            "São Paulo", "Corinthians", "Palmeiras", "Santos", "Flamengo", "Vasco",
            "Botafogo", "Bahia", "Portuguesa","Ceara" };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        // Criando aAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cities );

        // Associando o Adapter a minha lista
        clientList = (ListView)    findViewById(R.id.listViewCliente);
        clientList.setAdapter(adapter);

        // Tratando o click na minha lista
        clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // escrevendo no EditText memDados o que foi clicado da lista
                EditText et= (EditText) findViewById(R.id.memDados);
                et.setBackgroundColor(Color.LTGRAY);
                // The cast holds because each row is built from simple_spinner_item, which is a
                // single TextView.
                et.setText(((TextView) view).getText().toString());
            }
        });
    }

}
