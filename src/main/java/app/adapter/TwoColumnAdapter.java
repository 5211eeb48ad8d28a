/*
 * Shows products in two columns: the product's text on the left, and on the right a red "N.V." for
 * featured products or a dark grey "+60" otherwise. The adapter starts empty, so products are
 * added later through ArrayAdapter. It also acts as the context-menu listener for its rows.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import tortador.ismobile.R;

import app.sales.Product;

public final class TwoColumnAdapter extends ArrayAdapter<Product> implements CompoundButton.OnCheckedChangeListener, View.OnCreateContextMenuListener {

    public final LayoutInflater inflater;

    public TwoColumnAdapter(Context _context) {

        // No list is passed in, so ArrayAdapter keeps its own backing list, which starts empty.
        super(_context, R.layout.row_linha_duas_colunas);

        this.inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.row_linha_duas_colunas, null);
            // The listener is attached only when a row is first inflated; recycled rows already
            // carry it.
            convertView.setOnCreateContextMenuListener(this);

        }

        final TextView c1 = convertView.findViewById(R.id.txt_coluna1);
        final TextView c2 = convertView.findViewById(R.id.txt_coluna2);
        final Product item = getItem(position);

        c1.setText(item.toString());

        // Both branches set text and colour, so a recycled row never keeps the other state.
        if (item.featured) {

            c2.setText("N.V.");
            c2.setTextColor(Color.RED);

        } else {

            c2.setText("+60");
            c2.setTextColor(Color.DKGRAY);

        }

        return (convertView);

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

}
