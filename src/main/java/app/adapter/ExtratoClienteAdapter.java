/*
 * Lists the stock lines of a customer statement, one ItemCode per row, showing its text, category,
 * stock amount and sold quantity. The adapter starts empty, so items are added later through
 * ArrayAdapter's add methods.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tortador.ismobile.R;

import app.sales.ItemCode;

public final class ExtratoClienteAdapter extends ArrayAdapter<Object> {

    public final LayoutInflater inflater;

    public ExtratoClienteAdapter(Context _context) {

        // No list is passed in, so ArrayAdapter keeps its own backing list, which starts empty.
        super(_context, R.layout.row_linha_extrato_cliente);

        this.inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.row_linha_extrato_cliente, null);

        }

        final TextView produto = convertView.findViewById(R.id.txt_produto);
        final TextView und = convertView.findViewById(R.id.txt_und);
        final TextView estoque = convertView.findViewById(R.id.txt_estoque);
        final TextView qtdVnd = convertView.findViewById(R.id.txt_quantidade);

        // The adapter holds Object, so any entry that is not an ItemCode fails this cast.
        final ItemCode ic = (ItemCode) getItem(position);

        produto.setText(ic.toString());
        und.setText(ic.category);
        // Stock comes from amount and sold quantity from weight, e.g. amount 12 and weight 3 show
        // "Estoque: 12" and "QTD.VND.: 3".
        estoque.setText("Estoque: " + ic.amount);
        qtdVnd.setText("QTD.VND.: " + ic.weight);

        return (convertView);

    }

}
