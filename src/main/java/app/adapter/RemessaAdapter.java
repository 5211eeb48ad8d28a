/*
 * Lists remittances and shows a running balance for each row, starting from a remittance's total
 * and taking away each row's maximum. The balance is worked out again in getView from the list
 * passed in, so it depends on every row above the one being drawn. Only the fields found in the
 * inflated layout are filled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tortador.ismobile.R;

import java.util.ArrayList;

import app.sales.Summary;

public final class RemessaAdapter extends ArrayAdapter<Summary> {

    public final ArrayList<Summary> remessas;
    /**
     * Running balance, worked out again from the first row on every getView call, so a row shows
     * the same balance however often it is bound.
     */
    public double saldo;

    public RemessaAdapter(final Context context, ArrayList<Summary> remessas) {

        // The same list is also kept in remessas, which getView reads by position.
        super(context, R.layout.activity_extrato_remessa_lista, remessas);

        this.remessas = remessas;
        this.saldo = 0.0;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            final LayoutInflater vi;
            vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.activity_extrato_remessa_lista, null);

        }

        final Summary remessa = remessas.get(position);

        // A null entry leaves the row view as it was, including any text left from an earlier
        // bind.
        if (remessa != null) {

            final TextView dfe = view.findViewById(R.id.text_dfe);
            final TextView chave = view.findViewById(R.id.text_chave);
            final TextView valor = view.findViewById(R.id.text_valor);
            final TextView diferenca = view.findViewById(R.id.text_diferenca);
            final TextView quantidadeTotal = view.findViewById(R.id.text_qtd_total);
            final TextView quantidade = view.findViewById(R.id.text_quantidade);

            // The rows above this one are run through first, each as below.
            this.saldo = 0.0;
            for (int i = 0; i < position; i++) {
                // A balance that falls to exactly zero restarts from the next row's total, e.g.
                // total 100 and rows 60, 40, 10 give 40, then 0, and the third row starts again
                // from its own total.
                if (this.saldo == 0.0) this.saldo = remessas.get(i).total;
                this.saldo -= remessas.get(i).maximum;
            }

            // For the first row, or after a restart, the balance starts at this row's own total.
            if (this.saldo == 0.0) {

                this.saldo = remessa.total;

            }

            // Each field is filled only if the layout has it, so a missing view is skipped rather
            // than failing.
            if (dfe != null) {

                dfe.setText("Número DF-e: " + remessa.code + " - Tipo: " + remessa.note);

            }

            if (quantidade != null) {

                quantidade.setText("Quantidade: " + remessa.maximum);

            }

            if (diferenca != null) {

                String saldoStr;

                // Each row subtracts its maximum, e.g. total 100 and rows with 30 and 20
                // show 70 and then 50, however often they are bound.
                this.saldo -= remessa.maximum;
                saldoStr = " - Saldo: " + this.saldo;
                diferenca.setText(saldoStr);

            }

            if (quantidadeTotal != null) {

                quantidadeTotal.setText("Quantidade total: " + remessa.total);

            }

            if (valor != null) {

                valor.setText(" - Valor total: " + remessa.average);

            }

            if (chave != null) {

                chave.setText("Chave: " + remessa.label);

            }

        }

        return view;

    }

}
