/*
 * Shows one check-in Occurrence per list row in the shared simple-row layout, with the customer on
 * the first line, the reason on the second and a check-in status on the third. ArrayAdapter keeps
 * the list given to the constructor. getView reads each entry through getItem and reuses the row
 * view passed in when there is one.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tortador.ismobile.R;

import java.util.ArrayList;

import app.sales.Occurrence;

public final class CheckinAdapter extends ArrayAdapter<Occurrence> {

    public final Context context;

    public CheckinAdapter(final Context _context,
                          final ArrayList<Occurrence> _lista) {

        // The list is handed to ArrayAdapter, so getItem and the row count both read this same
        // list.
        super(_context, R.layout.row_linha_simples, _lista);

        final LayoutInflater vi;
        vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = _context;

    }

    @Override
    public View getView(final int position,
                        View view,
                        final ViewGroup parent) {

        if (view == null) {

            final LayoutInflater vi;
            vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_linha_simples, parent, false);

        }

        final TextView linha1 = view.findViewById(R.id.itemDescrPai);
        final TextView linha2 = view.findViewById(R.id.itemDescr);
        final ImageView imgX = view.findViewById(R.id.imgExclamacao);
        final TextView linha3 = view.findViewById(R.id.itemDescr2);

        // The third line is made visible on every bind because this adapter always fills it with
        // the status.
        linha3.setVisibility(View.VISIBLE);

        final Occurrence item = this.getItem(position);

        linha1.setText(item.customer.toString());
        linha1.setTextColor(Color.BLACK);

        linha2.setText(item.reason.toString());
        linha2.setTextColor(Color.BLACK);

        linha3.setText(item.active ? "Checkin Realizado" : "Checkin NÃO Realizado");

        // A flagged entry gets a suffix after the status, e.g. an active, flagged item reads
        // "Checkin Realizado - USOU SENHA".
        if (item.flagged) {

            linha3.setText(linha3.getText() + " - USOU SENHA");

        }

        linha3.setTextColor(Color.BLACK);

        return (view);

    }

}
