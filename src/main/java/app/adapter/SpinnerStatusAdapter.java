/*
 * Shows connection and download status messages in a spinner, with an icon and colour picked by
 * matching each message against string resources. A message that contains the "connection not
 * started" error text sets errorShown. From then on, every row bound afterwards gets the error
 * icon and red text. Messages containing the menu prompt hide the icon.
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

public final class SpinnerStatusAdapter extends ArrayAdapter<String> {

    public final Context context;
    public final ArrayList items;
    /**
     * Holds the icon of the row bound most recently, replaced on each getView call.
     */
    public ImageView statusIcon;

    public SpinnerStatusAdapter(final Context _context,
                                final ArrayList _itens) {

        super(_context, R.layout.row_spinner, _itens);

        this.context = _context;
        this.items = _itens;
        this.errorShown = false;

    }

    /**
     * Set to true in getView and never set back to false after construction, so the error look
     * lasts for the life of the adapter.
     */
    public boolean errorShown;

    @Override
    public View getView(final int position,
                        View convertView,
                        final ViewGroup parent) {

        if (convertView == null) {

            final LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_spinner, parent, false);

        }

        final TextView status = convertView.findViewById(R.id.txt_label);

        status.setTextColor(Color.BLACK);
        status.setText(this.items.get(position).toString());
        status.setAllCaps(false);

        this.statusIcon = convertView.findViewById(R.id.imagem);

        // Matching uses contains, so a status passes if it only includes the resource text, e.g.
        // with extra detail appended.
        if (this.items.get(position).toString().contains(this.context.getString(R.string.erro_conexao_nao_iniciada))) {

            this.statusIcon.setImageResource(R.drawable.ic_error);
            status.setTextColor(Color.RED);
            this.errorShown = true;

        } else if (this.items.get(position).toString().contains(this.context.getString(R.string.conexao_iniciada)) ||
                this.items.get(position).toString().contains(this.context.getString(R.string.conexao_concluida))) {

            this.statusIcon.setImageResource(R.drawable.ic_ok);

        } else {

            this.statusIcon.setImageResource(R.drawable.ic_download_roxo);

        }

        // Once an error has been seen, every row keeps the error look
        if (this.errorShown) {

            // This runs after the per-message choice, so it also replaces ic_error on the row that
            // raised the error.
            this.statusIcon.setImageResource(R.drawable.ic_download_erro);
            status.setSingleLine(false);
            status.setTextColor(Color.RED);

        }

        // Visibility is set in both cases so that a recycled row shows its icon again after a
        // menu-prompt row.
        if (this.items.get(position).toString().contains(this.context.getString(R.string.pressione_menu))) {

            this.statusIcon.setVisibility(View.GONE);

        } else {

            this.statusIcon.setVisibility(View.VISIBLE);

        }

        return (convertView);

    }

}
